/*
 * Builds and parses queries against a map-service layer "query" endpoint, configured from the
 * widget's parameters, and is the fallback search that SearchFactory picks for unrecognised widget
 * ids. getSearchUrl and createSearchParams assemble the request: the URL is the base address plus
 * a layer id, which may be taken from the caller's parameters, and the query string comes from
 * widget settings with fixed defaults plus the caller's "where" clause. parseResult turns the
 * response's "features" array into SearchResult objects. It takes names from the attribute fields
 * chosen by the label settings, and geometry through GeometryFactory using the response-level
 * spatial reference.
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

public class RestSearch extends AbstractSearch {
	private static final long serialVersionUID = 1L;

	public RestSearch(GPWidget gpWidget,int spatialReference){
		super(gpWidget,spatialReference);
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
	public boolean validate(String textToValidate) {
		return true;
	}

	@Override
	public int getDefaultSearchResultIcon() {
		return R.drawable.point;
	}

	@Override
	public boolean useSuggestions() {
		return false;
	}

	@Override
	public int getNumFound() {
	
		return 0;
	}

	@Override
	public String getId() {

		return null;
	}

	/**
	 * Only "where" is taken from the caller's map; every other entry is ignored. inSR and outSR
	 * both use the widget's spatial reference, so geometry comes back in the same system the query
	 * uses.
	 */
	@Override
	public Map<String, String> createSearchParams(Map<String, String> params) {
		Map<String, String> result = new HashMap<String, String>();
		
    result.put("outFields", getOutFieldsParam());
    result.put("outSR", String.valueOf(getSpatialReference()));
    result.put("inSR", String.valueOf(getSpatialReference()));
    result.put("f", getReturnTypeParam());
    result.put("returnGeometry", getReturnGeometryParam());
    result.put("spatialRel", getSpatialRelParam());
    result.put("where", params.get("where"));
		return result;
	}

	/**
	 * Each of these helpers returns the widget parameter when it is set and otherwise a fixed
	 * default; a configured empty string still replaces the default, unlike the "f" parameter
	 * below.
	 */
	private String getReturnGeometryParam() {
		String result = "true";
		if(getGpWidget().getParams().getParamValue("returnGeometry")!=null){
			result = getGpWidget().getParams().getParamValue("returnGeometry");
		}
		return result;
	}

	private String getOutFieldsParam() {
		String result = "*";
		if(getGpWidget().getParams().getParamValue("outFields")!=null){
			result = getGpWidget().getParams().getParamValue("outFields");
		}
		return result;
	}

	private String getSpatialRelParam() {
		String result = "esriSpatialRelIntersects";
		if(getGpWidget().getParams().getParamValue("spatialRel")!=null){
			result = getGpWidget().getParams().getParamValue("spatialRel");
		}		
		return result;
	}

	private String getReturnTypeParam() {
		String result = "json";
		// An empty "f" value counts as unset, so the request falls back to "json", the format
		// parseResult reads.
		if(getGpWidget().getParams().getParamValue("f")!=null && !getGpWidget().getParams().getParamValue("f").isEmpty()){
			result = getGpWidget().getParams().getParamValue("f");
		}	
		return result;
	}

	@Override
	public Map<String, String> createSuggestionSearchParams(String query) {
		return null;
	}

	@Override
	public List<SearchResult> parseResult(String result) {
		List<SearchResult> resultList = new ArrayList<>();;
		// A null body, text that is not JSON, or a body without "features" gives an empty list.
		// resultList is only replaced after every feature parses, so a JSON error in any one
		// feature discards the whole batch.
		if(result!=null){
			try{
				JSONObject json = new JSONObject(result);
				if(json.has("features")){
					resultList = parseSearchResultFeatures(json);
				}
			}catch(JSONException e){
				Log.e("json", e.getMessage());
			}
		}
		return resultList;
	}
	
	private JSONObject getSpatialReferenceJsonObject(JSONObject json) throws JSONException {
    JSONObject spatialReference = null;
    if(json.has("spatialReference")){
        spatialReference = json.getJSONObject("spatialReference");
    }
    return spatialReference;
	}
	
	private List<SearchResult> parseSearchResultFeatures(JSONObject json) throws JSONException{
		List<SearchResult> result = new ArrayList<>();
		JSONArray jsonArray = json.getJSONArray("features");
		// The spatial reference appears once at the top of the response and is passed to every
		// feature; it is null when the response has none.
		JSONObject spatialReference = getSpatialReferenceJsonObject(json);
		if(jsonArray!=null && jsonArray.length()>0){
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject feature = jsonArray.getJSONObject(i);
				result.add(convertFeatureToSearchResult(feature, spatialReference));
			}
		}
		return result;
	}
	
	private SearchResult convertFeatureToSearchResult(JSONObject featureJSONObject, JSONObject spatialReferenceJSONObject) throws JSONException{
		SearchResult feature = new SearchResult();
		parseSearchResultFeatureAttributes(featureJSONObject, feature);
		parseSearchResultFeatureGeometry(featureJSONObject, spatialReferenceJSONObject, feature);
		return feature;
	}
	
  /**
   * A feature without "attributes" keeps no names, and the second name is only filled when an
   * additional-label parameter is configured.
   */
  private void parseSearchResultFeatureAttributes(JSONObject featureJSONObject, SearchResult feature) throws JSONException {
	    if(featureJSONObject.has("attributes")){
	        JSONObject attributes = featureJSONObject.getJSONObject("attributes");
	        feature.setName(this.getFieldLabel(attributes, this.getMainLabelParamValue()));
	        String additionalLabel = this.getAdditionalLabelParamValue();
	        if(additionalLabel!=null){
	        	feature.setSecondName(this.getFieldLabel(attributes, additionalLabel));
	        }
	    }		
	}
	
	private void parseSearchResultFeatureGeometry(JSONObject featureJSONObject, JSONObject spatialReferenceJSONObject, SearchResult feature){
    feature.setGeometry(GeometryFactory.parseGeometry(featureJSONObject,spatialReferenceJSONObject));    
	}

	@Override
	public boolean isRunNextSearch(SearchResult selectedFeature) {
		return false;
	}

	@Override
	public boolean isUseExtentInSearchAsDefault() {
		return false;
	}	
	
	@Override
	public String getSearchUrl(Map<String,String> params){
		// Example: a base URL ending in "/MapServer" with layer id "3" gives
		// ".../MapServer/3/query?".
		String result = super.getSearchUrl(params)+"/"+getLayerId(params)+"/query?";
		return result;
	}

	/**
	 * A layerId setting with a "$" after its first character is read as a placeholder, and the
	 * text between the first character and the "$" names a caller parameter. Example:
	 * "#zone${value}" gives key "zone" and suffix "${value}", so the id becomes
	 * params.get("zone"). Any other suffix, or a setting without such a "$", leaves the configured
	 * text as the id.
	 */
	private String getLayerId(Map<String, String> params) {
		String result = getGpWidget().getParams().getParamValue("layerId");
		if(result!=null && (result.contains("#") || result.contains("$")) && result.indexOf("$")>0){
			String key = result.substring(1,result.indexOf("$"));
			String suffix = result.substring(result.indexOf("$"));
			String strValue = params.get(key);
			if(suffix.equalsIgnoreCase("${value}")){
				result = strValue;
			}			
		}
		return result;
	}
	
	@Override
	public boolean isRunGetGeometry(SearchResult selectedFeature) {
		return false;
	}

	@Override
	public int getValidateErrorMessage() {
		return R.string.emptyFields;
	}
}
