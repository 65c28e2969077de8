/*
 * Renders LogicalLayer rows for a list view, with the layer name on the top line and its
 * description, or empty text, on the bottom line. The adapter keeps the same list it hands to
 * ArrayAdapter and reads rows from it directly.
 */
package pl.welvero.imapmobile.view.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.identify.LogicalLayer;

public class LogicalLayersAdapter extends ArrayAdapter<LogicalLayer> {

	private LayoutInflater layoutInflater = null;
	private List<LogicalLayer> items;

	public LogicalLayersAdapter(@NonNull final Context context, final int resource,
								final List<LogicalLayer> items) {
		super(context, resource, items);
		// Created once from the constructor's context and reused for every row.
		layoutInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@NonNull
	public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
		View itemCurrentView = convertView;

		if (itemCurrentView == null) {
			// Inflated without a parent, so the row root's layout params are not applied from the
			// list.
			itemCurrentView = layoutInflater.inflate(R.layout.row_logicallayer, null);
		}

		final LogicalLayer item = this.items.get(position);

		// For a null element the row is returned as inflated or as it was last bound.
		if (item != null) {
			final TextView topTextView = itemCurrentView.findViewById(R.id.tvTopText);
			final TextView bottomTextView = itemCurrentView.findViewById(R.id.tvBottomText);

			// A missing text view is skipped, so a layout lacking either line still renders.
			if (topTextView != null) {
				topTextView.setText(item.getName());
			}


			final String description = item.getDescription();
			// The description is written when it is non-null and non-empty; otherwise the
			// bottom text view is cleared.
			if (bottomTextView != null) {
				bottomTextView.setText(description != null && !description.isEmpty() ? description : "");
			}
		}

		return itemCurrentView;
	}

	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {

	}

}
