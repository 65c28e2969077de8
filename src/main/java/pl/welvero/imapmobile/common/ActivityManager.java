package pl.welvero.imapmobile.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.mapping.view.Graphic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.activity.LoadActivity;
import pl.welvero.imapmobile.activity.LoginActivity;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.QueryResultActivity;
import pl.welvero.imapmobile.activity.ReportErrorEditingOptionsActivity;
import pl.welvero.imapmobile.activity.ReportGeometryError;
import pl.welvero.imapmobile.activity.SearchActivity;
import pl.welvero.imapmobile.activity.SelectFeatureToEditActivity;
import pl.welvero.imapmobile.activity.ShowImageActivity;
import pl.welvero.imapmobile.activity.ShowPointActivity;
import pl.welvero.imapmobile.activity.UserDataActivity;
import pl.welvero.imapmobile.activity.WebPageActivity;
import pl.welvero.imapmobile.activity.ar.ARActivity;
import pl.welvero.imapmobile.activity.settings.SettingsActivity;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.model.data.gp.GPAction;

/**
 * Starts the app's screens. Each screen's inputs go into Intent extras that the receiving Activity
 * reads back. Keys and request codes come from AppConstants unless written as literals here.
 */
public class ActivityManager {
    private static ActivityManager instance;

    private ActivityManager() {
    }

    /**
     * Created on the first call. The class holds no fields, so every instance behaves the same.
     */
    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * Pokazuje Activity wyświetlające wybrany punkt na mapie.
     *
     * @param activity bieżący Activity
     * @param spatialReferenceID ID układu współrzędnych w którym są podawane współrzędne punktu
     * @param title tytuł punktu
     * @param point punkt
     */
    public void showPointActivity(Activity activity, int spatialReferenceID, String title, Point point) {
        Intent intent = new Intent(activity, ShowPointActivity.class);
        // This key is a literal, not an AppConstants entry, so the receiver must read exactly
        // "mapSpatialReference".
        intent.putExtra("mapSpatialReference", spatialReferenceID);
        intent.putExtra(AppConstants.TITLE_EXTRAS_ID, title);
        // The point travels as its JSON string. With a null point the extra is absent, and the
        // receiver has to allow for that.
        if (point != null) {
            intent.putExtra(AppConstants.CURRENT_POSITION, point.toJson());
        }
        // The result comes back to the caller's onActivityResult under SHOW_POINT_ACTIVITY.
        activity.startActivityForResult(intent, AppConstants.SHOW_POINT_ACTIVITY);
    }

    /**
     * Pokazuje w WebWiev stronę z podanego adresu url.
     *
     * @param activity bieżący Activity
     * @param url adres url strony do wyświetlenia
     * @param title tytuł nowego Activity
     * @param fullscreen czy pełny ekran
     */
    public void showWebPageActivity(Activity activity, String url, String title, boolean fullscreen) {
        Intent intent = new Intent(activity, WebPageActivity.class);
        intent.putExtra(AppConstants.URL, url);
        intent.putExtra(AppConstants.TITLE_EXTRAS_ID, title);
        intent.putExtra(AppConstants.FULLSCREEN_KEY, fullscreen);
        activity.startActivityForResult(intent, AppConstants.WEB_PAGE_ACTIVITY_ID);
    }

    /**
     * Pokazuje Activity odpowiedzialne za logowanie
     *
     * @param activity bieżący Activity
     * @param gpActionOnSuccess akcja jaka ma zostać uruchomiona po zalogowaniu
     */
    public void showLoginActivity(Activity activity, String gpActionOnSuccess) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(AppConstants.GP_ACTION, gpActionOnSuccess);
        activity.startActivityForResult(intent, AppConstants.SHOW_LOGIN_ACTIVITY);
    }

    /**
     * Pokazuje Activity zawierające listę plików KML
     *
     * @param activity bieżący Activity
     * @param title tytuł nowego Activity
     */
    public void showKmlListActivity(Activity activity, String title) {
        Intent intent = new Intent(activity, UserDataActivity.class);
        intent.putExtra(AppConstants.TITLE_EXTRAS_ID, title);
        activity.startActivityForResult(intent, AppConstants.KML_ACTIVITY);
    }

    /**
     * Pokazuje Activity zawierające wyniki wyszukiwania
     *
     * @param activity bieżący Activity
     * @param spatialReferenceId identyfikator układu współrzędnych wyszukiwania
     * @param extent zasięg wyszukiwania
     * @param searchResults wyniki wyszukiwania
     * @param searchText szukany tekst
     * @param numFound znaleziona liczba rekordów
     * @param scale znaleziona skala mapy
     */
    public void showSearch(Activity activity, int spatialReferenceId, Polygon extent, List<SearchResult> searchResults, String searchText, int numFound, double scale) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(AppConstants.SPATIAL_REFERENCE_EXTRAS_ID, spatialReferenceId);
        // The extent is optional and is sent as JSON. Search text, count and scale are always
        // sent, even when null or zero.
        if (extent != null) {
            intent.putExtra(AppConstants.EXTENT_EXTRAS_ID, extent.toJson());
        }
        intent.putExtra(AppConstants.SEARCH_TEXT_EXTRAS_ID, searchText);
        intent.putExtra(AppConstants.NUM_FOUND_EXTRAS_ID, numFound);
        intent.putExtra(AppConstants.SCALE_EXTRAS_ID, scale);
        activity.startActivityForResult(intent, AppConstants.SEARCH_ACTIVITY_ID);
    }

    /**
     * Pokazuje Activity wyświetlające formularz wysłania błędu.
     *
     * @param activity bieżący activity
     * @param geometry geometria błędu
     */
    public void showReportGeometryErrorActivity(Activity activity, Geometry geometry) {
        Intent intent = new Intent(activity, ReportGeometryError.class);
        intent.putExtra(ReportGeometryError.GEOMETRY_KEY, geometry);
        activity.startActivityForResult(intent, AppConstants.REPORT_GEOMETRY_ERROR_ID);
    }

    /**
     * Pokazuje Activity wyświetlające formularz wysłania błędu.
     *
     * @param activity bieżący activity
     * @param graphic graphic, na którym był klikany
     */
    public void showReportGeometryErrorActivity(Activity activity, Graphic graphic) {
        Intent intent = new Intent(activity, ReportGeometryError.class);
        intent.putExtra(ReportGeometryError.GRAPHIC_KEY, graphic);
        activity.startActivityForResult(intent, AppConstants.REPORT_GEOMETRY_ERROR_ID);
    }

    /**
     * Pokazuje ekran opcji edycji zgłoszenia błędu.
     *
     * @param activity bieżący activity
     * @param graphic graphic (obecnie nieprzekazywany do Activity)
     */
    public void showEditReportGeometryErrorActivity(Activity activity, Graphic graphic) {
        Intent intent = new Intent(activity, ReportErrorEditingOptionsActivity.class);
        activity.startActivityForResult(intent, AppConstants.REPORT_ERROR_EDITING_OPTIONS_ID);
    }

    /**
     * Pokazuje ekran wyboru geometrii do edycji/wysłania błędu.
     *
     * @param activity bieżący activity
     * @param graphics graphici
     * @param widget   element słownika dla którego narzędzie pobrało graphici określające obiekty przestrzenne
     */
    public void showSelectFeatureActivity(Activity activity, Graphic[] graphics, GPWidget widget) {
        // The array is copied into an ArrayList so it can be put as one extra. An empty array
        // gives an empty list, and a null array makes Collections.addAll throw
        // NullPointerException.
        ArrayList<Graphic> graphicList = new ArrayList<>();
        Collections.addAll(graphicList, graphics);
        Intent intent = new Intent(activity, SelectFeatureToEditActivity.class);
        intent.putExtra("graphics", graphicList);
        intent.putExtra(AppConstants.GP_WIDGET_EXTRAS_ID, widget);
        activity.startActivityForResult(intent, AppConstants.SELECT_FEATURE_TO_EDIT_ID);
    }

    /**
     * Uruchamia Activity zawierające panel ustawień.
     *
     * @param activity bieżące Activity
     * @param gpAction akcja uruchomienia widoku ustawień
     */
    public void showSettingsActivity(Activity activity, GPAction gpAction) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra(AppConstants.GP_ACTION, gpAction);
        // gpAction must be non-null, because its label becomes the screen title.
        intent.putExtra(AppConstants.TITLE_EXTRAS_ID, gpAction.getLabel());
        // Started without a request code, so no result comes back to the caller.
        activity.startActivity(intent);
    }

    /**
     * Uruchamia Activity wykonujące zapytanie sql i prezentujące wyniki.
     *
     * @param activity bieżące Actiity
     * @param gpAction akcja uruchamiająca widok wyników zapytania
     * @param params parametry akcji
     */
    public void showQueryResultActivity(Activity activity, GPAction gpAction, Map<String, Object> params) {
        String url = gpAction.getParams().getParamValue("url");
        String outFields = gpAction.getParams().getParamValue("outFields");
        String where = gpAction.getParams().getParamValue("where");

        // Only the where clause is filled from params; url and outFields go through unchanged.
        String finalWhere = Utils.getInstance().parseTemplate(where, params);

        Intent intent = new Intent(activity, QueryResultActivity.class);
        // These keys are literals, so the receiving Activity must read these exact names.
        intent.putExtra("url", url);
        intent.putExtra("whereClause", finalWhere);
        intent.putExtra("outFields", outFields);
        intent.putExtra(AppConstants.TITLE_EXTRAS_ID, gpAction.getLabel());

        activity.startActivity(intent);
    }

    /**
     * Shows an image from the action's "url" parameter. The url and title may hold templates that
     * are filled from params.
     */
    public void showShowImageActivity(Activity activity, GPAction gpAction, Map<String, Object> params) {
        String title = gpAction.getParams().getParamValue("title");
        String url = gpAction.getParams().getParamValue("url");
        String autoRefreshTime = gpAction.getParams().getParamValue("autoRefreshTime");
        // Without a "title" parameter the action label is used, and that label is templated too.
        if (title == null || title.isEmpty()) {
            title = gpAction.getLabel();
        }
        // With null params the templates are left unfilled.
        if (params != null) {
            url = Utils.getInstance().parseTemplate(url, params);
            title = Utils.getInstance().parseTemplate(title, params);
        }

        Intent intent = new Intent(activity, ShowImageActivity.class);
        intent.putExtra("imageUrl", url);
        intent.putExtra(AppConstants.TITLE_EXTRAS_ID, title);
        if (autoRefreshTime != null) {
            try {
                // Long.valueOf gives a boxed Long, so the Serializable overload of putExtra is
                // chosen. A non-numeric value is logged and the extra is left out, but the image
                // is still shown.
                intent.putExtra("autoRefreshTime", Long.valueOf(autoRefreshTime));
            } catch (NumberFormatException e) {
                Log.w(ActivityManager.class.getSimpleName(), "Błędna konfiguracja akcji " + gpAction.getId() + ", parametr: " + autoRefreshTime);
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Uruchamia tryb AR.
     *
     * @param activity bieżące Activity
     * @param gpAction akcja uruchamiająca tryb AR
     */
    public void showARActivity(Activity activity, GPAction gpAction) {
        String excludes = gpAction.getParams().getParamValue("excludes");
        String includes = gpAction.getParams().getParamValue("includes");

        Intent intent = new Intent(activity, ARActivity.class);
        // A position is sent only when the caller is MainActivity and it has a position. X and Y
        // go as separate doubles, with no spatial reference.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            Point currentPosition = mainActivity.getCurrentPosition();
            if (currentPosition != null) {
                intent.putExtra("positionX", currentPosition.getX());
                intent.putExtra("positionY", currentPosition.getY());
            }
        }
        // Either value is null when the action lacks that parameter.
        intent.putExtra("excludes", excludes);
        intent.putExtra("includes", includes);
        intent.putExtra(AppConstants.TITLE_EXTRAS_ID, gpAction.getLabel());

        activity.startActivity(intent);
    }

    public void showLoadActivity(Activity activity) {
        Intent intent = new Intent(activity, LoadActivity.class);
        // Finishing the caller keeps it out of the back stack behind LoadActivity.
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Opens the map and can mark resultPoint with a label and detail text.
     */
    public void showMapActivity(Activity activity, Point resultPoint, String showPointLabel, String showPointDetail) {
        Bundle bundle = new Bundle();
        if (resultPoint != null) {
            // The default label is the coordinates joined by a space, e.g. x 21.0 and y 52.2 give
            // "21.0 52.2".
            String defaultShowPointLabel = resultPoint.getX() + " " + resultPoint.getY();
            if (showPointLabel == null || showPointLabel.isEmpty()) {
                showPointLabel = defaultShowPointLabel;
            }

            // Empty detail text is left out rather than sent as an empty string.
            if (showPointDetail != null && !showPointDetail.isEmpty()) {
                bundle.putSerializable(AppConstants.SHOW_POINT_DETAIL, showPointDetail);
            }
            bundle.putSerializable(AppConstants.SHOW_POINT_LABEL, showPointLabel);
            bundle.putSerializable("resultPoint", resultPoint.toJson());
        }

        // With a null resultPoint the bundle stays empty, and label and detail are ignored.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtras(bundle);
        // CLEAR_TOP removes the activities above an existing MainActivity in the task, so the map
        // is not stacked again on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
