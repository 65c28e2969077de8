/*
 * Shows a list of commands in a title-less dialog and runs the one the user taps. The commands,
 * the OptionsPanelInterface they run against and an optional title come from the arguments, or
 * from saved state when it holds both required entries. Tapping a row dismisses the dialog and
 * then calls that command's run with the panel interface and the tapped view.
 */
package pl.welvero.imapmobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.view.adapter.OptionsRecyclerAdapter;

public class OptionsMenuDialogFragment extends DialogFragment implements OptionsRecyclerAdapter.Listener {
    /**
     * Bundle keys: the panel interface and the command list are stored as Serializable, the title
     * as a String.
     */
    public static final String INTERFACE_KEY = "INTERFACE_KEY";
    public static final String OPTIONS_KEY = "OPTIONS_KEY";
    public static final String TITLE_KEY = "TITLE_KEY";

    @BindView(R.id.rvOptions)
    RecyclerView rvOptions;

    private List<CommandInterface> options;
    private OptionsPanelInterface optionsPanelInterface;
    private String title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_options_dialog, container);
        ButterKnife.bind(this, view);
        // Removes the dialog's title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        initData(savedInstanceState);
        initOptions();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initData(Bundle bundle) {
        setInitialData(initBundle(bundle));
    }

    private Bundle initBundle(Bundle savedInstanceState) {
        // Saved state is used only when it has both the interface and the options; a partial saved
        // bundle falls back to the arguments.
        return savedInstanceState != null && savedInstanceState.containsKey(INTERFACE_KEY)
                && savedInstanceState.containsKey(OPTIONS_KEY) ? savedInstanceState : getArguments();
    }

    private void setInitialData(Bundle bundle) {
        if(bundle.containsKey(INTERFACE_KEY)) {
            optionsPanelInterface = (OptionsPanelInterface) bundle.getSerializable(INTERFACE_KEY);
        }

        if(bundle.containsKey(OPTIONS_KEY)) {
            // Unchecked cast: the serialized value is expected to be a list of commands.
            options = (List<CommandInterface>) bundle.getSerializable(OPTIONS_KEY);
        }

        if(bundle.containsKey(TITLE_KEY)) {
            title = bundle.getString(TITLE_KEY);
        }
    }

    public void initOptions() {
        // The divider follows the layout manager's orientation, vertical by default, so rows are
        // separated by horizontal lines.
        RecyclerView.LayoutManager layoutManager =  new LinearLayoutManager(getActivity());

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(rvOptions.getContext(),
                ((LinearLayoutManager) layoutManager).getOrientation());
        rvOptions.addItemDecoration(itemDecoration);
        rvOptions.setLayoutManager(layoutManager);
        // The adapter reports taps back to onItemClick through this fragment.
        OptionsRecyclerAdapter optionsAdapter = new OptionsRecyclerAdapter(options, this, R.layout.row_list_option);
        rvOptions.setAdapter(optionsAdapter);
        rvOptions.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onItemClick(CommandInterface option, View view) {
        // Dismissing with state loss allowed avoids an exception if the tap arrives after state
        // was saved; the command then runs with the stored panel interface.
        dismissAllowingStateLoss();
        option.run(optionsPanelInterface, view);
    }
}
