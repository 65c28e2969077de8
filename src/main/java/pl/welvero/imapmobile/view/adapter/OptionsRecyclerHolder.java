/*
 * Holds one option row: a name label, an optional icon and the Listener that receives taps. The
 * click handler is registered once in the constructor, while bind records the current option, so
 * each tap reports whatever the holder shows at that moment.
 */
package pl.welvero.imapmobile.view.adapter;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.Icon;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class OptionsRecyclerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView tvName;
    private ImageView iconView;
    private OptionsRecyclerAdapter.Listener listener;
    /**
     * Replaced on every bind; it is null until the first bind.
     */
    private CommandInterface option;

    public OptionsRecyclerHolder(View itemView, OptionsRecyclerAdapter.Listener listener) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvOptionName);
        iconView = itemView.findViewById(R.id.ivIcon);
        this.listener = listener;
        // The holder itself is the click listener, so nothing is re-registered on rebinding.
        itemView.setOnClickListener(this);
    }

    public void bind(CommandInterface option) {
        this.option = option;
        // Both the option and its GPAction are dereferenced, so neither may be null.
        tvName.setText(option.getGPAction().getLabel());
        setIcon(option.getGPAction());
    }

    private void setIcon(final GPAction gpAction) {
        // Skipped when the layout has no ivIcon view; an action with no icon name clears and hides it.
        if (gpAction.getIcon() != null && iconView != null) {
            try {
                // Made visible before the lookup because an earlier bind may have hidden it. If
                // the name has no Icon constant, valueOf throws, the error is logged and the view
                // keeps its previous image.
                iconView.setVisibility(View.VISIBLE);
                // Normalised the same way as in OptionsListAdapter: lower case, with hyphens as
                // underscores.
                this.iconView.setImageResource((Icon
                        .valueOf(gpAction.getIcon().toLowerCase().replace("-", "_")).getIconDrawableId()));
            } catch (Exception e) {
                Log.i(OptionsListAdapter.class.getName(),
                        "Ikona o podanej nazwie nie istnieje: " + gpAction.getIcon(), e);
            }
        } else if (iconView != null) {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // With a null listener, taps do nothing.
        if (listener != null) {
            listener.onItemClick(option, view);
        }
    }
}
