/*
 * Builds a search form from the selected GPWidget's query modules, sends the query over HTTP
 * through an ISearch implementation made by SearchFactory, and shows the parsed results page by
 * page in a PaginationView. onCreate reads the intent extras, creates searchImpl and the filter
 * views, and restores the result list and hit count held by the Application. A search runs through
 * doSearch, getSearchParams, executeRequest and processSearchResult in that order. The shared
 * flags firstSearch, nextPageOfResults and useExtentInSearch decide whether the map extent limits
 * the query and whether the list is cleared or added to. An empty first search is sent once more
 * without the extent.
 */
package pl.welvero.imapmobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.FormViewFactory;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.SharedPreferencesOperations;
import pl.welvero.imapmobile.common.gpwidgets.search.SearchFactory;
import pl.welvero.imapmobile.common.identify.IdentifyUtils;
import pl.welvero.imapmobile.dialog.ProgressDialogFragment;
import pl.welvero.imapmobile.dialog.SearchTypeDialog;
import pl.welvero.imapmobile.model.ISearch;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.model.data.querymodules.QueryCheckbox;
import pl.welvero.imapmobile.model.data.querymodules.QueryModule;
import pl.welvero.imapmobile.model.data.querymodules.QueryTextbox;
import pl.welvero.imapmobile.view.PaginationView;
import pl.welvero.imapmobile.view.querymodule.IQueryModuleView;
import pl.welvero.imapmobile.view.querymodule.QueryCheckBoxView;
import pl.welvero.imapmobile.view.querymodule.QueryModuleView;
import pl.welvero.imapmobile.view.querymodule.QueryTextBoxView;

public class SearchActivity extends GPActivity implements View.OnClickListener, TextView.OnEditorActionListener, PaginationView.PaginationListener {

    @BindView(R.id.ibSearchGo)
    Button btnSearch;
    @BindView(R.id.btnShowAllResults)
    Button btnShowAllResults;
    @BindView(R.id.llWidgets)
    LinearLayout llFilterViews;
    @BindView(R.id.ibSearchType)
    ImageButton ibSearchType;

    /**
     * Becomes false once a search is repeated without the extent or all results are requested;
     * only while it is true can the widget's default extent setting apply.
     */
    private boolean firstSearch = true;
    /**
     * True while a further page is fetched, so the rows already shown are kept instead of cleared.
     */
    private boolean nextPageOfResults = false;
    private ISearch searchImpl;
    private int spatialReference;
    /**
     * Set from the "extent" checkbox each time the where clause is built, and cleared by
     * showAllResults.
     */
    private boolean useExtentInSearch;
    /**
     * Map extent passed in the extras; only its envelope is sent as the search geometry.
     */
    private Polygon extent;
    /**
     * Map scale from the extras, compared with the configured extentScale limit.
     */
    private double scale;
    /**
     * Starting text for the text box filter; emptied when the search type changes.
     */
    private String searchText = "";
    private ProgressDialogFragment progressDialog;
    /**
     * Log tag taken from the runtime class's simple name.
     */
    String TAG = getClass().getSimpleName();
    private PaginationView paginationView;

    public String getIconId() {
        return null;
    }

    /**
     * The order of calls matters. paginationView must exist before initSearchType reloads it.
     * spatialReference and searchText must be read before SearchFactory and the text box use them.
     * searchImpl must exist before setNumFoundFromExtras stores the count on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        initPaginationView();

        initDataFromExtras();
        GPWidget gpWidget = getSearchGPWidget(this);
        initSearchType(gpWidget);
        this.setResultListFromExtras();
        this.setNumFoundFromExtras();
        initListeners();
        paginationView.updateBtnNextResults();
        // A hit count was handed over but no rows were cached, so the results are fetched again.
        if (isRunNewSearchOnShow()) {
            doNewSearch();
        }
        showKeyboard();
    }

    /**
     * True when a count is known but the list is empty, e.g. numFound 12 with no rows loaded.
     */
    private boolean isRunNewSearchOnShow() {
        return getNumFound() > 0 && paginationView.getResults().size() == 0;
    }

    private void initPaginationView() {
        paginationView = new PaginationView(this, (ViewGroup) findViewById(R.id.searchContentView), this);
    }

    private void showKeyboard() {
        // The keyboard opens only when there are no results to look at.
        if (paginationView.isResultsEmpty())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a token from a view in this window, and the filter
        // container supplies it.
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(llFilterViews.getWindowToken(), 0);
    }

    /**
     * Reads the saved search type key, which defaults to "wgQuery". Falls back to the config's
     * default search widget when no widget has that key.
     */
    public static GPWidget getSearchGPWidget(Context context) {
        SharedPreferencesOperations sp = new SharedPreferencesOperations(context);
        String searchKey = sp.getValueFromSharedPreferences("pl.welvero.imap.search_type", "wgQuery");
        GPWidget result = Config.getInstance().getGPWidget(searchKey);
        if (result == null) {
            result = Config.getInstance().getDefaultSearchGpWidget();
        }
        return result;
    }

    /**
     * Returns the label of the widget's first text box module, or the generic search string when
     * it has none.
     */
    public static String getSearchTextLabel(Context context) {
        GPWidget gpWidget = getSearchGPWidget(context);
        for (QueryModule queryModule : gpWidget.getQueryModules()) {
            if (queryModule instanceof QueryTextbox) {
                return queryModule.getLabel();
            }
        }
        return context.getString(R.string.search);
    }


    private void initDataFromExtras() {
        setSpatialReferenceFromExtras();
        setExtentFromExtras();
        setScaleFromExtras();
        setSearchTextFromExtras();
    }

    private void setResultListFromExtras() {
        paginationView.refreshSearchView(application().getListResult());
    }

    private void setSpatialReferenceFromExtras() {
        if (this.getIntent().getExtras() != null && getIntent().getExtras().containsKey("spatialReference")) {
            spatialReference = getIntent().getExtras().getInt("spatialReference");
        } else {
            // Without the extra, 2180 is used; the same value later sets the spatial reference of
            // the sent extent geometry.
            spatialReference = 2180;
        }
    }

    private void setExtentFromExtras() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extent")) {
            // The extra may be stored as any type. String.valueOf turns it into the JSON text that
            // Polygon.fromJson parses, and the parsed geometry must be a polygon for the cast to
            // succeed.
            String stringExtent = String.valueOf(getIntent().getExtras().get("extent"));
            extent = (Polygon) Polygon.fromJson(stringExtent);
        }
    }

    private void setSearchTextFromExtras() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("search_text")) {
            searchText = getIntent().getExtras().getString("search_text");
        }
    }

    private void setNumFoundFromExtras() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("num_found")) {
            int numFound = getIntent().getExtras().getInt("num_found");
            // Stored on searchImpl, so initSearchType must have run first.
            searchImpl.setNumFound(numFound);
        }
    }

    private void setScaleFromExtras() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("scale")) {
            scale = getIntent().getExtras().getDouble("scale");
        }
    }

    public void initListeners() {
        btnSearch.setOnClickListener(this);
        ibSearchType.setOnClickListener(this);
        btnShowAllResults.setOnClickListener(this);
    }

    private void showSearchTypeDialog() {
        SearchTypeDialog searchDialog = new SearchTypeDialog();
        searchDialog.show(getFragmentManager(), "SEARCH_TYPE");
    }

    /**
     * Checks every filter and, for a page other than a next one, clears the list. It then shows
     * the progress dialog and sends the request. Invalid input only shows a toast.
     */
    public void doSearch() {
        if (validate()) {
            checkIfNextResultsAndClear();
            hideKeyboard();
            getProgressDialog().show(getFragmentManager());
            executeRequest(getSearchParams());
        } else {
            showToastEmptyFields();
        }
    }

    public void showToastEmptyFields() {
        Toast.makeText(this, R.string.emptyFields, Toast.LENGTH_SHORT).show();
    }

    public void doNewSearch() {
        // Resets paging and extent state, so the query starts at offset 0 and may use the widget's
        // default extent.
        nextPageOfResults = false;
        firstSearch = true;
        paginationView.clear();
        doSearch();
    }

    /**
     * Widget params may hold the placeholder ${value}, which is replaced by the text box value:
     * "name like '%${value}%'" with text "abc" becomes "name like '%abc%'".
     */
    private Map<String, String> getSearchParams() {
        // getExtraParams builds the where clause first, which updates useExtentInSearch from the
        // checkbox before validateExtentInSearch reads it below.
        Map<String, String> params = getSearchImpl().createSearchParams(getExtraParams());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value.contains("${value}")) {
                // Only values of existing keys are replaced, so the map's key set stays the same
                // during the loop.
                params.put(key, value.replace("${value}", getSearchText()));
            }
        }
        if (validateExtentInSearch()) {
            params = addExtentToSearchParams(params);
        }
        return params;
    }

    /**
     * The extent applies when the scale is within the limit and either the checkbox is on or this
     * is the first attempt and the widget uses the extent by default. After an empty first result
     * firstSearch is false, so the retry drops the extent unless the checkbox is on.
     */
    private boolean validateExtentInSearch() {
        return validateScaleInExtentSearch() && (this.useExtentInSearch || (firstSearch && searchImpl.isUseExtentInSearchAsDefault()));
    }

    private boolean validateScaleInExtentSearch() {
        float maxScale = getMaxScaleAllowingExtentSearch();
        // A limit of 0 means none was configured or it could not be read, so any scale passes.
        // Otherwise a limit of 5000 with scale 10000 leaves the extent out.
        if (maxScale == 0) {
            Log.w(TAG, "`extentScale` is not defined in config file. This param is ignored");
            return true;
        } else {
            return scale <= maxScale;
        }
    }

    /**
     * Takes the widget's extentScale param. If that is empty or zero, it takes the extentScale of
     * the last query module of type "extent". Any exception leaves the result at 0.
     */
    private float getMaxScaleAllowingExtentSearch() {
        float maxScale = 0.0f;
        try {
            GPWidget gpWidget = searchImpl.getGpWidget();
            String scaleStr = gpWidget.getParams().getParamValue("extentScale");
            if (!scaleStr.isEmpty()) {
                maxScale = Float.parseFloat(scaleStr);
            }
            if (maxScale == 0) {
                for (QueryModule qm : gpWidget.getQueryModules()) {
                    if (qm.getType().equals("extent")) {
                        maxScale = qm.getExtentScale();
                    }
                }
            }
        } catch (Exception ex) {

        }
        return maxScale;
    }

    private Map<String, String> getExtraParams() {
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("where", getWhere());
        try {
            // start is the number of rows already listed, so a next page continues after them and
            // a cleared list starts at 0. If the count can't be read, the key is left out.
            extraParams.put("start", String.valueOf(paginationView.getLvResults().getCount()));
        } catch (Exception ex) {

        }
        return extraParams;
    }

    private String getSearchUrl() {
        return searchImpl.getSearchUrl(getSearchParamsValues());
    }

    /**
     * Maps each filter view's name to its current value; every child of the container must
     * implement IQueryModuleView.
     */
    public Map<String, String> getSearchParamsValues() {
        Map<String, String> searchParams = new HashMap<>();
        for (int i = 0; i < llFilterViews.getChildCount(); i++) {
            IQueryModuleView widget = (IQueryModuleView) llFilterViews.getChildAt(i);
            searchParams.put(widget.getName(), widget.getValue());
        }

        return searchParams;
    }

    private void executeRequest(Map<String, String> params) {
        Map<String, String> properties = new HashMap<>();
        properties.put("User-Agent", "arcgis.android");
        // The URL comes from the current filter values and the body params from getSearchParams,
        // and a fixed User-Agent header is added. afterExecute hands the response text to
        // processRequestResult.
        new HttpAsyncRequest<String>(params, getSearchUrl(), null, searchImpl.getRequestMethod(), properties) {
            @Override
            public void afterExecute(String result) {
                processRequestResult(result);
            }
        };
    }

    private void processRequestResult(String searchResult) {
        // A null response only hides the dialog. For a new search the list was already cleared in
        // doSearch, so it stays empty.
        if (isSearchResultValid(searchResult)) {
            processSearchResult(searchResult);
        } else {
            hideProgressDialog();
        }
    }

    private void processSearchResult(String searchResult) {
        List<SearchResult> result = searchImpl.parseResult(searchResult);

        // The retry keeps the progress dialog visible and happens at most once, because
        // firstSearch is now false.
        if (isRepeatSearchWithoutExtent(result)) {
            firstSearch = false;
            executeRequest(getSearchParams());
        } else {
            updateSearchResults(result);
        }
    }

    /**
     * True only for an empty result of a first attempt that is not a next page.
     */
    public boolean isRepeatSearchWithoutExtent(List<SearchResult> searchResult) {
        return firstSearch && !nextPageOfResults && searchResult.isEmpty();
    }

    private void clearSearchResultsAdapter() {
        paginationView.clear();
    }

    private void checkIfNextResultsAndClear() {
        if (!nextPageOfResults) {
            clearSearchResultsAdapter();
        }
    }

    private void updateSearchResults(List<SearchResult> result) {
        // Clears again unless paging, so a next page is added after the existing rows.
        checkIfNextResultsAndClear();
        paginationView.refreshSearchView(result);
        updateBtnShowAllResults();
        hideProgressDialog();
    }

    /**
     * The show-all button is visible only while the current state would still limit the query to
     * the extent.
     */
    private void updateBtnShowAllResults() {
        int visibility = View.GONE;
        if (validateExtentInSearch()) {
            visibility = View.VISIBLE;
        }
        btnShowAllResults.setVisibility(visibility);
    }

    public ISearch getSearchImpl() {
        return searchImpl;
    }

    /**
     * Empties the text and the list, then rebuilds searchImpl and the filter views for the new
     * widget. It then calls afterViewCreated on the new views, since onPostCreate did this only
     * for the first set.
     */
    public void changeSearchType(GPWidget gpWidget) {
        searchText = "";
        clearSearchResultsAdapter();
        initSearchType(gpWidget);
        initFilterViewData();
        paginationView.updateBtnNextResults();
    }

    private void initSearchType(GPWidget gpWidget) {
        // SearchFactory needs spatialReference, so the extras must be read before this.
        searchImpl = SearchFactory.create(gpWidget, spatialReference);
        paginationView.reloadResultsList();
        setTitle(gpWidget.getLabel());
        paginationView.setResultDefaultIcon(searchImpl.getDefaultSearchResultIcon());
        createFilterViews();
    }

    private void createFilterViews() {
        llFilterViews.removeAllViews();
        List<QueryModule> queryModules = searchImpl.getGpWidget().getQueryModules();

        for (QueryModule queryModule : queryModules) {
            QueryModuleView queryModuleView = FormViewFactory.createQueryModuleView(this, queryModule, searchImpl.getQueryParamId());
            addQueryModuleViewToContainer(queryModuleView);
            // The text box gets the carried-over search text and the focus.
            if (queryModuleView instanceof QueryTextBoxView) {
                queryModuleView.setValue(searchText);
                queryModuleView.requestFocus();
            }
        }
    }

    private void addQueryModuleViewToContainer(QueryModuleView queryModuleView) {
        if (queryModuleView != null) {
            llFilterViews.addView(queryModuleView);
        }
    }

    /**
     * An empty clause becomes "1=1", which matches every row. trim drops the trailing space left
     * by getQueryModuleViewWhereValue.
     */
    public String getWhere() {
        String where = getWhereParamValueFromQueryModuleViews();
        if (!validateWhere(where)) {
            where = "1=1";
        }
        return where.trim();
    }

    public String getWhereParamValueFromQueryModuleViews() {
        String where = "";
        for (int i = 0; i < llFilterViews.getChildCount(); i++) {
            QueryModuleView childView = (QueryModuleView) llFilterViews.getChildAt(i);
            // Checkboxes add nothing to the clause; this call is made for its effect of setting
            // useExtentInSearch.
            if (childView instanceof QueryCheckBoxView) {
                getQueryCheckBoxViewValue(childView);
            } else {
                where = getQueryModuleViewWhereValue(childView, where);
            }
        }
        return where;
    }

    public boolean validateWhere(String where) {
        return where != null && !where.isEmpty();
    }

    /**
     * Only a checkbox of type "extent" updates the flag; for any other checkbox the current flag
     * is returned unchanged.
     */
    public String getQueryCheckBoxViewValue(QueryModuleView queryModuleView) {
        QueryCheckbox queryCheckbox = (QueryCheckbox) queryModuleView.getQueryModuleData();
        if (queryCheckbox.getType().contentEquals("extent")) {
            useExtentInSearch = Boolean.parseBoolean(queryModuleView.getValue());
        }
        return String.valueOf(useExtentInSearch);
    }

    /**
     * Joins non-empty fragments with the view's operator. "A=1 " followed by a fragment "B=2" with
     * operator "AND" gives "A=1 AND B=2 ".
     */
    public String getQueryModuleViewWhereValue(QueryModuleView queryModuleView, String where) {
        String filledSearchQueryWhere = queryModuleView.getFilledSearchQueryWhere();
        if (!filledSearchQueryWhere.isEmpty()) {
            if (where != null && !where.isEmpty()) {
                where += queryModuleView.getModuleOperator() + " ";
            }

            where += filledSearchQueryWhere + " ";
        }
        return where;
    }


    private Map<String, String> addExtentToSearchParams(Map<String, String> params) {
        if (extent != null) {
            try {
                // Only the bounding envelope is sent, in the activity's spatial reference. A
                // failure is logged and the params go out without geometry.
                Envelope envelope = extent.getExtent();
                params.put("geometry", IdentifyUtils.getInstance().geometryAsJSONString(envelope,
                        SpatialReference.create(spatialReference)));
                params.put("geometryType", "esriGeometryEnvelope");
            } catch (Exception e) {
                Log.w(SearchActivity.class.getName(), "Problem z generowaniem extentu w wyszukiwaniu", e);
            }
        }
        return params;
    }

    private ProgressDialogFragment getProgressDialog() {
        // One dialog instance is created on first use and reused for every search.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        return progressDialog;
    }

    private void hideProgressDialog() {
        // Failures while dismissing are logged and not rethrown.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        } catch (Exception ex) {
            Log.e(SearchActivity.class.getName(), "Blad ukrywania progressDialog", ex);

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibSearchGo) {
            this.doNewSearch();
        } else if (id == R.id.btnNextResults) {
            this.onNextButtonClicked();
        } else if (id == R.id.ibSearchType) {
            showSearchTypeDialog();
        } else if (id == R.id.btnShowAllResults) {
            showAllResults();
        }
    }

    /**
     * Hides the button, resets the flags and searches again. Because nextPageOfResults is false,
     * doSearch clears the list first. The extent is still used if the extent checkbox is checked,
     * since building the where clause reloads useExtentInSearch.
     */
    public void showAllResults() {
        btnShowAllResults.setVisibility(View.GONE);
        this.useExtentInSearch = false;
        firstSearch = false;
        nextPageOfResults = false;
        doSearch();
    }

    /**
     * Returns the first text box value, or "" when the form has no text box.
     */
    public String getSearchText() {
        for (int i = 0; i < llFilterViews.getChildCount(); i++) {
            IQueryModuleView widget = (IQueryModuleView) llFilterViews.getChildAt(i);
            if (widget instanceof QueryTextBoxView) {
                return widget.getValue();
            }
        }
        return "";
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //handle software keyboard `search` button press
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doNewSearch();
        }
        // Returning false leaves the event to the editor's default handling.
        return false;
    }

    /**
     * Short-circuits: once a view fails, validate is not called on the views after it.
     */
    public boolean validate() {
        int childCount = llFilterViews.getChildCount();
        boolean isValid = true;
        for (int i = 0; i < childCount; i++) {
            IQueryModuleView widget = (IQueryModuleView) llFilterViews.getChildAt(i);
            isValid = isValid && widget.validate();
        }
        return isValid;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The views exist in the layout by now, so each gets afterViewCreated once.
        initFilterViewData();
    }

    private void initFilterViewData() {
        for (int i = 0; i < llFilterViews.getChildCount(); i++) {
            IQueryModuleView widget = (IQueryModuleView) llFilterViews.getChildAt(i);
            widget.afterViewCreated();
        }
    }

    @Override
    public void onItemClicked(SearchResult result, List<SearchResult> items, int position) {
        // A null result starts a fresh search. Otherwise searchImpl handles the pick, given the
        // whole list and the current text.
        if (result != null)
            searchImpl.onListItemSelected(this, result, items, getSearchText());
        else
            doNewSearch();
    }

    @Override
    public int getItemsLimit() {
        return searchImpl.getItemsLimit();
    }

    @Override
    public int getNumFound() {
        return searchImpl.getNumFound();
    }

    @Override
    public void onNextButtonClicked() {
        // Keeps the current rows and asks for the next page, starting at an offset equal to their
        // count.
        nextPageOfResults = true;
        doSearch();
    }

    private Application application() {
        return (Application) this.getApplication();
    }

    private boolean isSearchResultValid(String response) {
        // Only null counts as a failure; any other text, including an empty one, goes to the
        // parser.
        return response != null;
    }
}
