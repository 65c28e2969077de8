/*
 * Shows MultiSelectElement labels in a RecyclerView and lets the user toggle each one by tapping
 * its text. The selection lives in the elements themselves, so the list passed to the constructor
 * carries the result back to its owner. Each bind repaints the row from the element's flag, and
 * each tap flips the flag and repaints the holder in place.
 */
package pl.welvero.imapmobile.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.MultiSelectElement;

public class MultiSelectAdapter extends RecyclerView.Adapter<MultiSelectAdapter.MultiSelectAdapterViewHolder> {


    /**
     * Not copied; elements are read and changed in place.
     */
    private List<MultiSelectElement> mModelList;
    private Context context;



    /**
     * Keeps the row root for the background colour and the text view for the label and text
     * colour.
     */
    public class MultiSelectAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private View view;


        private MultiSelectAdapterViewHolder(View view) {
            super(view);
            this.view = view;
            textView = view.findViewById(R.id.text_view);

        }
    }


    public MultiSelectAdapter(List<MultiSelectElement> modelList, Context context) {
        this.mModelList = modelList;
        this.context = context;

    }

    @Override
    public MultiSelectAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row's layout params come
        // from the RecyclerView while the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_select_row, parent, false);
        return new MultiSelectAdapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MultiSelectAdapterViewHolder mainHolder, int position) {
        final MultiSelectElement element = mModelList.get(position);
        mainHolder.textView.setText(element.getLabel());
        // The background and text colour are set from the model on every bind so a recycled holder
        // shows the right state.
        mainHolder.view.setBackgroundColor(element.isSelected() ? context.getResources().getColor(R.color.colorPrimary) : Color.WHITE);
        mainHolder.textView.setTextColor(element.isSelected() ? Color.WHITE : Color.BLACK);

        // The listener captures this element and replaces any listener from the holder's previous
        // binding; only the text view is clickable, not the whole row.
        mainHolder.textView.setOnClickListener(v1 -> {

            element.setSelected(!element.isSelected());
            mainHolder.view.setBackgroundColor(element.isSelected() ? context.getResources().getColor(R.color.colorPrimary) : Color.WHITE);
            // Text colour follows the flag here and on every bind.
            mainHolder.textView.setTextColor(element.isSelected() ? Color.WHITE : Color.BLACK);

        });

    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return (null == mModelList ? 0 : mModelList.size());
    }


}
