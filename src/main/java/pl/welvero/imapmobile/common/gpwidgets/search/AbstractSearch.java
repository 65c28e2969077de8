/*
 * Shared base for search providers configured by a `GPWidget`'s parameters. Label templates, the
 * geometry-service filter and the item limit are read from the parameters on first use and kept on
 * the instance. Templates hold `${name}` placeholders that `getFieldLabel` fills from a JSON
 * result. When the user picks a result that has a geometry, it is sent back to the calling
 * activity, which then finishes. Subclasses give the URL parameter name and the parsing; the hooks
 * for extra geometry lookups and follow-up searches default to off.
 */
package pl.welvero.imapmobile.common.gpwidgets.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.ISearch;
import pl.welvero.imapmobile.model.Parameters;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.GPWidget;

public abstract class AbstractSearch implements ISearch, Serializable {

    private static final long serialVersionUID = 1L;

    private String TAG = this.getClass().getSimpleName();

    private GPWidget gpWidget;
    private int spatialReference;

    private final int DEFAULT_ITEMS_LIMIT = 10;
    /**
     * Zero means not yet read; `getItemsLimit` fills it on first use.
     */
    private int itemsLimit;
    private final String ITEMS_LIMIT_PARAM_ID = "itemsLimit";

    /**
     * Set by a subclass from a response's `numFound` and sent back with the chosen result.
     */
    private int numFound;

    private String mainLabel;
    private String additionalLabel;

    private List<SearchResult> results;

    /**
     * Filled on first use by `getGeometryServiceWhereParamValue`; an empty or missing parameter
     * falls back to the objectid template.
     */
    private String geometryServiceWhere = null;

    public AbstractSearch(GPWidget gpWidget, int spatialReference) {
        setGpWidget(gpWidget);
        setSpatialReference(spatialReference);
        setResults(new ArrayList<SearchResult>());
    }

    @Override
    public int getItemsLimit() {
        // The default of 10 is applied first, so a parameter that cannot be read leaves 10. A
        // configured value of 0 or less is returned as it is but read again on the next call,
        // because the cache test then fails again.
        if (itemsLimit <= 0) {
            itemsLimit = DEFAULT_ITEMS_LIMIT;
            try {
                Parameters params = getGpWidget().getParams();
                if (params.containsParam(ITEMS_LIMIT_PARAM_ID)) {
                    itemsLimit = params.getParam(ITEMS_LIMIT_PARAM_ID).asInt();
                }
            } catch (Exception e) {
                Log.w(TAG, "Brak parametru itemsLimit", e);
            }
        }
        return itemsLimit;
    }

    public String getMainLabelParamValue() {
        // A missing parameter gives null, which is not cached, so the parameters are read again on
        // every call until a value exists.
        if (mainLabel == null) {
            mainLabel = getParamValue("mainLabel");
        }
        return mainLabel;
    }

    /**
     * Returns null when the parameter is absent, so callers can tell "not configured" apart from a
     * configured value.
     */
    private String getParamValue(String paramId) {
        String paramValue = null;
        Parameters params = gpWidget.getParams();
        if (params.containsParam(paramId)) {
            paramValue = params.getParamValue(paramId);
        }
        return paramValue;
    }

    public String getAdditionalLabelParamValue() {
        if (additionalLabel == null) {
            additionalLabel = getParamValue("additionalLabel");
        }
        return additionalLabel;
    }

    public String getGeometryServiceWhereParamValue() {
        if (geometryServiceWhere == null) {
            geometryServiceWhere = getParamValue("geometryServiceWhere");
            if (geometryServiceWhere == null || geometryServiceWhere.isEmpty()) {
                geometryServiceWhere = "objectid=${objectid}";
            }
        }
        return geometryServiceWhere;
    }

    /**
     * Replaces every `${key}` in the template with that key's value from the JSON object, and an
     * absent or "null" value with an empty string. For example, the template "${street} ${no}"
     * with street "Main" and no null gives "Main ". Placeholders with no matching key stay as they
     * are, a null template gives null, and a key that fails to read is logged and skipped.
     */
    public static String getFieldLabel(JSONObject jsonObject, String label) {
        String searchResultLabel = label;
        if (searchResultLabel != null) {
            JSONArray jsonKeys = jsonObject.names();
            for (int i = 0; i < jsonKeys.length(); i++) {
                try {
                    String keyName = jsonKeys.getString(i);
                    String keyValue = jsonObject.getString(keyName);
                    if (keyValue == null || keyValue.contentEquals("null")) {
                        keyValue = "";
                    }
                    searchResultLabel = searchResultLabel.replace(getConfigIdNameNotation(keyName), keyValue);
                } catch (Exception ex) {
                    Log.e(AddressSearch.class.getName(), "Blad wypelniania etykiety wyniku wyszukiwania restowego", ex);
                }
            }
        }
        return searchResultLabel;
    }

    public String getSearchResultMainLabel(JSONObject jsonObject) {
        return getFieldLabel(jsonObject, getMainLabelParamValue());
    }

    public String getSearchResultAdditionalLabel(JSONObject jsonObject) {
        return getFieldLabel(jsonObject, getAdditionalLabelParamValue());
    }

    public static String getConfigIdNameNotation(String configIdName) {
        return "${" + configIdName + "}";
    }

    @Override
    public GPWidget getGpWidget() {
        return gpWidget;
    }

    public void setGpWidget(GPWidget gpWidget) {
        this.gpWidget = gpWidget;
    }

    public int getSpatialReference() {
        return spatialReference;
    }

    public void setSpatialReference(int spatialReference) {
        this.spatialReference = spatialReference;
    }

    @Override
    public int getNumFound() {
        return numFound;
    }

    @Override
    public void setNumFound(int numFound) {
        this.numFound = numFound;
    }

    public List<SearchResult> getResults() {
        return results;
    }

    public void setResults(List<SearchResult> results) {
        this.results = results;
    }

    /**
     * `numFound` is read as a string and parsed, so both 12 and "12" work. A missing key or a
     * value that does not parse leaves the previous count unchanged.
     */
    protected void setNumFound(JSONObject jsonObject) {
        try {
            if (jsonObject.has("numFound")) {
                setNumFound(Integer.parseInt(jsonObject.getString("numFound")));
            }
        } catch (Exception e) {
            Log.w(AddressSearch.class.getName(), "Brak numFound", e);
        }
    }

    /**
     * The extra parameters are not used here; the URL is the widget parameter named by the
     * subclass's `getUrlParamName`.
     */
    @Override
    public String getSearchUrl(Map<String, String> additionalParams) {
        return getGpWidget().getParams().getParamValue(getUrlParamName());
    }

    @Override
    public void onListItemSelected(Activity ctx, SearchResult result, List<SearchResult> allResults, String searchText) {
        // Results without a geometry cannot be shown on the map, so the user only sees a toast and
        // stays on the search screen.
        if (result.getGeometry() != null) {
            showOnMap(ctx, result, allResults, searchText, getNumFound());
        } else {
            showGeometryIsMissingToast(ctx);
        }
    }

    private void showGeometryIsMissingToast(Context ctx) {
        Toast.makeText(ctx, pl.welvero.imapmobile.R.string.noDataToPresent, Toast.LENGTH_SHORT).show();
    }

    /**
     * The chosen result must be `Parcelable` for this cast. The full result list goes to the
     * `Application` object rather than into the intent. Setting `RESULT_OK` and then finishing the
     * activity returns the intent to whichever activity started the search.
     */
    public static void showOnMap(Activity ctx, SearchResult result, List<SearchResult> allResults, String searchText, int numFound) {
        Intent data = new Intent();
        data.putExtra("result", result.getName());
        data.putExtra("selectedResult", (android.os.Parcelable) result);
        ((Application) ctx.getApplication()).setSearchResult(allResults);
        data.putExtra("search_text", searchText);
        data.putExtra("num_found", numFound);

        ctx.setResult(Activity.RESULT_OK, data);
        ctx.finish();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public boolean isRunGetGeometry(SearchResult geometryResult) {
        return false;
    }

    @Override
    public boolean isRunNextSearch(SearchResult geometryResult) {
        return false;
    }

    /**
     * Default no-op, matching the two hooks above that never ask for a geometry lookup.
     */
    @Override
    public void showSelectedItemGeometry(SearchResult geometryResult, Activity ctx, List<SearchResult> allResults) {
    }
}
