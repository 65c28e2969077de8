/*
 * Renders KmlFile entries as cards showing the display name, an icon from the file's UserDataType
 * and a background that marks selection. Rows come from ArrayAdapter's getItem, so the adapter
 * keeps no list of its own.
 */
package pl.welvero.imapmobile.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.data.kml.KmlFile;
import pl.welvero.imapmobile.model.data.kml.UserDataType;

public class UserDataAdapter extends ArrayAdapter<KmlFile> {

    private LayoutInflater inflater;

    public UserDataAdapter(Context context, int resourceId, List<KmlFile> items) {
        super(context, resourceId, items);
        // Created once from the constructor's context and reused for every row.
        this.inflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout root's params are not applied from the
            // list.
            convertView = inflater.inflate(R.layout.row_user_data, null);
        }

        final KmlFile item = this.getItem(position);

        if (item != null) {
            TextView tvName = convertView.findViewById(R.id.tvName);
            ImageView ivMyDataIcon = convertView.findViewById(R.id.ivMyDataIcon);

            tvName.setText(item.getDisplayName());
            ivMyDataIcon.setImageDrawable(getIcon(getContext(), item.getType()));

            // A selected item gets this highlight and any other gets white; both cases set a
            // colour, so a recycled card never keeps an earlier highlight.
            int cabSelectedItem = convertView.getContext().getResources().getColor(R.color.cabSelectedItem);

            ((CardView) convertView.findViewById(R.id.card_view)).setCardBackgroundColor(item.isSelected() ? cabSelectedItem : Color.WHITE);

        }

        return convertView;
    }


    private Drawable getIcon(Context context, UserDataType type) {

        // Each UserDataType carries its own drawable resource id in iconId.
        return context.getResources().getDrawable(type.iconId);
    }
}
