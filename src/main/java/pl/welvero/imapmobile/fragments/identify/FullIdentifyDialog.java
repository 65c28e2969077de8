/*
 * Lists identify result rows in an alert dialog and offers options for the row the user taps.
 * onCreateDialog reads the rows and title from the arguments, inflates the list layout, fills it
 * through an adapter and builds the dialog. That order matters: the adapter needs the rows and the
 * dialog needs the inflated layout. A tap stores the chosen row in selectedResult, which the
 * option callbacks for geometry, text and the row itself read later, so those callbacks rely on a
 * tap having come first.
 */
package pl.welvero.imapmobile.fragments.identify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.common.identify.FullIdentifyResultRow;
import pl.welvero.imapmobile.common.identify.FullIdentifyResultRowType;
import pl.welvero.imapmobile.common.identify.IdentifyValue;
import pl.welvero.imapmobile.common.map.ShowDetailsOption;
import pl.welvero.imapmobile.common.map.ShowOnMapOption;
import pl.welvero.imapmobile.fragments.FragmentManager;
import pl.welvero.imapmobile.view.adapter.FullIdentifyResultAdapter;

public class FullIdentifyDialog extends DialogFragment implements AdapterView.OnItemClickListener,
        ShowOnMapOption.Listener, OptionsPanelInterface, ShowDetailsOption.Listener
{
    private View layout;
    private ListView lvFullIdentifyResult;
    private List<FullIdentifyResultRow> result;
    private FullIdentifyResultRow selectedResult;
    private String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getDataFromBundle();
        initView();
        initListView();
        return buildView();
    }

    private AlertDialog buildView() {
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setTitle(title)
                .create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initView()
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        layout = inflater.inflate(R.layout.dialog_full_identify, null);

        lvFullIdentifyResult = layout.findViewById(R.id.lvFullIdentifyResult);
        lvFullIdentifyResult.setOnItemClickListener(this);
    }

    private void initListView()
    {
        FullIdentifyResultAdapter adapter = new FullIdentifyResultAdapter(getActivity(), R.layout.row_full_identify, getResults());
        lvFullIdentifyResult.setAdapter(adapter);
    }

    private void getDataFromBundle()
    {
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            // Unchecked cast; the arguments must hold a serializable list of FullIdentifyResultRow
            // under "result".
            if(bundle.containsKey("result"))
                result = (List<FullIdentifyResultRow>)bundle.getSerializable("result");

            if(bundle.containsKey("title"))
                title = bundle.getString("title");
        }
    }

    /**
     * Never returns null or an empty list. A missing list becomes a new one, and an empty one gets
     * a single placeholder row built from the emptyResults string. Both changes are stored in
     * result, the same list that onItemClick indexes into.
     */
    public List<FullIdentifyResultRow> getResults()
    {
        if(result == null)
            result = new ArrayList<>();

        if(result.isEmpty())
            result.add(createEmptyResultRow());

        return result;
    }

    private FullIdentifyResultRow createEmptyResultRow()
    {
        FullIdentifyResultRow row = new FullIdentifyResultRow();
        row.getValues().add(new IdentifyValue(FullIdentifyResultRowType.text, getString(R.string.emptyResults)));
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes the list that getResults handed to the adapter, so tapping the
        // placeholder row selects it as well.
        selectedResult = result.get(i);
        if(selectedResult != null)
        {
            List<CommandInterface> list = new ArrayList<>();

            // Details are offered only for rows that carry an object id, while show-on-map is
            // added for every row.
            if(selectedResult.getObjectId() != null)
                list.add(new ShowDetailsOption(getResources().getString(R.string.details)));

            list.add(new ShowOnMapOption(getResources().getString(R.string.showOnMap)));

            // This dialog is passed as the listener, so the chosen option calls back into
            // getGeometry, getText, getFullIdentifyResultRow and onBeforeShowOnMap.
            FragmentManager.getInstance().showOptionsMenuDialogFragment(getActivity(), this, list, null);
        }
    }

    @Override
    public Geometry getGeometry() {
        return selectedResult.getGeometry();
    }

    @Override
    public String getText() {
        return selectedResult.getValuesAsString();
    }

    @Override
    public void onBeforeShowOnMap() {
        // Allowing state loss lets the dialog close even when the option runs after the activity
        // state has been saved.
        this.dismissAllowingStateLoss();
    }

    @Override
    public FullIdentifyResultRow getFullIdentifyResultRow() {
        return selectedResult;
    }

    @Override
    public void beforeOptionRun() {

    }

    @Override
    public boolean isMapLoaded() {
        return false;
    }
}
