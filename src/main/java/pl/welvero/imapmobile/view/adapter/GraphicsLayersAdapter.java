/*
 * Lists Graphic objects as rows using the row_logicallayer layout, inflating it only when no
 * recycled view is passed in.
 */
package pl.welvero.imapmobile.view.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.esri.arcgisruntime.mapping.view.Graphic;

import java.util.List;

import pl.welvero.imapmobile.R;

public class GraphicsLayersAdapter extends ArrayAdapter<Graphic> {

    private LayoutInflater layoutInflater;
    /**
     * The same list given to the superclass; getView indexes into it directly, so the position
     * must be within its size.
     */
    private List<Graphic> items;

    public GraphicsLayersAdapter(Context context, int textViewResourceId, List<Graphic> items) {
        super(context, textViewResourceId, items);
        layoutInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The layout resource here is fixed and does not depend on the textViewResourceId
            // given to the constructor.
            convertView = layoutInflater.inflate(R.layout.row_logicallayer, null);
        }

        Graphic graphicLayer = items.get(position);
        if (graphicLayer != null) {
            TextView tvTopText = (TextView) convertView.findViewById(R.id.tvTopText);
            TextView tvBottomText = (TextView) convertView.findViewById(R.id.tvBottomText);
        }

        return convertView;
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

    }
}
