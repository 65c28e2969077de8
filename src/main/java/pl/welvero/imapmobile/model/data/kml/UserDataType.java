/*
 * Kinds of saved user data, each pairing a string resource shown for an empty list with an icon
 * drawable; the Point and LineString names also form KML file suffixes and element tags.
 */
package pl.welvero.imapmobile.model.data.kml;

import java.io.Serializable;

import pl.welvero.imapmobile.R;

public enum UserDataType implements Serializable {
    Point(R.string.kmlPointsListEmpty,R.drawable.point),
    LineString(R.string.kmlRoutesListEmpty,R.drawable.route),
    All(R.string.kmlListEmpty,R.drawable.all_saved_items);
    public final int noDataLabel;
    public final int iconId;

    UserDataType(int noDataLabel, int iconId) {
        this.noDataLabel = noDataLabel;
        this.iconId = iconId;
    }
};
