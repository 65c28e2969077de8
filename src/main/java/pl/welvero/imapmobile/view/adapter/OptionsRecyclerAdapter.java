/*
 * Binds CommandInterface options to OptionsRecyclerHolder rows in a RecyclerView, using a row
 * layout chosen by the caller. The same Listener instance is handed to every holder, and each
 * holder reports taps with its bound option.
 */
package pl.welvero.imapmobile.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.welvero.imapmobile.common.gpaction.CommandInterface;

public class OptionsRecyclerAdapter extends RecyclerView.Adapter<OptionsRecyclerHolder> {

    private final List<CommandInterface> options;
    private Listener listener;
    /**
     * Layout inflated for each row; it must contain tvOptionName, which the holder writes, while
     * ivIcon is optional.
     */
    private int itemResource;

    public OptionsRecyclerAdapter(List<CommandInterface> options, Listener listener, int itemResource) {
        this.options = options;
        this.itemResource = itemResource;
        this.listener = listener;
    }

    @Override
    public OptionsRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(itemResource, viewGroup, false);
        return new OptionsRecyclerHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(OptionsRecyclerHolder holder, int position) {
        holder.bind(options.get(position));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Called from a holder with the option bound to it and the tapped row view.
     */
    public interface Listener {
        void onItemClick(CommandInterface item, View view);
    }
}
