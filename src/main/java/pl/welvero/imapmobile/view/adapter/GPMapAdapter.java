/*
 * Adapts GPMap entries for a spinner-style widget, showing each map's label and giving the
 * selected map its own layout. Selection is asked of the GPMapAdapterListener for each item, so
 * the adapter keeps no selection state. getView and getDropDownView share getGPMapRowView and
 * differ only in the layout used for unselected rows.
 */
package pl.welvero.imapmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.data.gp.GPMap;

public class GPMapAdapter extends ArrayAdapter<GPMap> {

    /**
     * Must be non-null whenever the list holds a non-null GPMap, since getLayoutId calls it for
     * each such item.
     */
    private GPMapAdapterListener listener;

    public GPMapAdapter(Context context, List<GPMap> mapsList, GPMapAdapterListener gpMapAdapterListener) {
        super(context, R.layout.row_gpmap, mapsList);
        this.listener = gpMapAdapterListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getGPMapRowView(position, convertView, parent, R.layout.row_gpmap);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getGPMapRowView(position, convertView, parent, R.layout.row_gpmap_dropdown);
    }

    private View getGPMapRowView(int position, View convertView, ViewGroup parent, int rowLayout) {
        // The selected or plain layout is chosen for every row. A recycled convertView is reused
        // only when it already has the layout this row needs.
        int layoutId = getLayoutId(position);
        // Only the plain layout is swapped. An unselected item in the drop-down gets
        // row_gpmap_dropdown, while a selected item keeps row_gpmap_selected in both the closed
        // view and the drop-down.
        if (layoutId == R.layout.row_gpmap) {
            layoutId = rowLayout;
        }
        if (convertView == null || !Integer.valueOf(layoutId).equals(convertView.getTag())) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, null);
            // The tag records which layout was inflated, so the next call can compare it against
            // the layout that row needs.
            convertView.setTag(layoutId);
        }

        if (getItem(position) != null) {
            GPMap gpMap = getItem(position);
            if (convertView != null && gpMap != null) {
                setNameText(gpMap, convertView);
            }
        }
        return convertView;
    }

    private int getLayoutId(int position) {
        boolean isSelected;

        GPMap gpMap = getItem(position);
        if (gpMap != null) {
            isSelected = listener.isSelected(gpMap.getGpMapId());
        } else {
            // A null item is treated as unselected.
            isSelected = false;
        }

        if (isSelected) {
            return R.layout.row_gpmap_selected;
        } else {
            return R.layout.row_gpmap;
        }
    }

    public interface GPMapAdapterListener {
        boolean isSelected(String gpMapId);
    }

    private void setNameText(GPMap gpMap, View convertView) {
        TextView tvName = (TextView) convertView.findViewById(R.id.tvGPMapName);
        tvName.setText(gpMap.getLabel());
    }
}
