/*
 * Runs the first stage of a plot search. It asks the service for towns matching the query and
 * hands the chosen town to a dialog that lists plots. createSearchParams builds a "miejsc" request
 * and merges in the user's "where" string. While doing so, splitParams records the plot number in
 * the plotNumber field. parseResult then copies that number, together with each town's gminaid,
 * into every town result, so createSearchParams must run before parseResult. onListItemSelected
 * stores the activity and opens PrecinctsListDialog with the chosen result and all current
 * results.
 */
package pl.welvero.imapmobile.common.gpwidgets.search.plot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.gpwidgets.search.AbstractSearch;
import pl.welvero.imapmobile.dialog.PrecinctsListDialog;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.GPWidget;

public class PlotSearch extends AbstractSearch {

    private static final long serialVersionUID = 1L;

    private ProgressDialog progressDialog;

    private static final String SEARCH_KEY_NAME = "search";
    private static final String SEARCH_MIEJSC_ID = "miejsc";
    private static final String GMINAID_KEY_NAME = "gminaid";
    private static final String NR_DZ_KEY_NAME = "nrDz";

    private static final String MIEJSCOWOSCI_ARRAY_JSON_KEY = "miejscowosci";

    /**
     * Written by splitParams and read by parseSingleTownResult. It is null until a "where" string
     * containing nrDz has been split, and it keeps its value between searches.
     */
    private String plotNumber;

    private Activity activity;

    public PlotSearch(GPWidget gpWidget, int spatialReference) {
        super(gpWidget, spatialReference);
    }

    //*************************tworzenie parametrów zapytania**********************

    @Override
    public Map<String, String> createSearchParams(Map<String, String> callParams) {
        Map<String, String> params = new HashMap<>();
        params.put(SEARCH_KEY_NAME, SEARCH_MIEJSC_ID);
        params.put("rows", String.valueOf(getItemsLimit()));
        params.put("sort", "naz");
        params.put("start", callParams.get("start"));
        params.put("f", "json");
        // The empty default is added before putAll, so a gminaid in the "where" string overrides
        // it.
        params.put("gminaid","");

        // callParams must contain "where", because splitParams calls split on it directly. Keys
        // from the "where" string replace the fixed ones above.
        params.putAll(splitParams(callParams.get("where")));
        return params;
    }

    private HashMap<String, String> splitParams(String where) {
        HashMap<String, String> params = new HashMap<>();
        // For "nrDz=12/3&foo=bar" the map becomes {nrDz=12/3, foo=bar} and plotNumber is "12/3". A
        // token without "=", such as "abc", maps to itself. For "a=b=c" only "b" is kept.
        String[] whereParams = where.split("&");
        for(String param : whereParams) {
            String[] paramValues = param.split("=");
            if(paramValues.length >= 2) {
                params.put(paramValues[0], paramValues[1]);
            }
            else {
                // "nrDz=" splits to just ["nrDz"] because trailing empty strings are dropped. The
                // map then holds nrDz=nrDz, while plotNumber below becomes "".
                params.put(paramValues[0], paramValues[0]);
            }
            if (paramValues[0].contentEquals(NR_DZ_KEY_NAME)) {
                plotNumber = paramValues.length >= 2 ? paramValues[1] : "";
            }
        }
        return params;
    }


    @Override
    public boolean validate(String searchText) {
        // At least two space-separated words are needed, and one of them must start and end with a
        // digit. "Krakow 12/3" passes, "12/3" alone fails, and "Krakow 12a" fails because the
        // token ends with a letter.
        String[] splitText = searchText.split(" ");
        if (splitText.length >= 2) {
            for(String split : splitText) {
                if (split.matches("\\d+([^ ]*\\d)*")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<SearchResult> parseResult(String results) {
        // The inherited results list is cleared and refilled, so each response replaces the
        // previous one, and the same list object is returned.
        this.getResults().clear();

        if (results != null) {
            try {
                JSONObject jsonObject = new JSONObject(results);
                if (jsonObject.has(MIEJSCOWOSCI_ARRAY_JSON_KEY)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(MIEJSCOWOSCI_ARRAY_JSON_KEY);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        parseSingleTownResult(obj);
                    }
                }
                // The found count is set even when the response has no town array.
                setNumFound(jsonObject);
            }
            catch (JSONException e) {
                Log.e(PlotSearch.class.getName(), "Blad parsowania wynikow w wyszukiwaniu dzialek", e);
            }
        }
        return getResults();
    }

    private void parseSingleTownResult(JSONObject townResult) throws JSONException {
        SearchResult res = new SearchResult();
        res.setName(getSearchResultMainLabel(townResult));
        res.setSecondName(getSearchResultAdditionalLabel(townResult));
        // A town without "gminaid" throws here and stops the loop. Towns added before it stay in
        // the results.
        res.getOtherParms().put("gminaid", townResult.getString("gminaid"));
        res.getOtherParms().put("nrDz", plotNumber);
        getResults().add(res);
    }

    @Override
    public void onListItemSelected(Activity activity, SearchResult result, List<SearchResult> results, String currentSearchQuery) {
        this.activity = activity;
        // The dialog is dismissed again inside getPlots in the same call, because no request is
        // made before the plot list opens.
        showProgressDialog();
        getPlots(result);
    }

    private void getPlots(SearchResult result) {
        hideProgressDialog();
        showPrecinctsListDialog(result);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.search));
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            }
            catch (Exception e) {
                Log.e(PlotSearch.class.getName(), "Blad ukrywania progressDialog", e);
            }
        }
    }

    @Override
    public int getDefaultSearchResultIcon() {
        return R.drawable.polygon;
    }

    private void showPrecinctsListDialog(SearchResult result) {
        Bundle arguments = createSearchResultDialogArguments(result);

        PrecinctsListDialog precinctsListDialog = new PrecinctsListDialog();
        precinctsListDialog.setArguments(arguments);
        // The activity passed to onListItemSelected must be a FragmentActivity, or this cast
        // throws.
        precinctsListDialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "PLOT_LIST");
    }

    private Bundle createSearchResultDialogArguments(SearchResult result) {
        Bundle arguments = new Bundle();
        arguments.putInt("spatialReference", getSpatialReference());
        arguments.putString("name", result.getName());
        arguments.putSerializable("gpWidget", getGpWidget());
        // A new ArrayList snapshot of all town results goes in the Bundle, and the chosen result
        // is stored separately as a Parcelable.
        arguments.putSerializable("plot_search_result", new ArrayList<>(getResults()));
        arguments.putParcelable("SELECTED_RESULT", result);
        return arguments;
    }

    @Override
    public boolean isRunGetGeometry(SearchResult searchResult) {
        return false;
    }

    @Override
    public int getValidateErrorMessage() {
        return R.string.plotSearchInvalidText;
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
    public boolean isRunNextSearch(SearchResult searchResult) {
        return false;
    }

    @Override
    public String getId() {
        return "wgDzialkiSearchHtml";
    }

    @Override
    public String getQueryParamId() {
        return "queryWhere";
    }

    @Override
    public String getUrlParamName() {
        return "url";
    }
}
