/*
 * Shows identify options as rows, each labelled with the label of its CommandInterface's GP
 * action, and reuses recycled rows when one is given.
 */
package pl.welvero.imapmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;

public class IdentifyOptionsAdapter extends ArrayAdapter<CommandInterface> {

    private LayoutInflater inflater;

    public IdentifyOptionsAdapter(Context context, int resource,
                                  List<CommandInterface> commandInterfaces) {
        super(context, resource, commandInterfaces);
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // The row_identify layout is always used here, whatever resource was passed to the
            // constructor.
            convertView = inflater.inflate(R.layout.row_identify, null);
        }
        CommandInterface action = getItem(position);
        // A null item leaves the row's text untouched. Otherwise the label comes from the action's
        // GPAction, which must be non-null.
        if (action != null) {
            TextView tvOptionName = (TextView) convertView.findViewById(R.id.tvOptionName);
            tvOptionName.setText(action.getGPAction().getLabel());
        }
        return convertView;
    }
}
