/*
 * Shows identify results as list rows, each holding a vertical stack of text views built from the
 * values of one FullIdentifyResultRow. getView reuses or inflates the row layout and hands it to
 * setText, which rebuilds the row's children from those values.
 */
package pl.welvero.imapmobile.view.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.identify.FullIdentifyResultRow;
import pl.welvero.imapmobile.common.identify.FullIdentifyResultRowType;

public class FullIdentifyResultAdapter extends ArrayAdapter<FullIdentifyResultRow> {

    public FullIdentifyResultAdapter(Context context, int resource, List<FullIdentifyResultRow> data) {
        super(context, resource, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_full_identify, null);
        }

        FullIdentifyResultRow objectToLoadValues = getItem(position);
        // Rows with a null item or a null values list are returned without rebuilding their value
        // views.
        if (objectToLoadValues != null) {
            if (objectToLoadValues.getValues() != null) {
                setText(convertView, objectToLoadValues);
            }
        }
        return convertView;
    }

    private void setText(View convertView, FullIdentifyResultRow objectToLoadValues) {
        LinearLayout llFullIdentifyTextResult = (LinearLayout) convertView.findViewById(R.id.llFullIdentifyTextResult);
        // Clearing first is needed because convertView may be recycled from another row and still
        // hold that row's value views.
        llFullIdentifyTextResult.removeAllViews();
        for (int i = 0; i < objectToLoadValues.getValues().size(); i++) {
            Object rawValue = objectToLoadValues.getValues().get(i).getValue();
            String value = rawValue != null ? rawValue.toString() : null;
            // Null values are skipped, so a row with three values, one of them null, shows two
            // text views.
            if (value != null) {
                TextView valueTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.base_text_view, null);
                valueTextView.setText(value);
                if (objectToLoadValues.getValues().get(i).getType() == FullIdentifyResultRowType.url) {
                    // URL-typed values get web links detected and a link movement method, so the
                    // links respond to taps.
                    valueTextView.setAutoLinkMask(Linkify.WEB_URLS);
                    valueTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                llFullIdentifyTextResult.addView(valueTextView);
            }
        }
    }
}
