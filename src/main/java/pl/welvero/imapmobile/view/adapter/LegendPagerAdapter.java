/*
 * Supplies two pages for a ViewPager, the map content legend and the add-map list, and inflates a
 * fresh layout each time the pager asks for a page. The page count comes from the two labels added
 * in the constructor. Each inflated view is added to the container and also kept in views, so
 * callers can fetch it later through findViewForPosition.
 */
package pl.welvero.imapmobile.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;

public class LegendPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Only its size is read here, which fixes the page count at two.
     */
    private List<String> labels = new ArrayList<>();
    private List<View> views = new ArrayList<>();

    public LegendPagerAdapter(final Context context) {
        super();
        this.context = context;
        labels.add(context.getString(R.string.mapContent));
        labels.add(context.getString(R.string.addMap));
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @SuppressLint("InflateParams")
    @NonNull
    public Object instantiateItem(final ViewGroup container, final int position) {
        View contentView = null;

        switch (position) {

            case 0:
                contentView = LayoutInflater.from(context).inflate(R.layout.legend, null);
                break;
            case 1:
                contentView = LayoutInflater.from(context).inflate(R.layout.wmslist, null);
                break;
            default:
                break;
        }
        // Position 0 inflates the legend and position 1 the map list; with two pages the default
        // branch is not reached.
        container.addView(contentView, 0);
        views.add(contentView);
        return contentView;
    }



    public View findViewForPosition(final int position) {
        // The index refers to views, which grows in the order pages were instantiated. The loop
        // then returns the first stored view identical to that entry. A position at or past the
        // list size throws IndexOutOfBoundsException.
        final Object object = views.get(position);
        if (object != null) {
            for (int i = 0; i < views.size(); i++) {
                final View v = views.get(i);
                if (this.isViewFromObject(v, object)) {
                    return v;
                }
            }
        }
        return null;
    }




    @Override
    public CharSequence getPageTitle(final int position) {
        return null;
    }

}
