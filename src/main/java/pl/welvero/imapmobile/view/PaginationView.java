/*
 * Shows search results in a list with a button that requests the next page, and forwards item and
 * button clicks to a PaginationListener. The listener also reports the total number found and the
 * page size, which decide whether the button shows and what its label says. refreshSearchView
 * appends a page to the results list that backs the adapter and then recomputes the button.
 */
package pl.welvero.imapmobile.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.view.adapter.ResultsAdapter;

public class PaginationView implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Backing list handed to ResultsAdapter; refreshSearchView appends to it directly and relies
     * on notifyDataSetChanged to show the new rows.
     */
    private List<SearchResult> results = new ArrayList<>();
    private ListView lvResults;
    private ResultsAdapter resultsAdapter;
    private Context context;
    private Button btnNextResults;
    private PaginationListener listener;

    /**
     * getNumFound is the total number of matches and getItemsLimit the page size, as used by the
     * button logic below.
     */
    public interface PaginationListener {
        void onNextButtonClicked();
        void onItemClicked(SearchResult searchResult, List<SearchResult> allResults, int pos);
        int getNumFound();
        int getItemsLimit();
    }

    public PaginationView(Context context, ViewGroup view, PaginationListener listener) {
        this.lvResults = view.findViewById(R.id.lvSearchResult);
        this.btnNextResults = view.findViewById(R.id.btnNextResults);

        this.context = context;
        this.listener = listener;
        initListeners();
        initResultsAdapter();
    }

    private void initResultsAdapter() {
        resultsAdapter = new ResultsAdapter(context, R.layout.row_result, results);
        lvResults.setAdapter(resultsAdapter);
    }

    private void initListeners() {
        btnNextResults.setOnClickListener(this);
        lvResults.setOnItemClickListener(this);
    }

    /**
     * Appends rather than replaces, so clear() must be called before showing a new search.
     */
    public void refreshSearchView(List<SearchResult> searchResults) {
        this.results.addAll(searchResults);
        refreshListView();
    }

    /**
     * Empties the adapter and recomputes the button, which becomes visible whenever the listener
     * reports any matches.
     */
    public void reloadResultsList() {
        resultsAdapter.clear();
        refreshListView();
    }

    private void refreshListView() {
        resultsAdapter.notifyDataSetChanged();
        updateBtnNextResults();
    }

    public void setResultDefaultIcon(int iconResId) {
        resultsAdapter.setDefaultIcon(iconResId);
    }

    /**
     * Empties both the list and the adapter; the next button is not recomputed here.
     */
    public void clear() {
        if (this.results != null && this.resultsAdapter != null) {
            this.results.clear();
            this.resultsAdapter.clear();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnNextResults) {
            listener.onNextButtonClicked();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks from any other adapter are reported as null, null and position -1.
        if (parent.getAdapter() == lvResults.getAdapter()) {
            SearchResult searchResult = (SearchResult) lvResults.getItemAtPosition(position);
            listener.onItemClicked(searchResult, resultsAdapter.getAllItems(), position);
        } else {
            listener.onItemClicked(null,null,-1);
        }
    }

    /**
     * E.g. numFound 45, count 20, limit 20 shows the button labelled with the next string, then
     * "20( 40/45 )"; once all 45 are loaded the button is gone.
     */
    public void updateBtnNextResults() {
        if(listener.getNumFound() > resultsAdapter.getCount()) {
            btnNextResults.setVisibility(View.VISIBLE);
            int currentAmount = getItemsSumCount();
            btnNextResults.setText(getNextResultsButtonText(currentAmount));
        } else {
            btnNextResults.setVisibility(View.GONE);
        }
    }

    /**
     * Count after loading one more page, capped at the total: count 40, limit 20, total 45 gives
     * 60, capped to 45.
     */
    private int getItemsSumCount() {
        int currentAmount = resultsAdapter.getCount() +  listener.getItemsLimit();
        if (currentAmount > listener.getNumFound()) {
            currentAmount = listener.getNumFound();
        }
        return currentAmount;
    }

    private String getNextResultsButtonText(int currentAmount) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getResources().getString(R.string.next)).append(" ");
        builder.append(listener.getItemsLimit());
        builder.append("( ").append(currentAmount).append("/").append(listener.getNumFound()).append(" )");
        return builder.toString();

    }

    /**
     * True only when the list exists and holds no results.
     */
    public boolean isResultsEmpty() {
        return (results != null && results.isEmpty());
    }

    public ListView getLvResults() {
        return lvResults;
    }

    public List<SearchResult> getResults() {
        return results;
    }
}
