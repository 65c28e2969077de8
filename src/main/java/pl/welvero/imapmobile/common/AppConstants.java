/*
 * Holds the shared keys and codes that the activity launchers and their target screens must agree
 * on: string names for Intent extras and bundle entries, integer request codes for
 * startActivityForResult, and a default spatial reference.
 */
package pl.welvero.imapmobile.common;

import com.esri.arcgisruntime.geometry.SpatialReference;

public class AppConstants {
    /**
     * Extra keys are matched by exact string on the receiving side, so changing a value breaks any
     * screen that still reads the old name.
     */
    public static final String SPATIAL_REFERENCE_EXTRAS_ID = "spatialReference";
    public static final String FEATURE_ATTRIBUTES_EXTRAS_ID = "feature_attributes";
    public static final String EXTENT_EXTRAS_ID = "extent";
    public static final String TITLE_EXTRAS_ID = "title";
    public static final String SEARCH_TEXT_EXTRAS_ID = "search_text";
    public static final String PLOT_SEARCH_RESULT = "plot_search_result";
    public static final String NUM_FOUND_EXTRAS_ID = "num_found";
    public static final String SCALE_EXTRAS_ID = "scale";
    public static final String RESULT_LIST_EXTRAS_ID = "result_list";
    public static final String RESULT_EXTRAS_ID = "result";
    public static final String CURRENT_POSITION = "current_position";
    public static final String RESULT_SELECTED = "selectedResult";
    public static final String SHOW_POINT_LABEL = "showPointLabel";
    public static final String SHOW_POINT_DETAIL = "showPointDetail";
    public static final String GEOMETRIES_EXTRAS_ID = "geometry";
    public static final String GEOMETRIES_EXTRAS_POINTS = "geometry_points";
    public static final String GEOMETRIES_EXTRAS_POLYLINE = "geometry_poly";
    public static final String NAME_EXTRAS_ID = "name";

    public static final String GRAPHIC_EXTRAS_ID = "graphic";
    public static final String GP_WIDGET_EXTRAS_ID = "gpWidget";

    /**
     * Request codes come back to the caller's onActivityResult, so each value here is distinct and
     * must stay so for results to be told apart.
     */
    public static final int KML_ACTIVITY = 3;
    public static final int REPORT_ERROR_EDITING_OPTIONS_ID = 11;
    public static final int REPORT_GEOMETRY_ERROR_ID = 10;
    public static final int SEARCH_ACTIVITY_ID = 2;
    public static final int SELECT_FEATURE_TO_EDIT_ID = 12;
    public static final int SHOW_LOGIN_ACTIVITY = 8;
    public static final int SHOW_POINT_ACTIVITY = 7;
    public static final int WEB_PAGE_ACTIVITY_ID = 13;

    //properties
    public static final String URL = "url";
    public static final String FULLSCREEN_KEY = "fullscreen";
    public static final String IDENTIFY_ELLIPSIS_VISIBILITY = "ivIdentifyEllipsis";

    public static final String GP_ACTION = "gpaction";
    /**
     * Built from the well-known ID 4326, WGS 84 latitude and longitude.
     */
    public final static SpatialReference DEFAULT_SPATIAL_REFERENCE = SpatialReference.create(4326);
}
