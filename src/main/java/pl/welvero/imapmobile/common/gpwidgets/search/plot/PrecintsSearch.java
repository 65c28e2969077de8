/*
 * Runs the second stage of a plot search. It asks the service for the plots ("dzialki") in one
 * commune, using the same gminaid and nrDz keys that PlotSearch stores on each town result. Each
 * returned plot becomes a SearchResult labelled with its precinct. Its objectid and a
 * geometry-service filter value are kept in otherParms. The Context given to the constructor is
 * used only to read the localized "precinct" label.
 */
package pl.welvero.imapmobile.common.gpwidgets.search.plot;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.gpwidgets.search.AbstractSearch;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.GPWidget;

public class PrecintsSearch extends AbstractSearch {

    private static final String SEARCH_KEY_NAME = "search";
    private static final String GMINAID_KEY_NAME = "gminaid";
    private static final String NR_DZ_KEY_NAME = "nrDz";
    private static final String SEARCH_DZIALKI_ID = "dzialki";
    private static final String DZIALKI_KEY_NAME = "dzialki";

    private Context context;

    public PrecintsSearch(GPWidget gpWidget, int spatialReference, Context context) {
        super(gpWidget, spatialReference);
        this.context = context;
    }

    //*************************tworzenie parametrów zapytania*******************************

    @Override
    public Map<String, String> createSearchParams(Map<String, String> callParams) {
        // A missing key yields null, and that null is still put into the request map.
        String gminaId = callParams.get(GMINAID_KEY_NAME);
        String nrDz = callParams.get(NR_DZ_KEY_NAME);

        Map<String, String> params = new HashMap<>();
        params.put(SEARCH_KEY_NAME, SEARCH_DZIALKI_ID);
        params.put(GMINAID_KEY_NAME, gminaId);
        params.put(NR_DZ_KEY_NAME, nrDz);
        params.put("rows", String.valueOf(getItemsLimit()));
        params.put("sort", "naz");
        params.put("start", callParams.get("start"));
        params.put("f", "json");
        return params;
    }

    @Override
    public boolean validate(String searchText) {
        // Any text is accepted.
        return true;
    }

    //****************************parsowanie wyników zapytań****************************

    @Override
    public List<SearchResult> parseResult(String results) {
        // A fresh list is returned, and the inherited results list is left untouched, unlike in
        // PlotSearch.
        List<SearchResult> searchResults = new ArrayList<>();
        if (results != null) {
            try {
                JSONObject jsonObject = new JSONObject(results);
                if (jsonObject.has(DZIALKI_KEY_NAME)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(DZIALKI_KEY_NAME);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject plot = jsonArray.getJSONObject(i);
                        // A plot missing "objectid" or "IDENTYFIKATOR" throws a JSONException that
                        // ends the loop. The plots parsed before it are still returned.
                        searchResults.add(parseSinglePlotResult(plot));
                    }
                }
                setNumFound(jsonObject);
            }
            catch (JSONException e) {
                Log.e(PlotSearch.class.getName(), "Blad parsowania wynikow w wyszukiwaniu dzialek", e);
            }
        }
        return searchResults;
    }

    private SearchResult parseSinglePlotResult(JSONObject plot) throws JSONException{
        SearchResult res = new SearchResult();
        res.setName(getPlotName(plot));
        String objectId = plot.getString("objectid");
        res.getOtherParms().put("objectid", objectId);
        // The value read from the plot's JSON depends on the widget configuration behind
        // getGeometryServiceWhereParamValue.
        String geometryServiceWhere = getFieldLabel(plot, getGeometryServiceWhereParamValue());
        res.getOtherParms().put("geometryServiceWhere", geometryServiceWhere);
        return res;
    }

    // Takes the second to last dot-separated segment of the identifier
    private String getPlotName(JSONObject plot) throws JSONException {
        String identyfikator = plot.getString("IDENTYFIKATOR");
        // For "141201_1.0005.123", precint is "141201_1.0005" and the label number is "0005". With
        // only one dot, as in "a.b", the whole "a" is used. With no dot, substring(0, -1) throws a
        // StringIndexOutOfBoundsException, which the JSONException handler in parseResult does not
        // catch.
        String precint = identyfikator.substring(0, identyfikator.lastIndexOf("."));
        String plotNumber= precint.substring(precint.lastIndexOf(".") + 1);
        return context.getResources().getString(R.string.precinct) + ": " + plotNumber;
    }

    @Override
    public int getDefaultSearchResultIcon() {
        return R.drawable.polygon;
    }

    @Override
    public Map<String, String> createSuggestionSearchParams(String query) {
        return null;
    }

    @Override
    public boolean useSuggestions() {
        return false;
    }

    @Override
    public boolean isUseExtentInSearchAsDefault() {
        return false;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getQueryParamId() {
        return "queryWhere";
    }

    @Override
    public String getUrlParamName() {
        return "url";
    }

    @Override
    public int getValidateErrorMessage() {
        return 0;
    }
}
