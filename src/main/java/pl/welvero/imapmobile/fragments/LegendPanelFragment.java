/*
 * Shows the legend of the selected map: a list of its layers, headed by extra layers supplied by
 * the host activity, plus buttons to open the map picker and to add a layer. The map is looked up
 * in Config by an id from saved state or arguments; without one the list stays empty and the map
 * button keeps its layout text. Row actions come back through ILegendAdapterContextOperations.
 * Deletes and visibility changes go to the host, which must implement LegendPanelFragmentListener,
 * while edits open the layer properties screen through FragmentManager.
 */
package pl.welvero.imapmobile.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPMap;
import pl.welvero.imapmobile.model.data.gp.GPMapService;
import pl.welvero.imapmobile.view.adapter.ILegendAdapterContextOperations;
import pl.welvero.imapmobile.view.adapter.LegendAdapter;

public class LegendPanelFragment extends Fragment implements View.OnClickListener, ILegendAdapterContextOperations {

    public static final String GP_MAP_ID = "gpMapId";
    private ListView lvLegendList;
    private LegendAdapter adapter;
    /**
     * Null until an id is found in a bundle; initPanel and the map button depend on it.
     */
    private GPMap gpMap;
    private Button addLayerBtn;
    private Button btnGPMap;

    /**
     * Host activity, set on attach; it also supplies the extra services put at the top of the
     * legend.
     */
    private LegendPanelFragmentListener listener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.legend, container, false);

        initData(savedInstanceState);
        initWidgets(view);
        initPanel();
        bind();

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

    /**
     * Both onAttach overloads run this, so the listener is set whichever one the framework calls;
     * a host without the interface throws.
     */
    private void verifyActivity(Context context) {
        if (!(context instanceof LegendPanelFragmentListener)) {
            throw new RuntimeException("Activity should implement " + LegendPanelFragmentListener.class);
        }
        this.listener = (LegendPanelFragmentListener) context;
    }

    private void initData(Bundle bundle) {
        Bundle initBundle = initBundle(bundle);
        setGPMap(initBundle);
    }

    private void setGPMap(Bundle bundle) {
        if (bundle.containsKey(GP_MAP_ID)) {
            gpMap = Config.getInstance().getGPMap(bundle.getString(GP_MAP_ID));
        }
    }

    private Bundle initBundle(Bundle savedInstanceState) {
        // Saved state is read only when it carries a map id; otherwise the arguments are used.
        return savedInstanceState == null || !savedInstanceState.containsKey(GP_MAP_ID) ? getArguments() : savedInstanceState;
    }

    private void initWidgets(View view) {
        lvLegendList = (ListView) view.findViewById(R.id.legendListView);
        btnGPMap = view.findViewById(R.id.btnGpMap);
        addLayerBtn = view.findViewById(R.id.addLayerBtn);
    }

    private void initLegendListProperties() {
        lvLegendList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private void initPanel() {
        initLegendListProperties();
        // Without a map no adapter is created, so refreshLegend does nothing.
        if(gpMap != null) {
            initLegendAdapter();
            setLastSelectedGPMap();
        }
    }

    public void setLastSelectedGPMap() {
        btnGPMap.setText(gpMap.getLabel());
    }


    private void bind() {
        // The map button uses the inner listener, which opens the map list; the add button is
        // handled by onClick below.
        btnGPMap.setOnClickListener(new LegendPanelListener());
        addLayerBtn.setOnClickListener(this);
    }

    private void initLegendAdapter() {
        // The copies let the extras be prepended without touching the lists returned by gpMap.
        List<MapService> mapServices = new ArrayList<>(gpMap.getMapServices());
        List<GPMapService> gpMapServices = new ArrayList<>(gpMap.getGpMapServices());

        // Services supplied by the activity go before the map's own services
        mapServices.addAll(0, listener.getAdditionalMapServices());
        // Both lists get the extras at index 0, so a layer and its settings share a position,
        // which showLayerProperties relies on; with one extra and two own services, position 0 is
        // the host's layer and positions 1 and 2 are the map's.
        gpMapServices.addAll(0, listener.getAdditionalGPMapServices());

        adapter = new LegendAdapter(getActivity(), R.layout.row_layer, getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), mapServices, gpMapServices, this);
        lvLegendList.setAdapter(adapter);
    }

    public void refreshLegend() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class LegendPanelListener implements AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener, View.OnClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stops the parent from intercepting further touches before the row's layer properties
            // are shown.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            onServiceClick(view, position);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnGpMap) {
                showGpMapsFragment();
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private void onServiceClick(View view, int position) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        showLayerProperties(position);
    }

    @Override
    public void onResume() {
        // Redraws the rows each time the fragment comes back to the foreground.
        refreshLegend();
        super.onResume();
    }

    public void showLayerProperties(int position) {
        // The layer and its settings are taken from the same position in the adapter's two lists.
        this.showLayerProperties((MapService) adapter.getItem(position), adapter.getGpMapServices().get(position));
    }

    public void showLayerProperties(MapService mapService, GPMapService gpMapService) {
        FragmentManager.getInstance().showLayerPropertiesFragment(getActivity(), mapService, gpMapService);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.addLayerBtn) {
            FragmentManager.getInstance().showWMSListFragment(getActivity());
        }
    }

    private void showGpMapsFragment() {
        // Passes the current map's id to the map list screen; gpMap must be set for this call.
        FragmentManager.getInstance().showGpMapListFragment(getActivity(), gpMap.getGpMapId());
    }

    @Override
    public void onDeleteClick(MapService mapService, GPMapService gpMapService) {
        // After the host removes the layer, a new adapter is built from the current lists and the
        // host's extras.
        listener.onRemoveLayer(mapService);
        initLegendAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEditClick(MapService mapService, GPMapService gpMapService) {
        this.showLayerProperties(mapService, gpMapService);
    }

    @Override
    public void onLayerVisibilityChanged(MapService mapService, GPMapService gpMapService) {
        listener.onVisibilityChanged(gpMapService, mapService);
    }

    /**
     * Callbacks the host activity must implement; the two getters are read each time the adapter
     * is built.
     */
    public interface LegendPanelFragmentListener {
        void onRemoveLayer(MapService mapService);
        void onVisibilityChanged(GPMapService gpMapService, MapService mapService);
        List<MapService> getAdditionalMapServices();
        List<GPMapService> getAdditionalGPMapServices();
    }
}
