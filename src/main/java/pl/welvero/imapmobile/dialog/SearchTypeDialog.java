/*
 * Filters the widgets held by Config down to modular queries and shows them as a single-choice
 * list. The row whose id matches the saved preference is preselected. A click hands the widget to
 * the host, saves its id and dismisses the dialog. The host activity must be a SearchActivity,
 * because onItemSelected casts to it.
 */
package pl.welvero.imapmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.SearchActivity;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.SharedPreferencesOperations;
import pl.welvero.imapmobile.model.data.GPWidget;

/**
 * Single-choice list of the configured widgets whose command is "cm_wgModularQuery". The choice is
 * sent to SearchActivity and its id is stored under "pl.welvero.imap.search_type".
 */
public class SearchTypeDialog extends DialogFragment {

	/**
	 * Built once per fragment instance. onItemSelected maps the clicked position back to a widget
	 * through it.
	 */
	private ArrayAdapter<GPWidget> searchAdapter;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		return initView();
	}
	
	private List<GPWidget> getSearchWidgets() {
		
		List<GPWidget> all = Config.getInstance().getGpWidgets();
		List<GPWidget> modularQueries = new ArrayList<GPWidget>();
		// Config order is kept, so a position in this list is also the adapter position.
		for(int i=0; i<all.size(); i++) {
			if (all.get(i).getCommand().equals("cm_wgModularQuery")) {
				modularQueries.add(all.get(i));
			}
		}
		return modularQueries;
	}
	
	private int getCurrentSelectedSearchWidgetIndex(List<GPWidget> modularQueries) {
		SharedPreferencesOperations sharedPreferencesOperations = new SharedPreferencesOperations(getActivity());
		String selectedWidgetId = sharedPreferencesOperations.getValueFromSharedPreferences("pl.welvero.imap.search_type", "");
        
		// Falls back to the first row when no id is saved or the saved id matches no widget. For
		// example, with three widgets and a stale id, the result is 0.
		int selectedItem = 0;
		// The empty default passed above means that no choice has been saved yet.
		if (!selectedWidgetId.isEmpty()) {
			for(int i=0; i<modularQueries.size(); i++) {
				if (selectedWidgetId.equals(modularQueries.get(i).getId())) {
					selectedItem = i;
					break;
				}
			}
		}

		return selectedItem;

	}

	public Dialog initView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.searchType);
		
		List<GPWidget> modularQueries = getSearchWidgets();
		int currentSelectedSearchWidget = getCurrentSelectedSearchWidgetIndex(modularQueries);

        builder.setSingleChoiceItems(getSearchAdapter(modularQueries), currentSelectedSearchWidget,  new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the clicked row's position in the adapter.
                onItemSelected(which);
            }

        });


		Dialog dialog = builder.create();
		// The title colour is applied to the created dialog's window, so it runs after create().
		dialog.getWindow().setTitleColor(getResources().getColor(R.color.colorPrimary));
		return dialog;
	}
	
	private ArrayAdapter<GPWidget> getSearchAdapter(List<GPWidget> modularQueries) {
		// Created lazily. On a later call the first list is kept and the argument is ignored.
		if (searchAdapter == null) {
			searchAdapter= new ArrayAdapter<GPWidget>(getActivity(),  android.R.layout.select_dialog_singlechoice, modularQueries);
		}
		
		return searchAdapter;
	}
	
	private void onItemSelected(int itemPosition) {
		GPWidget gpWidget = searchAdapter.getItem(itemPosition);
		((SearchActivity)getActivity()).changeSearchType(gpWidget);
        SharedPreferencesOperations sharedPreferencesOperations = new SharedPreferencesOperations(getActivity());
        sharedPreferencesOperations.saveInSharedPreferences("pl.welvero.imap.search_type", gpWidget.getId());
        
       
		// Dismisses only after the host is told and the id is saved, so the choice survives the
		// next opening.
		dismiss();
	}

}
