/*
 * Lists CommandInterface options in a side panel, showing each one's GPAction label and an
 * optional icon. getView reuses or inflates a row, then fills the text and icon only when both the
 * item and its GPAction exist. Icon names from the action are mapped onto Icon enum constants,
 * which carry the drawable id.
 */
package pl.welvero.imapmobile.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.Icon;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class OptionsListAdapter extends ArrayAdapter<CommandInterface> {

    public OptionsListAdapter(@NonNull final Context context,
                              @NonNull final List<CommandInterface> gpActions) {
        // The same row layout is given to ArrayAdapter and inflated in getView.
        super(context, R.layout.row_left_panel_option, gpActions);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot false the parent supplies the layout params, while the list view
            // adds the row itself.
            v = vi.inflate(R.layout.row_left_panel_option, parent, false);

        }

        if (getItem(position) != null) {
            final GPAction gpAction = getItem(position).getGPAction();

            // With a null GPAction the row keeps whatever label and icon it already had.
            if (v != null && gpAction != null) {
                setNameText(gpAction, v);
                setIcon(gpAction, v);
            }
        }

        return v;
    }

    private void setNameText(final GPAction gpAction, final View v) {
        final TextView elementName = v.findViewById(R.id.tvElementName);
        elementName.setText(gpAction.getLabel());
    }

    private void setIcon(final GPAction gpAction, final View v) {
        if (gpAction.getIcon() != null) {
            final ImageView optionIcon = v.findViewById(R.id.imgOptionIcon);
            try {
                // The name is lower-cased and its hyphens become underscores before lookup, so a
                // name such as Zoom-In is looked up as zoom_in.
                optionIcon.setImageResource(Icon
                        .valueOf(gpAction.getIcon().toLowerCase().replace("-", "_")).getIconDrawableId());
            } catch (Exception e) {
                Log.e(OptionsListAdapter.class.getName(), "Ikona o podanej nazwie nie istnieje: " + gpAction.getIcon(), e);
            }
        } else {
            ((ImageView) v.findViewById(R.id.imgOptionIcon)).setImageDrawable(null);
        }
    }
}
