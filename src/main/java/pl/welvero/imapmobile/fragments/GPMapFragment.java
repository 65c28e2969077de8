/*
 * Shows every map returned by the shared Config as a list, marks the one whose id came in through
 * the arguments or saved state, and reports the user's pick to the hosting activity. The host must
 * implement GPMapFragmentListener; attaching checks this and keeps the activity as the listener.
 * onCreateView restores the current map before it builds the adapter, and picking a row or
 * pressing close pops the back stack.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.model.data.gp.GPMap;
import pl.welvero.imapmobile.view.adapter.GPMapAdapter;

public class GPMapFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, GPMapAdapter.GPMapAdapterListener {

    /**
     * Bundle key for the selected map's id, used both in the arguments and in the saved state.
     */
    public static final String GP_MAP_ID = "gpMapId";

    private GPMapFragmentListener listener;
    /**
     * Map marked as selected; stays null when neither bundle carries an id.
     */
    private GPMap gpMap;
    private ArrayAdapter<GPMap> gpMapAdapter;
    private ListView lvGpMaps;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gpmap_list_fragment, container, false);

        // Runs first so gpMap is already set when the adapter, which gets this fragment as its
        // listener, is created.
        initData(savedInstanceState);
        initWidgets(view);
        initGpMapsList();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is stored; setGPMap looks the map up again in Config on restore, and with no
        // selected map nothing is saved.
        if (gpMap != null) {
            outState.putString(GP_MAP_ID, gpMap.getGpMapId());
        }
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
     * Both onAttach overloads run this check, so the listener is set whichever one the framework
     * calls; a host without the interface fails at attach time instead of at the first pick.
     */
    private void verifyActivity(Context context) {
        if (!(context instanceof GPMapFragmentListener)) {
            throw new RuntimeException("Activity should implement " + GPMapFragmentListener.class);
        }
        this.listener = (GPMapFragmentListener) context;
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
        // After recreation the saved state is used; on first creation the arguments supply the id.
        return savedInstanceState == null ? getArguments() : savedInstanceState;
    }

    private void initWidgets(View view) {
        lvGpMaps = view.findViewById(R.id.lvGPMaps);
        lvGpMaps.setOnItemClickListener(this);

        Button btnGpMapClose = view.findViewById(R.id.btnCloseGpMaps);
        btnGpMapClose.setOnClickListener(this);
    }

    private void initGpMapsList() {
        List<GPMap> gpMaps = Config.getInstance().getGpMaps();
        gpMapAdapter = new GPMapAdapter(getActivity(), gpMaps, this);
        lvGpMaps.setAdapter(gpMapAdapter);
    }

    /**
     * Removes this fragment and also pops the top back stack entry.
     */
    private void closeFragment() {
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCloseGpMaps) {
            closeFragment();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The host is told about the picked map first, then the top back stack entry is popped to
        // leave the list.
        listener.onGPMapSelected(gpMapAdapter.getItem(position));
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public boolean isSelected(String gpMapId) {
        // True only when a map is selected and its id has the same characters as the given one;
        // with no selected map every row reads as unselected.
        return gpMap != null && gpMapId.contentEquals(gpMap.getGpMapId());
    }

    public interface GPMapFragmentListener {
        void onGPMapSelected(GPMap gpMap);
    }
}
