/*
 * Runs searches against a service that answers with a JSON "result" array, and handles what
 * happens when the user picks a result. createSearchParams builds a paged request from the typed
 * text plus the first query module configured for the "wgSearch" widget. parseResult reads the
 * JSON items and also any pipe-separated lines through ULDKParser. On selection, an item carrying
 * "query" opens a next-step search dialog. Otherwise its geometry is shown on the map, and when
 * the item carries "oid" that geometry is first fetched from the configured geometry service using
 * the geometryServiceWhere template.
 */
package pl.welvero.imapmobile.common.gpwidgets.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.esri.arcgisruntime.geometry.Geometry;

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
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.gpwidgets.search.model.ULDKitem;
import pl.welvero.imapmobile.fragments.FragmentManager;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.model.data.Parameter;
import pl.welvero.imapmobile.model.data.querymodules.QueryModule;

@SuppressWarnings("serial")
public class WgSearch extends AbstractSearch {
	
	private ProgressDialog progress;
	
	public WgSearch(GPWidget gpWidget, int spatialReference) {
		super(gpWidget, spatialReference);
	}

	@Override
	public String getQueryParamId() {
		return "query";
	}

	@Override
	public boolean validate(String textToValidate) {
		return true;
	}

	@Override
	public int getDefaultSearchResultIcon() {
		return R.drawable.polygon;
	}

	@Override
	public boolean useSuggestions() {
		return false;
	}

	@Override
	public String getId() {
		return "wgSearch";
	}

	@Override
	public Map<String, String> createSearchParams(Map<String, String> params) {
		// Every "q=" in the where value is removed, e.g. "q=main street" becomes "main street".
		// The caller must supply "where", since replace on a null value throws.
		String val = params.get("where").replace("q=", "");
		Map<String,String> result = new HashMap<String,String>();
		result.put("rows", String.valueOf(this.getItemsLimit()));
		result.put("start", params.get("start"));
		result.put("q", val);
		// Module parameters are put last, so a module entry named "rows", "start" or "q" overrides
		// the value set above. The config must define at least one query module for "wgSearch".
		List<QueryModule> qmodules = Config.getInstance().getGPWidget("wgSearch").getQueryModules();
		QueryModule module = qmodules.get(0);
		for(Map.Entry<String,Parameter> entry : module.getParams().entrySet()){
			result.put(entry.getKey(), entry.getValue().getValue());
		}
		return result;
	}

	@Override
	public Map<String, String> createSuggestionSearchParams(String query) {
		return null;
	}

	@Override
	public List<SearchResult> parseResult(String jsonStr) {
		 List<SearchResult> result = new ArrayList<>();
		if(jsonStr!=null){
			try{
				JSONObject json = new JSONObject(jsonStr);
				// A response without a "result" array throws here and is only logged, so numFound
				// is not updated for it.
				JSONArray jsonArray = json.getJSONArray("result");
				for(int i = 0;i<jsonArray.length();i++){
					JSONObject obj = jsonArray.getJSONObject(i);
					result.add(parseSingleSearchResult(obj));
				}
				this.setNumFound(json);
			}catch(JSONException e){
				Log.e(WgSearch.class.getName(), "Cannot parse search results");
			}
			// The ULDK pass runs on the same text whether or not the JSON parse succeeded; a
			// one-line response gives it nothing to add.
			List<ULDKitem> uldkResult = new ULDKParser(jsonStr).parse();
			for (ULDKitem uldkItem : uldkResult){
				result.add(uldkItem.toSearchResult());
			}
		}

		return result;
	}

	private SearchResult parseSingleSearchResult(JSONObject obj) {
		SearchResult result = new SearchResult();
		// Keys read before a JSONException stay set, so a partly filled item is still added to the
		// list.
		try{
			if(obj.has("main")){
				result.setName(obj.getString("main"));
			}
			if(obj.has("additional")){
				result.setSecondName(obj.getString("additional"));
			}
			if(obj.has("query")){
				result.getOtherParms().put("query", obj.getString("query"));
			}
			if(obj.has("oid")){
				result.getOtherParms().put("oid", obj.getString("oid"));
			}
		}catch(JSONException e){
			Log.e(WgSearch.class.getName(), "Cannot parse single result");
		}
		return result;
	}
	
	@Override
	public void onListItemSelected(Activity activity,
			SearchResult selectedFeature,
			List<SearchResult> searchResultList,String searchText) {
		// Items returned with a "query" value lead to a further search step instead of the map.
		if(isRunNextSearch(selectedFeature)){
			showNextStepSearchDialog(activity,selectedFeature,searchResultList);
		}else{
			showSelectedItemGeometry(selectedFeature,activity,searchResultList);
		}
	}
	
	private void showNextStepSearchDialog(Context context,SearchResult parent,List<SearchResult> searchResultList) {
		FragmentManager.getInstance().showNextStepSearchDialog((FragmentActivity) context, parent, getSpatialReference(), this.getGpWidget(),searchResultList);	
	}

	@Override
	public boolean isRunNextSearch(SearchResult selectedFeature) {
		return selectedFeature.getOtherParms()!=null && selectedFeature.getOtherParms().containsKey("query");
	}

	@Override
	public boolean isUseExtentInSearchAsDefault() {
		return false;
	}	

	@Override
	public boolean isRunGetGeometry(SearchResult selectedFeature) {
		return selectedFeature.getOtherParms()!=null && selectedFeature.getOtherParms().containsKey("oid");
	}

	@Override
	public void showSelectedItemGeometry(final SearchResult selectedFeature,final Activity context,final List<SearchResult> searchResultList) {
    String where = this.getGpWidget().getParams().getParamValue("geometryServiceWhere");
    // Each "${key}" in the where template is replaced with that key's value, e.g.
    // "OBJECTID=${oid}" with oid "42" becomes "OBJECTID=42". The geometryServiceWhere setting must
    // exist, since replace on a null template throws.
    for(Map.Entry otherParams : selectedFeature.getOtherParms().entrySet()){
    	where = where.replace("${"+(String) otherParams.getKey()+"}", (CharSequence) otherParams.getValue());
    }  
    // Items with "oid" carry no geometry; it is queried from the geometry service first.
    if(isRunGetGeometry(selectedFeature)){
    	new HttpAsyncRequest<String>(createGetGeometryParams(where), getGeometryServiceUrl(), "POST") {
    		@Override
    		public void afterExecute(String result) {
    			// The map is only shown from this callback, after the geometry has arrived; a
    			// failed parse leaves the geometry null.
    			selectedFeature.setGeometry(parseGeometryResults(result));
    			showResultsOnMap(selectedFeature, context,searchResultList);
    		}
    	};
    }else{
    	showResultsOnMap(selectedFeature, context,searchResultList);
    }
	}
	
	/**
	 * Example: ".../MapServer/0" becomes ".../MapServer/0/query". Without a geometryService
	 * setting the URL is empty.
	 */
	private String getGeometryServiceUrl() {
		String resultStr = "";
		if(this.getGpWidget().getParams().containsParam("geometryService")){
			resultStr = this.getGpWidget().getParams().getParamValue("geometryService");
			if(!resultStr.endsWith("/")){
				resultStr = resultStr+"/";
			}
			resultStr = resultStr+"query";
		}
		return resultStr;
	}

	/**
	 * Only the first feature is used; null comes back for a null body, invalid JSON or an empty
	 * "features" array.
	 */
	private Geometry parseGeometryResults(String jsonStr) {
		Geometry geometry = null;
		if(jsonStr!=null){
			try{
				JSONObject json = new JSONObject(jsonStr);
		    JSONObject spatialReference = null;
		    if(json.has("spatialReference")){
		    	spatialReference = json.getJSONObject("spatialReference");
		    }
				if(json.has("features")){
					JSONArray jsonArray = json.getJSONArray("features");
					if(jsonArray!=null && jsonArray.length()>0){
						JSONObject obj = jsonArray.getJSONObject(0);
						geometry = GeometryFactory.parseGeometry(obj,spatialReference);
					}
				}
			}catch(JSONException e){
				Log.e("json", e.getMessage());
			}
		}
		return geometry;
	}
	
  private void showResultsOnMap(SearchResult result,Activity activity,List<SearchResult> searchResultList) {
  	if(result!=null){
	    // The activity must be a SearchActivity, which supplies the search text and hit count
	    // passed to showOnMap.
	    SearchActivity searchActivity = (SearchActivity) activity;
	    showOnMap(activity,result,searchResultList,searchActivity.getSearchText(),searchActivity.getNumFound());
  	}
  }

	/**
	 * The lookup asks for geometry and all fields as JSON, with the widget's spatial reference for
	 * both input and output.
	 */
	private Map<String, String> createGetGeometryParams(String where) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("where", where);
		params.put("returnGeometry", "true");
	  params.put("inSR",String.valueOf(this.getSpatialReference()));
	  params.put("outSR",String.valueOf(this.getSpatialReference()));
		params.put("outFields", "*");
		params.put("f", "json");
		return params;
	}
	
	@Override
	public String getUrlParamName() {
		return "url";
	}

	@Override
	public String getRequestMethod() {
		return "GET";
	}
	@Override
	public int getValidateErrorMessage() {
		return 0;
	}	
}
