/*
 * Shows search results as rows with a name, an optional second line and an icon chosen from the
 * result's geometry type. For each non-null result, getView fills these three parts through
 * separate helpers. The adapter keeps its own reference to the list given to ArrayAdapter, which
 * both getView and getAllItems read.
 */
package pl.welvero.imapmobile.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryType;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.SearchResult;

public class ResultsAdapter extends ArrayAdapter<SearchResult> implements View.OnCreateContextMenuListener {

    /**
     * Used only for results without geometry. It is read on each bind, so a change applies to rows
     * bound afterwards.
     */
    @DrawableRes
    private int defaultIcon = R.drawable.gp_marker;
    private List<SearchResult> items;

    public ResultsAdapter(Context context, int textViewResourceId, List<SearchResult> items) {
        super(context, textViewResourceId, items);

        this.items = items;
    }

    @SuppressLint("InflateParams")
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View itemCurrentView = convertView;

        if (itemCurrentView == null) {
            // Inflated from the context without a parent.
            itemCurrentView = LayoutInflater.from(getContext()).inflate(R.layout.row_result, null);
        }

        final SearchResult item = items.get(position);

        // A null result leaves the row as inflated or as it was last bound.
        if (item != null) {
            setMainLabel(itemCurrentView, item);
            setSecondLabel(itemCurrentView, item);
            setIcon(itemCurrentView, item);
        }

        return itemCurrentView;
    }

    private void setMainLabel(View itemCurrentView, SearchResult result) {
        final TextView textView = itemCurrentView.findViewById(R.id.tvTopText);

        textView.setText(result.getName());
    }

    private void setSecondLabel(View itemCurrentView, SearchResult result) {

        final TextView additionalTextView = itemCurrentView.findViewById(R.id.tvBottomText);

        // The second line is shown only for non-null, non-empty text and set to GONE otherwise,
        // which also hides it on a recycled row that showed text before.
        if (isAdditionalTextLabelValid(result)) {
            additionalTextView.setText(result.getSecondName());
            additionalTextView.setVisibility(View.VISIBLE);
        } else {
            additionalTextView.setVisibility(View.GONE);

        }
    }

    private void setIcon(View itemCurrentView, SearchResult result) {

        final ImageView imageView = itemCurrentView.findViewById(R.id.imgSearchIcon);
        imageView.setImageDrawable(getResultDrawable(result));
    }

    private boolean isAdditionalTextLabelValid(SearchResult result) {
        return result.getSecondName() != null && !result.getSecondName().isEmpty();
    }

    @NonNull
    private Drawable getResultDrawable(final SearchResult result) {

        // The default drawable is loaded first and kept only when the result has no geometry.
        Drawable resource = getContext().getResources().getDrawable(defaultIcon);
        final Geometry geometry = result.getGeometry();
        if (geometry != null) {
            GeometryType geometryType = geometry.getGeometryType();
            // POINT maps to the point icon and POLYLINE to the line icon; every other geometry
            // type, polygons included, falls to the default branch and gets the polygon icon.
            switch (geometryType) {
                case POINT:
                    resource = getContext().getResources().getDrawable(R.drawable.point);
                    break;
                case POLYLINE:
                    resource = getContext().getResources().getDrawable(R.drawable.line);
                    break;
                default:
                    resource = getContext().getResources().getDrawable(R.drawable.polygon);
                    break;
            }


        }

        return resource;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    /***
     * zwraca wszystkie elementy adaptera
     */
    public List<SearchResult> getAllItems() {
        // Returns the stored list reference, the same one passed to the constructor.
        return items;
    }

    @DrawableRes
    public int getDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(@DrawableRes int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }
}
