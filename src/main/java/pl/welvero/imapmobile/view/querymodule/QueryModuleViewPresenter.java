/*
 * Contract combining an editor action listener with parsing a service reply string into search
 * results for a given query module.
 */
package pl.welvero.imapmobile.view.querymodule;

import android.widget.TextView;

import java.util.List;

import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.querymodules.QueryModule;

public interface QueryModuleViewPresenter extends TextView.OnEditorActionListener{

	List<SearchResult> parseSuggestionsResponse(String response, QueryModule queryModule);

}
