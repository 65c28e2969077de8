/*
 * Lists WMS services and folders from a registry tree, lets the user browse the folders and
 * toggles WMS layers on the map through the host activity. When its view is created, it shows a
 * progress dialog. It then either shows a WMSFolder passed in through saved state or arguments, or
 * fetches the tree as JSON from a URL in the GP widget configuration and parses it. A single
 * WMSAdapter holds the folder being shown: the back button moves it to the parent folder or, at
 * the root, pops this fragment and tells the listener. Adding and removing layers, and the
 * already-added check, go through WmsListPanelFragmentListener, which the attaching activity must
 * implement.
 */
package pl.welvero.imapmobile.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.model.data.IWMS;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.WMS;
import pl.welvero.imapmobile.model.data.WMSFolder;
import pl.welvero.imapmobile.view.adapter.WMSAdapter;

public class WmsListPanelFragment extends Fragment implements View.OnClickListener {

    public String TAG = this.getClass().getSimpleName();
    public static final String WMS_FOLDER = "WMS_FOLDER";
    /**
     * WMS_GPWIDGET_ID is the widget id looked up in Config, and REGISTRY_TREE_URL is the widget
     * parameter that holds the tree URL.
     */
    private static final String WMS_GPWIDGET_ID = "wgOGCGeoportal",
            REGISTRY_TREE_URL = "registryTreeUrl";

    private ListView lvWMS;
    private Button btnGoBack;

    private WmsListPanelFragmentListener listener;

    private WMSAdapter wmsAdapter;
    private GPWidget wmsGpWidget;
    private ProgressDialog loadingWMS;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wmslist, container, false);
        initWidgets(view);
        initWidgetsListeners();
        // The dialog is shown before either data path runs; initWMSListAdapter dismisses it, or
        // getWMSTree does when no widget is configured.
        initAndShowLoadingDialog();
        // A folder from saved state or arguments is shown directly, with no request; otherwise the
        // root tree is fetched.
        WMSFolder extrasFolder = getWMSFolderFromExtras(savedInstanceState);
        if (extrasFolder != null) {
            initWMSListAdapter(extrasFolder);
        } else {
            getWMSTree();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        verifyActivity(context);
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        verifyActivity(activity);
        super.onAttach(activity);
    }

    private WMSFolder getWMSFolderFromExtras(Bundle savedInstanceState) {
        WMSFolder extrasFolder = null;
        Bundle bundle = getBundle(savedInstanceState);
        if (bundle != null && bundle.containsKey(WMS_FOLDER)) {
            extrasFolder = (WMSFolder) bundle.getSerializable(WMS_FOLDER);
        }
        return extrasFolder;
    }

    private Bundle getBundle(Bundle savedInstanceState) {
        // Saved state is used only if it contains WMS_FOLDER; otherwise the arguments are used,
        // and these may be null.
        return savedInstanceState != null && savedInstanceState.containsKey(WMS_FOLDER) ? savedInstanceState : getArguments();
    }

    private void verifyActivity(Context context) {
        if (!(context instanceof WmsListPanelFragmentListener))
            throw new RuntimeException("Activity should implement " + WmsListPanelFragmentListener.class);
        else
            listener = (WmsListPanelFragmentListener) context;
    }

    private void initWidgetsListeners() {
        btnGoBack.setOnClickListener(this);
    }

    private void initWidgets(View view) {
        lvWMS = view.findViewById(R.id.lvWMS);
        btnGoBack = view.findViewById(R.id.btnGoBack);
    }

    private void initAndShowLoadingDialog() {
        loadingWMS = new ProgressDialog(getActivity());
        loadingWMS.setMessage(getActivity().getString(R.string.loadingWMS));
        loadingWMS.show();
    }

    private void onBackClick() {
        // Inside a folder, back shows its parent in the same adapter; at the root, or before any
        // adapter exists, the fragment is popped from the activity back stack and the listener is
        // told.
        if (wmsAdapter != null && wmsAdapter.getFolder().getParent() != null)
            initListView(wmsAdapter.getFolder().getParent());
        else {
            getActivity().getFragmentManager().popBackStack();
            listener.onRemoveWmsListFragment();
        }
    }

    private String getWMSTreeUrl() {
        return wmsGpWidget.getParams().getParamValue(REGISTRY_TREE_URL);
    }

    private void getWMSTree() {
        if (getWMSGPWidget() != null) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("f", "json");
            // Requests the tree with f=json; afterExecute passes the response body through
            // parseResults into a new adapter.
            new HttpAsyncRequest<String>(parameters, getWMSTreeUrl(), "GET") {
                @Override
                public void afterExecute(String result) {
                    initWMSListAdapter(result);
                }
            };
        } else if (loadingWMS.isShowing()) {
            loadingWMS.dismiss();
        }
    }

    private void initListViewOnItemClickListener() {
        lvWMS.setOnItemClickListener((parent, view, position, id) -> {
            IWMS wmsOrFolder = (IWMS) parent.getItemAtPosition(position);
            if (wmsOrFolder instanceof WMS) {
                Log.d(TAG, "is instance of WMS");
                // Toggles the WMS: if it is already added it is removed and the row unselected;
                // otherwise it is added and the row selected. The adapter is then notified so that
                // it redraws the state.
                if (listener.isWmsLayerAlreadyAdded((MapService) wmsOrFolder)) {
                    Log.d(TAG, "isWMSAlreadyAdded: true");
                    listener.removeLayer((WMS) wmsOrFolder);
                    view.setSelected(false);
                } else {
                    Log.d(TAG, "isWMSAlreadyAdded: false");
                    listener.addLayer((WMS) wmsOrFolder);
                    view.setSelected(true);
                }
                wmsAdapter.notifyDataSetChanged();
                wmsAdapter.notifyDataSetInvalidated();
            } else {
                Log.d(TAG, "is not instance of WMS");
                // FragmentManager is the project class in this package, not Android's; the folder
                // opens as a new list page.
                FragmentManager.getInstance().showWMSPageListFragment(getActivity(), (WMSFolder) wmsOrFolder);
            }
        });
    }

    private void initWMSListAdapter(String wmsFolder) {
        initWMSListAdapter(parseResults(wmsFolder));
    }

    private void initWMSListAdapter(WMSFolder wmsFolder) {
        if (wmsFolder != null) {
            // Each call builds a new adapter holding the listener and attaches the item click
            // handler again.
            wmsAdapter = new WMSAdapter(getActivity(), R.layout.row_layer, wmsFolder, listener);
            lvWMS.setAdapter(wmsAdapter);
            initListViewOnItemClickListener();

            initListView(wmsFolder);
        }
        // The dialog is dismissed whether or not a folder was produced.
        if (loadingWMS.isShowing()) {
            loadingWMS.dismiss();
        }
    }

    private void initListView(WMSFolder wmsFolder) {
        // Fills the adapter in place with the folder's entries from getAllAsAList and records the
        // folder for the back button.
        wmsAdapter.clear();
        wmsAdapter.setFolder(wmsFolder);
        for (IWMS w : wmsFolder.getAllAsAList()) {
            wmsAdapter.add(w);
        }
        if (wmsFolder.getParent() == null)
            btnGoBack.setText(R.string.goBack);
        wmsAdapter.notifyDataSetChanged();
        lvWMS.invalidateViews();
    }

    private GPWidget getWMSGPWidget() {
        if (wmsGpWidget == null) {
            wmsGpWidget = Config.getInstance().getGPWidget(WMS_GPWIDGET_ID);
        }

        return wmsGpWidget;
    }

    /**
     * Has two levels of failure: invalid JSON returns null, so nothing is shown, while a failure
     * to build WMSFolder from valid JSON returns an empty folder, giving an empty list.
     */
    private WMSFolder parseResults(String result) {
        try {
            JSONObject json = new JSONObject(result);
            WMSFolder folder = new WMSFolder();
            try {
                folder = new WMSFolder(json);
            } catch (Exception e) {
                Log.e(WmsListPanelFragment.class.getName(), "Blad parsowania odpowiedzi z registry", e);
            }
            return folder;
        } catch (Exception e) {
            Log.e(WmsListPanelFragment.class.getName(), "Blad parsowania odpowiedzi z registry", e);
            return null;
        }
    }


    @Override
    public void onClick(View view) {
        // btnGoBack is the only view that registers this listener.
        if (view == btnGoBack) {
            onBackClick();
        }
    }

    public interface WmsListPanelFragmentListener {
        boolean isWmsLayerAlreadyAdded(MapService mapService);

        void removeLayer(WMS wms);

        void onRemoveWmsListFragment();

        void addLayer(WMS wms);
    }
}
