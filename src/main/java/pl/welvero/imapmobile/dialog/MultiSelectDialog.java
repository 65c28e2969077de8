/*
 * Shows a list of selectable elements in a RecyclerView inside an AlertDialog and hands them to a
 * listener when the save button is pressed. The elements, title and listener all arrive in the
 * arguments bundle. onCreateDialog reads the bundle first, then inflates the layout, then attaches
 * the adapter. That order matters, because the adapter needs the elements and the RecyclerView.
 * The listener receives the same list object that was given to the adapter.
 */
package pl.welvero.imapmobile.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.MultiSelectElement;
import pl.welvero.imapmobile.view.adapter.MultiSelectAdapter;

public class MultiSelectDialog extends DialogFragment {
    public static final String ELEMENTS_KEY = "elements";
    public static final String TITLE = "title";
    public static final String LISTENER_KEY = "listener";

    private View layout;
    private RecyclerView mRecyclerView;
    private List<MultiSelectElement> elements;
    private String title;
    private MultiSelectListener listener;

    /**
     * Each value is read only if its key is present. A missing key leaves that field null,
     * including the listener that the save button calls.
     */
    private void getDataFromBundle(){
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(ELEMENTS_KEY)) {
                this.elements = (List<MultiSelectElement>)arguments.getSerializable(ELEMENTS_KEY);
            }
            if (arguments.containsKey(TITLE)) {
                this.title = arguments.getString(TITLE);
            }
            if (arguments.containsKey(LISTENER_KEY)) {
                this.listener = (MultiSelectListener)arguments.getSerializable(LISTENER_KEY);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getDataFromBundle();
        initView();
        initListView();
        return buildView();
    }

    private Dialog buildView() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setTitle(title);
        return builder.create();
    }

    private void initView(){
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        layout = layoutInflater.inflate(R.layout.dialog_multi_select, null);

        mRecyclerView = layout.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);

        Button btnSaveSelected = layout.findViewById(R.id.btnSaveSelected);
        btnSaveSelected.setOnClickListener(new View.OnClickListener() {
            // The dialog is dismissed before the listener runs, so the listener gets the list
            // after the dialog has closed.
            @Override
            public void onClick(View view) {
                MultiSelectDialog.this.dismiss();
                listener.onClose(elements);
            }
        });
    }

    private void initListView(){
        MultiSelectAdapter mAdapter = new MultiSelectAdapter(elements, getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Extends Serializable so that an implementation can be put into the arguments bundle under
     * LISTENER_KEY.
     */
    public interface MultiSelectListener extends Serializable {
        void onClose(List<MultiSelectElement> elements);
    }
}
