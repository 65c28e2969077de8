/*
 * Feeds a RecyclerView with one row per attribute of the first feature in a query result, and each
 * row shows a title and a value through SingleObjectDataHolder.
 */
package pl.welvero.imapmobile.view.adapter.datadetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.Feature;
import pl.welvero.imapmobile.model.QueryObjectData;

public class SingleObjectDataAdapter extends RecyclerView.Adapter<SingleObjectDataHolder> {

    private QueryObjectData data;

    public SingleObjectDataAdapter(QueryObjectData data){
        this.data = data;
    }

    @Override
    public SingleObjectDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_data, parent, false);
        return new SingleObjectDataHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleObjectDataHolder holder, int position) {
        // Only feature 0 is read, so the result must hold at least one feature; position indexes
        // that feature's attribute list.
        Attribute a = data.getFeatures().get(0).getAttributes().get(position);
        String key = a.getName();
        String title = data.getFieldAliases().get(key);
        Object value = a.getValue();
        // The field alias for the attribute name is used as the title when one exists; with no
        // alias, the raw name is shown.
        holder.bind(title == null ?  key :title, value);

    }

    @Override
    public int getItemCount() {
        return data.getFeatures().get(0).getAttributes().size();
    }
}
