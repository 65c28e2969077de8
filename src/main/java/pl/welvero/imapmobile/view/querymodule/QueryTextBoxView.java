/*
 * Text field with live suggestions: each edit that leaves more than three characters sends a POST
 * to the module's serviceUrl, and the JSON reply replaces the suggestion list shown in the
 * dropdown. The request is a feature query whose where clause comes from the listWhere template
 * filled with the current text, and the reply's features are read through the labelFieldName and
 * valueFieldName parameters. Subclasses change the URL, request parameters and reply parsing by
 * overriding the public hooks.
 */
package pl.welvero.imapmobile.view.querymodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.model.data.querymodules.QueryList;
import pl.welvero.imapmobile.model.data.querymodules.QueryModule;
import pl.welvero.imapmobile.model.data.querymodules.QueryValue;

@SuppressLint("ViewConstructor")
public class QueryTextBoxView extends QueryModuleView implements TextWatcher {
	private AutoCompleteTextView textbox;
	private ArrayAdapter<QueryValue> suggestionsAdapter;
	/**
	 * Shared list backing every adapter; replies clear and refill it in place.
	 */
	private List<QueryValue> items = new ArrayList<QueryValue>();
	
	public QueryTextBoxView(Context context, QueryModule queryModule, String queryParamId) {
		super(context, queryModule, R.layout.query_textbox,queryParamId);
		initView();
	}

	@Override
	public String getValue() {
		return textbox.getEditableText().toString();
	}

	public void initView() {
		textbox = (AutoCompleteTextView) findViewById(R.id.queryTextBox);
		textbox.setHint(getQueryModuleData().getLabel());
		textbox.addTextChangedListener(this);
		// The hosting context receives suggestion clicks only when searchOnSuggestionSelected is
		// set to true.
		if(getContext() instanceof AdapterView.OnItemClickListener && isSearchOnSuggestionSelected()){
			textbox.setOnItemClickListener((AdapterView.OnItemClickListener)getContext());
		}
		// The hosting context handles editor actions whenever it implements the listener.
		if(getContext() instanceof TextView.OnEditorActionListener){
			textbox.setOnEditorActionListener((TextView.OnEditorActionListener)getContext());
		}

	}
	private boolean isSearchOnSuggestionSelected(){
		boolean searchOnSuggestionSelected = false;
		try {
			// A missing parameter means false; any text other than "true", ignoring case, is also
			// false.
			if (getQueryModuleData().getParams().containsKey("searchOnSuggestionSelected")) {
				searchOnSuggestionSelected = Boolean.parseBoolean(getQueryModuleData().getParamValue("searchOnSuggestionSelected"));
			}
		} catch (Exception e) {
			Log.w(QueryTextBoxView.class.getName(), "Bledna wartosc parametru searchOnSuggestionSelected", e);
		}
		return searchOnSuggestionSelected;
	}

	public boolean useSuggestions() {
		return getQueryModuleData() instanceof QueryList;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// For example "abcd" triggers a request while "abc" does not; each further keystroke sends
		// another one.
		if(textbox.getText().toString().length()>3 ) {
			getSuggestions();
		}
	}
	
	public String getServiceUrl(){
		String queryServiceUrl = getServiceUrlParamValue();
		// With serviceUrl "layer/0" the result is "layer/0/query?"; without the parameter it stays
		// null and getSuggestions sends nothing.
		if (queryServiceUrl!=null){
			queryServiceUrl = addQuerySegmentToUrl(queryServiceUrl);
		}
		return queryServiceUrl;
	}
	
	public String getServiceUrlParamValue(){
		return getQueryModuleData().getParamValue("serviceUrl");
	}
	
	public void getSuggestions(){
		String serviceUrl=getServiceUrl();
		if(serviceUrl!=null){
			getSuggestionsFromService();
		}
	}
	
	private void updateSuggestions(){
		// A new adapter over the same items list is attached each time.
		initSuggestionsAdapter();
		textbox.setAdapter(suggestionsAdapter);
		suggestionsAdapter.notifyDataSetChanged();
	}

	public void initSuggestionsAdapter(){
		
		suggestionsAdapter = new ArrayAdapter<QueryValue>(getContext(), android.R.layout.simple_dropdown_item_1line, items);
		suggestionsAdapter.setNotifyOnChange(true);
			
	}
	
	public List<QueryValue> parseSuggestionsResponse(String responseString) {
		List<QueryValue> queryValues = new ArrayList<QueryValue>();
		QueryValue queryValue = null;		
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			// Expects an object with a features array; a parse error stops the loop and returns
			// the values read so far.
			JSONArray features = jsonObject.getJSONArray("features");
			String labelFieldName = getQueryModuleData().getParamValue("labelFieldName");
			String valueFieldname = getQueryModuleData().getParamValue("valueFieldName");
			for (int i=0; i < features.length();i++) {
				JSONObject jsonFeature = features.getJSONObject(i);
				queryValue = parseFeature(jsonFeature,labelFieldName,valueFieldname);
				if(queryValue!=null){
					queryValues.add(queryValue);
				}
			}
		} catch (Exception e) {
			Log.e("QueryListView", "Blad parsowania wartosci dla listy", e);
		}
		return queryValues;
	}
	private QueryValue parseFeature(JSONObject feature, String labelFieldName, String valueFieldName) {
		QueryValue queryValue =null;
		try {
			JSONObject attributes = feature.getJSONObject("attributes");
			// Features lacking either field are skipped; both values are taken as text via
			// toString.
			if (attributes.has(labelFieldName) && attributes.has(valueFieldName)) {
				queryValue = new QueryValue();
				queryValue.setLabel(attributes.get(labelFieldName).toString());
				queryValue.setValue(attributes.get(valueFieldName).toString());
			}
		} catch (Exception e) {
			Log.e("QueryListView","Blad parsowania odpowiedzi" ,e);
		}
		return queryValue;
	}	
	
	private void getSuggestionsFromService() {
		new HttpAsyncRequest<String>(createSuggestionsRequestData(),getServiceUrl(),"POST") {
		
			@Override
			public void afterExecute(String response) {
				// The reply replaces the previous suggestions rather than adding to them.
				items.clear();
				items.addAll(parseSuggestionsResponse(response));
				updateSuggestions();
			}
		};
	}
	
	private String addQuerySegmentToUrl(String queryServiceUrl) {
		if (!queryServiceUrl.endsWith("/")) queryServiceUrl = queryServiceUrl + "/";
		return queryServiceUrl +"query?";
	}
	
	public Map<String,String> createSuggestionsRequestData() {
		String suggestionsWhere=getQueryModuleData().getParamValue("listWhere");
		// The typed text replaces ${value} with quotes doubled; empty text or "*" leaves listWhere
		// unchanged, possibly null.
		suggestionsWhere=getFilledQuery(suggestionsWhere, getValue());
		Map<String, String> params = new HashMap<String, String>();
		params.put("where",suggestionsWhere);
		// Asks for JSON rows with all fields and no geometry.
		params.put("f", "json");
		params.put("returnGeometry", "false");
		params.put("outFields", "*");
		return params;
	}

	@Override
	public void setQueryViewEnabled(boolean enabled) {
		textbox.setEnabled(enabled);
	}

	@Override
	public boolean isValueNotNull() {
		return getValue() != null;
	}
	
	@Override
	public void setValue(String value) {
		textbox.setText(value);		
	}
	
	@Override
	public boolean validate() {
		boolean valid ;
		
		// Only required fields must have non-empty text; optional ones always pass.
		if(getQueryModuleData().isRequired()) {
			valid = isValueNotEmpty();
		} else {
			valid=true;
		}
		return valid;
	}
	
	private boolean isValueNotEmpty() {
		return isValueNotNull() ? !getValue().isEmpty() : false;
	}

	@Override
	public void afterViewCreated() {
		
	}
}
