/*
 * Contract for one search source. It validates user input, turns form fields into request
 * parameters and a URL, parses the response text into SearchResult items, and decides after a
 * selection whether to run a further search or fetch geometry. It also reports a result limit, the
 * number found, a default icon and optional suggestions.
 */
package pl.welvero.imapmobile.model;

import android.app.Activity;

import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.model.data.GPWidget;

public interface ISearch {
	String SEARCH_GEOMETRY_WHERE_KEY = "geometryServiceWhere";
	String getId();
	String getUrlParamName();
	String getQueryParamId();
	String getSearchUrl(Map<String, String> params);

	int getItemsLimit();

	int getValidateErrorMessage();
	boolean validate(String inputValue);

	Map<String, String> createSearchParams(Map<String, String> fields);

	List<SearchResult> parseResult(String result);
	String getRequestMethod();

	void setNumFound(int numFound);
	int getNumFound();

	int getDefaultSearchResultIcon();
	boolean isRunNextSearch(SearchResult result);
	boolean isRunGetGeometry(SearchResult result);

	void onListItemSelected(Activity parent, SearchResult sr, List<SearchResult> otherResults, String searchText);

	void showSelectedItemGeometry(SearchResult selectedItem, Activity c, List<SearchResult> otherResults);
	GPWidget getGpWidget();

	boolean useSuggestions();
	Map<String, String> createSuggestionSearchParams(String filterInput);
	boolean isUseExtentInSearchAsDefault();
}
