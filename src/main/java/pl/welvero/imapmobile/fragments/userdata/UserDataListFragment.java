/*
 * Lists saved KML files, filtered by one tab per data type, and lets the user open one file or act
 * on several. A tap opens the file's details. A long press starts an action mode, in which taps
 * toggle selection and the menu shows, mails or deletes the selected files. It does this through
 * option commands that read the files back through getData. Ending the action mode clears the
 * selection, reloads the list and shows the tabs again; a finished delete ends the mode.
 */
package pl.welvero.imapmobile.fragments.userdata;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.esri.arcgisruntime.geometry.SpatialReference;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.userdata.KMLProcessor;
import pl.welvero.imapmobile.common.userdata.options.DeleteOption;
import pl.welvero.imapmobile.common.userdata.options.SendMailOption;
import pl.welvero.imapmobile.common.userdata.options.ShowKMLOnMapOption;
import pl.welvero.imapmobile.fragments.FragmentManager;
import pl.welvero.imapmobile.model.data.kml.KmlFile;
import pl.welvero.imapmobile.model.data.kml.UserDataType;
import pl.welvero.imapmobile.view.adapter.UserDataAdapter;

public class UserDataListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener, OptionsPanelInterface, DeleteOption.DeleteListener, ShowKMLOnMapOption.ShowOnKMLMapListener, SendMailOption.SendMailListener {

    @BindView(R.id.lvKML)
    ListView listView;
    @BindView(R.id.txtKmlEmpty)
    TextView noResultTextView;
    @BindView(R.id.tlTypes)
    TabLayout tlTypes;

    private List<KmlFile> kmlFiles;
    private SpatialReference spatialReference;
    private ActionMode actionMode;

    private UserDataAdapter adapter;

    /**
     * multiSelect is true only while the action mode is open. selectedItems holds list positions,
     * in the order they were picked.
     */
    private boolean multiSelect = false;
    private ArrayList<Integer> selectedItems = new ArrayList<>();

    public UserDataListFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_data_list, container, false);
        ButterKnife.bind(this, rootView);

        // Tabs must exist before refreshKMLList, which reads the selected tab. The first tab added
        // becomes selected, and the listener is attached afterwards, so setup does not trigger a
        // second load.
        initListView();
        initTypes();
        initTabListener();
        refreshKMLList();

        return rootView;
    }

    private void initListView() {
        // Rows do not take focus, so taps reach the list's click and long-click listeners.
        listView.setItemsCanFocus(false);
        registerForContextMenu(listView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void initTabListener() {
        tlTypes.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                refreshKMLList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private UserDataType getSelectedType() {
        int tabIconPosition = tlTypes.getSelectedTabPosition();
        TabLayout.Tab tab = tlTypes.getTabAt(tabIconPosition);
        // The tab's tag carries the UserDataType set in addTab.
        return (UserDataType) tab.getTag();
    }

    private void initTypes() {
        // Tab order: position 0 shows all files, 1 line strings, 2 points.
        addTab(R.string.all, UserDataType.All);
        addTab(R.string.routes, UserDataType.LineString);
        addTab(R.string.points, UserDataType.Point);
    }

    private void addTab(int tabNameId, UserDataType tabType) {
        tlTypes.addTab(tlTypes.newTab().setIcon(tabType.iconId).setText(tabNameId).setTag(tabType));
    }

    public void refreshKMLList () {
        KMLProcessor kmlProcessor = new KMLProcessor(getActivity());
        // Files are reloaded through KMLProcessor for the selected type on every call, replacing
        // the previous list.
        kmlFiles = kmlProcessor.getKMLFiles(getSelectedType());

        changeNoResultTextViewVisibility();
        setKMLFilesListAdapter();
    }

    public void changeNoResultTextViewVisibility() {
        boolean filesListIsEmpty = kmlFiles.isEmpty();
        if (filesListIsEmpty) {
            // The empty label depends on the type, so it is refreshed only when there is nothing
            // to show.
            noResultTextView.setText(getSelectedType().noDataLabel);
        }

        noResultTextView.setVisibility(filesListIsEmpty ? View.VISIBLE : View.GONE);
    }

    public void setKMLFilesListAdapter() {
        // Skipped while detached from an activity. A new adapter is built each time, so positions
        // match the current kmlFiles.
        if (getActivity() != null) {
            adapter = new UserDataAdapter(getActivity(), R.layout.row_user_data, kmlFiles);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        if (multiSelect) {
            // In selection mode a tap toggles the row instead of opening it.
            selectItem(i, view);
        } else {
            // Outside selection mode, the tapped file is looked up through the adapter and its
            // details screen is opened.
            KmlFile mItem = (KmlFile) adapterView.getAdapter().getItem(i);
            FragmentManager.getInstance().showSavedDataDetailsFragment(getActivity(), mItem, spatialReference);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
        if (!multiSelect) {
            // selectItem records the row only after onCreateActionMode has set multiSelect, so the
            // mode is started before it.
            actionMode = ((AppCompatActivity) view.getContext()).startSupportActionMode(actionModeCallbacks);
            selectItem(i, view);
        }

        // Returning true consumes the long press, so no regular click follows it.
        return true;
    }

    private void selectItem(Integer item, View view) {
        if (multiSelect) {
            if (selectedItems.contains(item)) {
                // item is an Integer, so remove(Object) drops the stored position value rather
                // than the element at that index; for example, removing 2 from [5, 2] leaves [5].
                selectedItems.remove(item);

                // The file's own selected flag is kept in step with the position list.
                kmlFiles.get(item).setSelected(false);
            } else {
                selectedItems.add(item);

                kmlFiles.get(item).setSelected(true);
            }

            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }

    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            //Ukrywanie tabów
            tlTypes.setVisibility(View.GONE);

            // From here on, taps toggle selection instead of opening details.
            multiSelect = true;
            MenuInflater inflater = new MenuInflater(getActivity());
            inflater.inflate(R.menu.user_data_list_context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.showOnMap:
                    // Each option runs with this fragment as its panel and no anchor view, acting
                    // on the files that getData returns.
                    new ShowKMLOnMapOption(getString(R.string.showOnMap)).run(UserDataListFragment.this, null);
                    break;
                case R.id.sendEmail:
                    new SendMailOption(getString(R.string.sendKML)).run(UserDataListFragment.this, null);
                    break;
                case R.id.delete:
                    new DeleteOption(getString(R.string.removeFromList)).run(UserDataListFragment.this, null);
                    break;
            }
            // Every menu item is reported as handled, including ids not matched above.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            multiSelect = false;
            // Positions are cleared before the list is rebuilt, since they refer to the old
            // adapter.
            selectedItems.clear();
            refreshKMLList();
            //Odkrywanie tabów
            tlTypes.setVisibility(View.VISIBLE);
        }
    };


    @Override
    public List<KmlFile> getData() {
        List<KmlFile> selectedFiles = new ArrayList<>();

        // Positions map to files through the current adapter, in selection order: picked positions
        // [2, 0] give the file at 2, then the one at 0.
        for(int i : selectedItems) {
            selectedFiles.add(adapter.getItem(i));
        }

        return selectedFiles;
    }

    @Override
    public void onDeleteCompleted() {
        // Finishing the mode runs onDestroyActionMode, which clears the selection and reloads the
        // list.
        actionMode.finish();
    }

    @Override
    public void beforeOptionRun() {

    }

    @Override
    public SpatialReference getSpatialReference() {
        // This screen has no map: it has no spatial reference, and the map is reported as not
        // loaded.
        return null;
    }

    @Override
    public boolean isMapLoaded() {
        return false;
    }

}
