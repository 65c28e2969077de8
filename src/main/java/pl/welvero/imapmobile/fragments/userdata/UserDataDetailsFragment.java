/*
 * Shows one saved KML file: its display name, the description read from the file, and a list of
 * actions to show it on the map, mail it or remove it. The file comes from saved state when that
 * holds it, otherwise from the arguments. It is wrapped in a one-element list because the actions
 * read their targets through getData. Tapping an action row runs its command with this fragment as
 * the panel, and a completed delete pops the back stack.
 */
package pl.welvero.imapmobile.fragments.userdata;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.esri.arcgisruntime.geometry.SpatialReference;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.common.userdata.KMLProcessor;
import pl.welvero.imapmobile.common.userdata.options.DeleteOption;
import pl.welvero.imapmobile.common.userdata.options.SendMailOption;
import pl.welvero.imapmobile.common.userdata.options.ShowKMLOnMapOption;
import pl.welvero.imapmobile.model.data.kml.KMLDocument;
import pl.welvero.imapmobile.model.data.kml.KmlFile;
import pl.welvero.imapmobile.view.adapter.OptionsRecyclerAdapter;

public class UserDataDetailsFragment extends Fragment implements OptionsRecyclerAdapter.Listener, DeleteOption.DeleteListener, ShowKMLOnMapOption.ShowOnKMLMapListener, SendMailOption.SendMailListener, OptionsPanelInterface {

    public static final String SAVED_DATA_KEY = "savedData";

    @BindView(R.id.etName)
    TextInputEditText etName;
    @BindView(R.id.etDescription)
    TextInputEditText etDescription;
    @BindView(R.id.rlOptions)
    RecyclerView rlOptions;

    private List<KmlFile> savedData;
    private KMLDocument detailedData;

    public UserDataDetailsFragment() { }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_data_details, container, false);
        ButterKnife.bind(this, rootView);

        // Data must be loaded before initView and initOptions, because initView reads both
        // savedData and detailedData.
        initData(savedInstanceState);
        initView();
        initOptions();

        return rootView;
    }

    private void initView() {
        // Requires the bundle to have held SAVED_DATA_KEY, since the name comes from the first and
        // only file. The description is set only when it is non-empty.
        etName.setText(savedData.get(0).getDisplayName());
        if (detailedData.getDescription() != null && !detailedData.getDescription().isEmpty()) {
            etDescription.setText(detailedData.getDescription());
        }
    }

    private void initData(Bundle savedInstanceState) {
        setSavedData(initBundle(savedInstanceState));
    }

    private void setSavedData(Bundle arguments) {
        if (arguments.containsKey(SAVED_DATA_KEY)) {
            savedData = new ArrayList<>();
            savedData.add((KmlFile) arguments.getSerializable(SAVED_DATA_KEY));
            // The full document is parsed from the file once here; only its description is used in
            // this fragment.
            detailedData = new KMLProcessor(getActivity()).readFile(savedData.get(0));
        }
    }

    // Saved state is used only when it holds the data; otherwise fall back to the arguments
    private Bundle initBundle(Bundle savedInstanceState) {
        return savedInstanceState == null || !savedInstanceState.containsKey(SAVED_DATA_KEY)
                ? getArguments() : savedInstanceState;
    }

    private void initOptions() {
        // Row order follows this list, and each option's label comes from string resources.
        List<CommandInterface> executablesActions = Arrays.asList(
                new ShowKMLOnMapOption(getString(R.string.showOnMap)),
                new SendMailOption(getString(R.string.sendKML)),
                new DeleteOption(getString(R.string.removeFromList))
        );
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Dividers follow the layout manager's orientation, which is vertical by default.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rlOptions.getContext(), linearLayoutManager.getOrientation());
        rlOptions.addItemDecoration(dividerItemDecoration);
        rlOptions.setLayoutManager(linearLayoutManager);

        // The adapter calls back onItemClick with the command of the tapped row.
        OptionsRecyclerAdapter mAdapter = new OptionsRecyclerAdapter(executablesActions, this, R.layout.row_list_option);
        rlOptions.setAdapter(mAdapter);
        rlOptions.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onItemClick(CommandInterface item, View v) {
        // The command runs against this fragment as its panel, so it acts on the single file that
        // getData returns.
        item.run(this, v);
    }

    @Override
    public List<KmlFile> getData() {
        return savedData;
    }

    @Override
    public void onDeleteCompleted() {
        // After removal the details screen is popped, returning to the previous back stack entry.
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void beforeOptionRun() {

    }

    /**
     * No map is tied to this screen: it has no spatial reference, and the map is reported as not
     * loaded.
     */
    @Override
    public SpatialReference getSpatialReference() {
        return null;
    }

    @Override
    public boolean isMapLoaded() {
        return false;
    }
}
