/*
 * Lists precincts for a selected search result in a paged view and, when one is picked, fetches
 * its geometry and shows it on the map. The arguments supply the selected result, title, widget
 * configuration, spatial reference and earlier plot results. onCreateDialog reads them, creates a
 * PrecintsSearch and builds the view, and onActivityCreated starts loading results. PaginationView
 * calls back for item clicks, next-page requests and limits, and the limits are passed on to the
 * search object. A geometry lookup queries the widget's geometry service, and the first feature
 * returned is passed to AbstractSearch.showOnMap together with the stored plot results.
 */
package pl.welvero.imapmobile.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.SearchActivity;
import pl.welvero.imapmobile.common.GeometryFactory;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.common.gpwidgets.search.AbstractSearch;
import pl.welvero.imapmobile.common.gpwidgets.search.plot.PlotSearch;
import pl.welvero.imapmobile.common.gpwidgets.search.plot.PrecintsSearch;
import pl.welvero.imapmobile.model.ISearch;
import pl.welvero.imapmobile.model.Parameters;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.view.PaginationView;

public class PrecinctsListDialog extends AppCompatDialogFragment implements PaginationView.PaginationListener {

    public static final String SELECTED_RESULT_KEY = "SELECTED_RESULT";
    private View layout;
    private SearchResult selectedResult;
    private String title;
    private GPWidget gpWidget;
    private int spatialReference;
    private List<SearchResult> plotSearchResults;
    private ISearch searchImpl;
    private PaginationView paginationView;
    private ProgressDialog progressDialog;

    /**
     * The bundle is read first because PrecintsSearch needs gpWidget and spatialReference.
     * searchImpl must exist before initView, which asks it for the default result icon.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getDataFromBundle();
        searchImpl = new PrecintsSearch(gpWidget, spatialReference, this.getContext());
        initView();
        return createDialog();
    }

    /**
     * getPlots uses paginationView, which is created in onCreateDialog, so loading starts here and
     * not earlier.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getPlots();
        super.onActivityCreated(savedInstanceState);
    }

    private Dialog createDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setTitle(title);
        return builder.create();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        layout = layoutInflater.inflate(R.layout.activity_search, null);

        ImageButton ibSearchType = layout.findViewById(R.id.ibSearchType);
        Button ibSearchGo = layout.findViewById(R.id.ibSearchGo);

        ibSearchType.setVisibility(View.GONE);
        ibSearchGo.setVisibility(View.GONE);

        paginationView = new PaginationView(this.getContext(), layout.findViewById(R.id.searchContentView), this);
        paginationView.setResultDefaultIcon(searchImpl.getDefaultSearchResultIcon());
    }


    /**
     * Apart from SELECTED_RESULT_KEY, the keys are literal strings that the caller must match
     * exactly. A missing key leaves its field null, or zero for the spatial reference.
     */
    private void getDataFromBundle() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(SELECTED_RESULT_KEY)) {
                this.selectedResult = arguments.getParcelable(SELECTED_RESULT_KEY);
            }
            if (arguments.containsKey("name")) {
                this.title = arguments.getString("name");
            }
            if (arguments.containsKey("gpWidget")) {
                this.gpWidget = (GPWidget) arguments.get("gpWidget");
            }
            if (arguments.containsKey("spatialReference")) {
                this.spatialReference = arguments.getInt("spatialReference");
            }
            if (arguments.containsKey("plot_search_result")) {
                this.plotSearchResults = (List<SearchResult>) arguments.getSerializable("plot_search_result");
            }
        }
    }

    /**
     * The URL is the widget parameter whose name the search object supplies, and the request body
     * is built by the search object from the selected result's parameter map.
     */
    private void getPlots() {
        String url = gpWidget.getParams().getParamValue(searchImpl.getUrlParamName());

        // The "start" offset is the number of rows already listed, so each call asks for the next
        // page. With 20 rows shown, start becomes "20". The offset is written into the selected
        // result's own map, so it stays there between calls.
        selectedResult.getOtherParms().put("start", String.valueOf(paginationView.getLvResults().getCount()));

        new HttpAsyncRequest<String>(searchImpl.createSearchParams(selectedResult.getOtherParms()), url, "POST") {

            // getPlots shows no progress dialog of its own, so this call only dismisses one left
            // open by a geometry lookup, if there is one.
            @Override
            public void afterExecute(String data) {
                hideProgressDialog();
                List<SearchResult> searchResults = searchImpl.parseResult(data);
                paginationView.refreshSearchView(searchResults);
            }
        };
    }

    /**
     * The where clause comes from the result's "geometryServiceWhere" parameter. The progress
     * dialog shown here stays visible until the response handler hides it.
     */
    private void getSelectedPlotGeometry(SearchResult selectedResult) {
        showProgressDialog();

        Map<String, String> params = createGetGeometryParams(selectedResult.getOtherParms().get("geometryServiceWhere"));

        new HttpAsyncRequest<String>(params, getGeometryServiceUrl(), "POST") {

            @Override
            public void afterExecute(String data) {
                hideProgressDialog();
                SearchResult result = parseResults(data);
                showResultsOnMap(result);
            }
        };
    }

    /**
     * Adds "/query" to the configured service address, adding the slash only if it is missing. For
     * example, "layer/0" becomes "layer/0/query" and "layer/0/" becomes "layer/0/query". Without
     * the geometryService parameter the result is an empty string.
     */
    private String getGeometryServiceUrl() {
        String url = "";
        if (gpWidget.getParams().containsParam("geometryService")) {
            url = gpWidget.getParams().getParamValue("geometryService");
            if (!url.endsWith("/")) {
                url += "/";
            }
            url += "query";
        }
        return url;
    }

    /**
     * The label field names come from the widget parameters mainLabel1 and additionalLabel1. When
     * a parameter is absent the field name is an empty string.
     */
    private String getPlotMainLabelParamValue() {
        Parameters params = gpWidget.getParams();
        if (params.containsParam("mainLabel1")) {
            return params.getParamValue("mainLabel1");
        }
        return "";
    }

    private String getPlotAdditionalLabelParamValue() {
        Parameters params = gpWidget.getParams();
        if (params.containsParam("additionalLabel1")) {
            return params.getParamValue("additionalLabel1");
        }
        return "";
    }

    public String getSearchResultMainLabel(JSONObject result) {
        return AbstractSearch.getFieldLabel(result, getPlotMainLabelParamValue());
    }

    public String getSearchResultAdditionalLabel(JSONObject result) {
        return AbstractSearch.getFieldLabel(result, getPlotAdditionalLabelParamValue());
    }

    /**
     * The results are copied into an ArrayList so they can be stored as a Serializable under
     * "result_list".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("result_list", new ArrayList<>(paginationView.getResults()));
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses the same spatial reference for input and output, so the geometry comes back in the
     * reference the dialog already uses. The query asks for every field and a JSON response.
     */
    private Map<String, String> createGetGeometryParams(String where) {
        Map<String, String> params = new HashMap();
        params.put("where", where);
        params.put("returnGeometry", "true");
        params.put("inSR", String.valueOf(spatialReference));
        params.put("outSR", String.valueOf(spatialReference));
        params.put("outFields", "*");
        params.put("f", "json");
        return params;
    }

    /**
     * Always returns a SearchResult object. It stays empty when data is null, the response has no
     * features, or the JSON fails to parse. Only the first feature is used, and projection stays
     * null when the response has no spatialReference.
     */
    private SearchResult parseResults(String data) {
        SearchResult plotResult = new SearchResult();
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject projection = null;
                if (jsonObject.has("spatialReference")) {
                    projection = jsonObject.getJSONObject("spatialReference");
                }
                if (jsonObject.has("features")) {
                    JSONArray features = jsonObject.getJSONArray("features");
                    if (features != null && features.length() > 0) {
                        JSONObject result = features.getJSONObject(0);

                        if (result.has("attributes")) {
                            JSONObject attributes = result.getJSONObject("attributes");
                            plotResult.setName(getSearchResultMainLabel(attributes));

                            String addInfo = getSearchResultAdditionalLabel(attributes);
                            if (addInfo != null) {
                                plotResult.setSecondName(addInfo);
                            }
                        }

                        plotResult.setGeometry(GeometryFactory.parseGeometry(result, projection));
                    }
                }
            } catch (JSONException e) {
                Log.e("json", e.getMessage());
            }
        }
        return plotResult;
    }

    /**
     * Assumes the host activity is a SearchActivity, because the cast supplies the current search
     * text. The size of the stored plot result list is passed as the count.
     */
    private void showResultsOnMap(SearchResult selectedPlotResult) {
        if (selectedPlotResult != null) {
            String searchedText = ((SearchActivity) getActivity()).getSearchText();
            AbstractSearch.showOnMap(getActivity(), selectedPlotResult, plotSearchResults, searchedText, plotSearchResults.size());
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loadingData));
        progressDialog.show();
    }

    /**
     * Does nothing if no progress dialog was ever created. Any exception from dismiss is logged
     * instead of being passed on.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e(PlotSearch.class.getName(), "Blad ukrywania progressDialog", e);
            }
        }
    }

    /**
     * Only the clicked result matters. The full list and the search type are not used.
     */
    @Override
    public void onItemClicked(SearchResult result, List<SearchResult> results, int searchType) {
        getSelectedPlotGeometry(result);
    }


    @Override
    public int getItemsLimit() {
        return searchImpl.getItemsLimit();
    }

    @Override
    public int getNumFound() {
        return searchImpl.getNumFound();
    }

    /**
     * Reruns getPlots, whose start offset now equals the current row count, so the next page is
     * fetched.
     */
    @Override
    public void onNextButtonClicked() {
        getPlots();
    }
}
