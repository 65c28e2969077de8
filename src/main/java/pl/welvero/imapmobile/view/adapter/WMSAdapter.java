/*
 * Lists the entries of one WMS folder as rows, giving each row a layout, a label, an icon and a
 * folder arrow. getView picks the row layout from two checks: whether the entry is a WMS layer the
 * listener reports as already added, and whether the matching map service in the main activity
 * failed to load. The error layout wins over both other layouts. Folders get a folder icon and a
 * visible arrow, while layers get a selected or plain icon.
 */
package pl.welvero.imapmobile.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.fragments.WmsListPanelFragment;
import pl.welvero.imapmobile.model.MultiLanguage;
import pl.welvero.imapmobile.model.data.IWMS;
import pl.welvero.imapmobile.model.data.WMS;
import pl.welvero.imapmobile.model.data.WMSFolder;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

public class WMSAdapter extends ArrayAdapter<IWMS> implements View.OnCreateContextMenuListener {

    private String TAG = getClass().getSimpleName();
    /**
     * Rows in getView are read from this folder, while the item count comes from the list handed
     * to ArrayAdapter in the constructor.
     */
    private WMSFolder folder;
    /**
     * isSelected asks this listener whether a layer is already on the map.
     */
    private WmsListPanelFragment.WmsListPanelFragmentListener listener;
    private LayoutInflater layoutInflater;

    public WMSAdapter(@NonNull Context context, int resource, @NonNull WMSFolder w, WmsListPanelFragment.WmsListPanelFragmentListener listener) {
        super(context, resource, w.getAllAsAList());

        setFolder(w);
        layoutInflater = LayoutInflater.from(getContext());
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each position can
        // get a different layout.
        View row = getRowView( position);
        IWMS item = folder.getAllAsAList().get(position);
        if (item != null) {
            // Every item is cast to MultiLanguage for its label, so an entry that does not
            // implement it throws ClassCastException.
            setLabel(row, (MultiLanguage) item);
            setIcon(row, item, position);
        }
        return row;
    }

    private View getRowView(int position){
        int layoutId;
        if(isSelected(position)){
            layoutId = R.layout.row_wms_layer_selected;
        }else{
            layoutId = R.layout.row_wms_layer;
        }
        // This is checked after selection, so a failed service shows the error layout even when
        // its layer is selected.
        if(isError(position)){
            layoutId = R.layout.row_wms_layer_error;
        }
        // Inflating with a null parent means the row root's layout parameters are not resolved
        // against the list.
        return layoutInflater.inflate(layoutId, null);
    }

    private boolean isSelected(int position) {
        List<IWMS> layers = folder.getAllAsAList();
        boolean selected = false;
        // Only WMS entries can be selected; folders and an empty list give false.
        if(layers != null && layers.size() > 0 && (layers.get(position) instanceof WMS)){
            WMS wms = (WMS)layers.get(position);
            selected = listener.isWmsLayerAlreadyAdded(wms);
        }
        return selected;
    }

    private WMS getWmsByPosition(int position){
        // Indexes the folder's service list with the same position used for getAllAsAList, and
        // returns null when the position is past its end.
        if(folder.getServices() != null && folder.getServices().size() > position){
            return folder.getServices().get(position);
        }
        return null;
    }


    private boolean isError(int position){
        WMS wms = getWmsByPosition(position);
        if(wms != null){
            // A service matches when its toString equals the WMS id. The first match decides, and
            // no match means no error.
            for(GPMapService mapSerivice : MainActivity.instance().getGpMap().getGpMapServices()){
                if(mapSerivice.toString().equals(wms.getId())){
                    return mapSerivice.isFailedToLoad();
                }
            }
        }
        return false;
    }

    private void setLabel(View row, MultiLanguage w) {
        TextView label = (TextView) row.findViewById(R.id.tvLayer);
        if (label != null) {
            label.setText(w.getLabel());
        }
    }

    private void setIcon(View row, IWMS w, int position) {
        ImageView icon = (ImageView) row.findViewById(R.id.imgRowIcon);
        icon.setImageDrawable(getIconDrawable(w, position));
        setArrowVisibility(w, row);
    }

    private Drawable getIconDrawable(IWMS w, int position) {
        int iconId;
        if (w instanceof WMSFolder) {
            iconId = R.drawable.layers_folder_reverse;
        } else {
            // For a layer entry the icon follows isSelected; for example, an added layer gets
            // layer_single_wmts.
            if(isSelected(position)){
                iconId = R.drawable.layer_single_wmts;
            }else{
                iconId = R.drawable.layer_single_wms_reverse;
            }

        }
        return getContext().getResources().getDrawable(iconId);
    }

    private void setArrowVisibility(IWMS w, View row) {
        ImageView mImgWmsFolderIcon = (ImageView) row.findViewById(R.id.imgWmsFolderIcon);
        if (w instanceof WMSFolder) {

            mImgWmsFolderIcon.setVisibility(View.VISIBLE);
        } else {
            mImgWmsFolderIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }


    public WMSFolder getFolder() {
        return folder;
    }

    public void setFolder(WMSFolder folder) {
        this.folder = folder;
    }
}
