/*
 * Shows one QueryObjectData as a list of rows with dividers inside a dialog. onCreateView inflates
 * the layout and lets ButterKnife fill the list field. It then reads the data from the saved state
 * or the arguments, and only after that builds the adapter. The adapter is therefore created with
 * whatever data was found, which stays null if no bundle held it.
 */
package pl.welvero.imapmobile.fragments.identify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.QueryObjectData;
import pl.welvero.imapmobile.view.adapter.datadetails.SingleObjectDataAdapter;

public class DataDetailsFragment extends DialogFragment {

    /**
     * Key for the serialized QueryObjectData, looked up both in the saved state and in the
     * fragment arguments.
     */
    public final static String DATA_KEY = "data";

    /**
     * Filled by the generated binding class, which assigns the field directly from the same
     * package, so it cannot be private.
     */
    @BindView(R.id.rvDataRows)
    protected
    RecyclerView rvDataRows;
    private QueryObjectData data;

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater layoutInflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_data_details, container);
        ButterKnife.bind(this, view);
        // Must run before initAdapter, because the adapter receives the data reference once, when
        // it is constructed.
        initData(savedInstanceState);
        initAdapter();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this.getContext(), layoutManager.getOrientation());
        rvDataRows.addItemDecoration(itemDecoration);
        rvDataRows.setLayoutManager(layoutManager);
        rvDataRows.setAdapter(new SingleObjectDataAdapter(data));
        rvDataRows.setItemAnimator(new DefaultItemAnimator());
    }

    private void initData(Bundle savedInstanceState) {
        Bundle bundle = initBundle(savedInstanceState);

        setInitialData(bundle);
    }

    /**
     * The saved state is used only when it actually holds the data key; otherwise the arguments
     * are read. For example, a recreated fragment whose saved state lacks "data" falls back to the
     * original arguments.
     */
    private Bundle initBundle(Bundle savedInstanceState) {
        return savedInstanceState == null || !savedInstanceState.containsKey(DATA_KEY)
                ? getArguments() : savedInstanceState;
    }

    private void setInitialData(Bundle bundle) {
        if (bundle.containsKey(DATA_KEY)) {
            data = (QueryObjectData) bundle.getSerializable(DATA_KEY);
        }
    }
}
