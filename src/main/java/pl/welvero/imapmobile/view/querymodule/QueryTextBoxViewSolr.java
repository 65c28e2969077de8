/*
 * Suggestion text field for an autosuggest service: it posts the typed text in an asvalue
 * parameter to serviceUrl as given and reads back a plain array of suggestion strings. It keeps
 * the parent's trigger of more than three characters and its dropdown handling.
 */
package pl.welvero.imapmobile.view.querymodule;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welvero.imapmobile.model.data.querymodules.QueryModule;
import pl.welvero.imapmobile.model.data.querymodules.QueryValue;

public class QueryTextBoxViewSolr extends QueryTextBoxView {
	public QueryTextBoxViewSolr(Context context, QueryModule queryModule,
								String queryParamId) {
		super(context, queryModule, queryParamId);
	}
	@Override
	public Map<String,String> createSuggestionsRequestData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("aspostfix", "");
		params.put("asprefix", "");
		params.put("asvalue", getValue());
		params.put("autosuggest", "true");
		return params;
	}
	@Override
	public List<QueryValue> parseSuggestionsResponse(String response) {
		List<QueryValue> queryValues = new ArrayList<QueryValue>();
		// A null reply gives an empty list.
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray suggestions = jsonObject.getJSONArray("suggestions");
				QueryValue queryValueItem = null;
				for (int i = 0; i < suggestions.length(); i++) {
					queryValueItem = new QueryValue();
					// Each string becomes a label only; no value is set on the item.
					queryValueItem.setLabel(suggestions.getString(i));
					queryValues.add(queryValueItem);
				}
			} catch (JSONException e) {
				Log.e("request", e.getMessage());
			}
		}
		return queryValues;
	}
	@Override
	public String getServiceUrl(){
		// Unlike the parent, no query segment is appended to the URL.
		return getServiceUrlParamValue();
	}
}
