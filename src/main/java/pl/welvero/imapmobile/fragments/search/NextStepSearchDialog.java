/*
 * Shows a paged list of further search results for a result chosen earlier, without a search input
 * of its own. The chosen result, title, widget, spatial reference and the list to plot are read
 * from the arguments; a WgSearch built from the widget supplies the URL, the parameters and the
 * parsing. The first page is requested once the activity is created. Each next page reuses the
 * chosen result's parameter map, with the offset set to the number of rows already listed.
 * PaginationView calls back here for clicks, limits, counts and the next-page button.
 */
package pl.welvero.imapmobile.fragments.search;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.common.gpwidgets.search.WgSearch;
import pl.welvero.imapmobile.model.ISearch;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.view.PaginationView;

public class NextStepSearchDialog extends AppCompatDialogFragment implements PaginationView.PaginationListener {

    public static final String SELECTED_RESULT_KEY = "SELECTED_RESULT";

    private ISearch searchImpl;
    private SearchResult selectedResult;
    private int spatialReference;
    private String title;
    private GPWidget gpWidget;
    private View layout;

    private PaginationView paginationView;
    private List<SearchResult> plotSearchResults;

    public NextStepSearchDialog() {
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getDataFromBundle();

        // Must be created before initView, which reads its default result icon.
        searchImpl = new WgSearch(gpWidget, spatialReference);

        initView();
        return createDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first request runs here rather than in onCreateDialog, once paginationView exists.
        executeRequest();

        super.onActivityCreated(savedInstanceState);
    }

    private Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setTitle(title);

        return builder.create();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        layout = getActivity().getLayoutInflater().inflate(R.layout.activity_search, null);
        // no search input
        layout.findViewById(R.id.ibSearchType).setVisibility(View.GONE);
        layout.findViewById(R.id.ibSearchGo).setVisibility(View.GONE);

        // Rows go into the layout's searchContentView, and this dialog receives PaginationView's
        // callbacks.
        paginationView = new PaginationView(getContext(), (ViewGroup) layout.findViewById(R.id.searchContentView), this);
        paginationView.setResultDefaultIcon(searchImpl.getDefaultSearchResultIcon());
    }

    private void getDataFromBundle() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(SELECTED_RESULT_KEY)) {
                selectedResult = (SearchResult) args.getSerializable(SELECTED_RESULT_KEY);
            }
            if (args.containsKey("name")) {
                title = args.getString("name");
            }
            if (args.containsKey("gpWidget")) {
                gpWidget = (GPWidget) args.get("gpWidget");
            }
            if (args.containsKey("spatialReference")) {
                spatialReference = args.getInt("spatialReference");
            }
            if (args.containsKey("plot_search_result")) {
                plotSearchResults = (List<SearchResult>) args.getSerializable("plot_search_result");
            }
        }
    }

    private void executeRequest() {
        if (selectedResult == null) {
            // If the field was not filled, the arguments are read again; an empty SearchResult is
            // the last resort so the request can still be built.
            getDataFromBundle();
            if (selectedResult == null) {
                selectedResult = new SearchResult();
            }
        }

        // The offset equals the rows already in the list: with 20 rows shown, "start" becomes
        // "20". The same map is overwritten on each next-page request.
        selectedResult.getOtherParms().put("start", String.valueOf(paginationView.getLvResults().getCount()));
        // The service filter is copied from the "query" entry, so "where" becomes null if that
        // entry is absent.
        selectedResult.getOtherParms().put("where", selectedResult.getOtherParms().get("query"));

        String url = searchImpl.getSearchUrl(selectedResult.getOtherParms());
        new HttpAsyncRequest<String>(searchImpl.createSearchParams(selectedResult.getOtherParms()), url, "POST") {
            @Override
            public void afterExecute(String result) {
                List<SearchResult> nextParcelsList = searchImpl.parseResult(result);
                // Parsed rows are handed to the pagination view, which refreshes the list with
                // them.
                paginationView.refreshSearchView(nextParcelsList);
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The rows shown so far are saved under "result_list", copied into an ArrayList so they
        // can be stored as serializable.
        outState.putSerializable("result_list", new ArrayList<>(paginationView.getResults()));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClicked(SearchResult item, List<SearchResult> filter, int itemPosition) {
        // The filter and position are not used. The widget receives the item, the full list to
        // plot and the item's name.
        searchImpl.onListItemSelected(getActivity(), item, plotSearchResults, item.getName());
    }

    @Override
    public int getItemsLimit() {
        // Both paging values are taken from searchImpl; PaginationView queries them to control
        // paging.
        return searchImpl.getItemsLimit();
    }

    @Override
    public int getNumFound() {
        return searchImpl.getNumFound();
    }

    @Override
    public void onNextButtonClicked() {
        // The next page goes through the same request path, and its offset grows with the list.
        executeRequest();
    }

}
