/*
 * Address search over a search service that returns JSON in the form
 * `{"response":{"numFound":…,"docs":[…]}}`. `createSearchParams` builds the request from the
 * widget's parameters and the caller's paging and filter values. `parseResult` turns each document
 * into a `SearchResult`, named by filling the main-label template from the document's fields.
 * `parseSuggestions` reads autocomplete strings from a `"suggestions"` array. Both parsers return
 * what they have parsed so far when the JSON is malformed.
 */
package pl.welvero.imapmobile.common.gpwidgets.search;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.GeometryFactory;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.GPWidget;

public class AddressSearch extends AbstractSearch {
    private static final long serialVersionUID = 1L;

    /**
     * Sort value sent when the widget has no `sortFieldType` parameter.
     */
    private static final String SORT_FIELD_DEFAULT_TYPE = "tr";

    private String TAG = this.getClass().getSimpleName();

    public AddressSearch(GPWidget gpWidget, int spatialReference) {
        super(gpWidget, spatialReference);
        setGpWidget(gpWidget);
    }

    @Override
    public Map<String, String> createSearchParams(Map<String, String> additionalParams) {
        // A missing "start" in the caller's map is stored as null rather than dropped.
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(getItemsLimit()));
        params.put("sort", getSortFieldType());
        params.put("spatialReference", String.valueOf(getSpatialReference()));
        params.put("start", additionalParams.get("start"));
        params.put("where", getWhereParamValue(additionalParams));
        return params;
    }

    /**
     * Removes every occurrence of "where=", so "where=city='X'" becomes "city='X'". A missing
     * "where" entry throws inside the try, is logged, and gives an empty filter.
     */
    private String getWhereParamValue(Map<String, String> additionalParams) {
        String where = "";
        try {
            where = additionalParams.get("where").replace("where=", "");
        } catch (Exception e) {
            Log.e(TAG, "Problem z parsowaniem parametru whre", e);
        }
        return where;
    }

    private String getSortFieldType() {
        String sortFieldType = SORT_FIELD_DEFAULT_TYPE;
        try {
            if (getGpWidget().getParams().containsParam("sortFieldType")) {
                sortFieldType = getGpWidget().getParams().getParamValue("sortFieldType");
            }
        } catch (Exception e) {
            Log.w(TAG, "Brak parametru sortFieldType", e);
        }
        return sortFieldType;
    }

    @Override
    public Map<String, String> createSuggestionSearchParams(String searchText) {
        Map<String, String> params = new HashMap<>();

        params.put("aspostfix", "");
        params.put("asprefix", "");
        params.put("asvalue", searchText);
        params.put("autosuggest", "true");
        return params;
    }

    @Override
    public List<SearchResult> parseResult(String response) {
        List<SearchResult> resultsList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A response with no top-level "response" object gives an empty list and leaves
            // `numFound` unchanged.
            if (jsonObject.has("response")) {
                jsonObject = jsonObject.getJSONObject("response");
                setNumFound(jsonObject);
                JSONArray docs = jsonObject.getJSONArray("docs");
                for (int i = 0; i < docs.length(); i++) {
                    JSONObject address = docs.getJSONObject(i);
                    SearchResult result = parseSingleResult(address);
                    // Documents whose main label is null or empty are dropped. This covers a
                    // widget with no `mainLabel` parameter, which drops every document.
                    if (result.getName() != null && !result.getName().isEmpty()) {
                        resultsList.add(result);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Blad parsowania wynikow wyszukiwania adresow", e);
        }
        return resultsList;
    }

    /**
     * The main label is filled from the document's top-level fields, but the second label from
     * `json.attributes`. Geometry is parsed only when the document has a "json" object; otherwise
     * the result has none and cannot be shown on the map.
     */
    private SearchResult parseSingleResult(JSONObject address) throws JSONException {
        SearchResult result = new SearchResult();
        result.setName(getSearchResultMainLabel(address));
        if (address.has("json")) {
            JSONObject addressJson = address.getJSONObject("json");
            if (addressJson.has("attributes")) {
                JSONObject attributes = addressJson.getJSONObject("attributes");
                String secondName = getSearchResultAdditionalLabel(attributes);
                if (secondName != null) {
                    result.setSecondName(secondName);
                }
            }
            result.setGeometry(GeometryFactory.parseGeometry(addressJson, getSpatialReference()));
        }
        return result;
    }

    public List<SearchResult> parseSuggestions(String response) {
        List<SearchResult> items = new ArrayList<>();

        // A null response gives an empty list; a malformed one gives the suggestions read before
        // the error.
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray suggestions = json.getJSONArray("suggestions");
                for (int i = 0; i < suggestions.length(); i++) {
                    SearchResult s = new SearchResult(suggestions.getString(i));
                    items.add(s);
                }

            } catch (JSONException e) {
                Log.e("request", e.getMessage());
            }
        }
        return items;
    }

    @Override
    public int getDefaultSearchResultIcon() {
        return R.drawable.point;
    }

    @Override
    public String getId() {
        return "wgQuery";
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
        return R.string.emptyFields;
    }

    @Override
    public boolean isRunGetGeometry(SearchResult geometryResult) {
        return false;
    }

    @Override
    public boolean isRunNextSearch(SearchResult geometryResult) {
        return false;
    }

    @Override
    public boolean isUseExtentInSearchAsDefault() {
        return true;
    }

    @Override
    public boolean useSuggestions() {
        return true;
    }

    @Override
    public boolean validate(String query) {
        return true;
    }

}
