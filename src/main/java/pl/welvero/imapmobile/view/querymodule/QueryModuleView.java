/*
 * Base for one search-form field laid out as a RelativeLayout: it inflates a subclass layout,
 * keeps the field's module data and the id of the query parameter holding its where template, and
 * turns the subclass's getValue() into a filled where fragment. Parent and child fields are found
 * at call time among the QueryModuleView siblings in the same LinearLayout, matched by module id
 * against the parentId and comma-separated childId parameters. Subclasses set up their widgets
 * after this constructor, since the layout exists only once it returns.
 */
package pl.welvero.imapmobile.view.querymodule;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.welvero.imapmobile.model.data.querymodules.QueryModule;

public abstract class QueryModuleView extends RelativeLayout implements IQueryModuleView {

	private int resID;
	/**
	 * Placeholder that getFilledQuery replaces with the whole escaped field value.
	 */
	private static final String VALUE_ID = "${value}";
	private static final String VALUE_DELIMITER_DEFAULT_VALUE = " ";
	private QueryModule queryModule;
	private String queryParamId;
	/**
	 * Cached result of getChildrenModuleViewIds; stays null when no childId parameter is set.
	 */
	private List<String> childrenIdsList;
	

	public QueryModuleView(Context context, QueryModule queryModule, int resID, String queryParamId) {
		super(context);
		this.resID = resID;
		setQueryModule(queryModule);
		this.queryParamId = queryParamId;
		// Inflation happens last so the layout is attached to this view before subclass
		// constructors look up their widgets.
		initLayout();
	}

	private void initLayout() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(resID, this, true);
	}
	
	@Override
	public String getFilledSearchQueryWhere() {
		String fieldValue = getValue();
		String filledQuery = "";
		// An empty value or a lone "*" means no condition, so the fragment is an empty string.
		if (fieldValue != null && !fieldValue.isEmpty() && !fieldValue.contentEquals("*")) {
			filledQuery = getFilledQuery(getQueryModuleData().getParamValue(queryParamId), fieldValue);
			// Indexed placeholders such as ${value[1]}, ${value[n-1]} or ${value[1:n]} need the
			// value split into words.
			if (filledQuery != null && filledQuery.contains("${value[")) {
				String delimiter = queryModule.getParamValue("delimiter");
				if (delimiter == null) {
					delimiter = VALUE_DELIMITER_DEFAULT_VALUE;
				}
				// The delimiter is a regular expression; a value made only of delimiters splits
				// into no words and yields an empty fragment.
				String[] values = fieldValue.split(delimiter);
				if (values.length == 0) {
					return "";
				}
				for (int v = 0; v < values.length; v++) {
					values[v] = escapeLiteral(values[v]);
				}
				int valuesCount = values.length;
				// With value "a b c" there are 3 words: ${value[n]} becomes c, ${value[n-1]}
				// becomes ${value[2]} and then b, and a range end :n] becomes :3].
				filledQuery = filledQuery.replace("${value[n]}", values[valuesCount - 1]);
				for (int i = 0; i < valuesCount; i++) {
					// podmiana n-i -> numer wartosci liczony od 1 (liczba wartosci - i)
					filledQuery = filledQuery.replace("${value[n-" + i + "]}", "${value[" + (valuesCount - i) + "]}");
					filledQuery = filledQuery.replace(":n-" + i + "]}", ":" + (valuesCount - i) + "]}");
				}
				filledQuery = filledQuery.replace(":n]", ":" + (valuesCount) + "]");
				for (int i = 0; i < valuesCount; i++) {
					filledQuery = filledQuery.replace("${value[" + (i + 1) + "]}", values[i]);
				}
				try {
					// The separators actually matched between words are kept so a range rebuilds
					// the original spacing.
					List<String> separators = findSeparators(fieldValue, delimiter);
					int searchFrom = 0;
					int compartmantsToCheck = filledQuery.split("\\$\\{value\\[").length;
					for (int z = 0; z < compartmantsToCheck; z++) {
						int markerStart = filledQuery.indexOf("${value[", searchFrom);
						if (markerStart < 0) {
							break;
						}
						int compartmentStart = markerStart + "${value[".length();
						int compartmentEnd = filledQuery.indexOf("]", compartmentStart);
						String wantedCompartment = filledQuery.substring(compartmentStart, compartmentEnd);
						searchFrom = compartmentEnd;
						// A range like 1:3 over "a b c" joins values[0..2] with separators[0] and
						// [1] into "a b c"; the search then resumes after the inserted text so it
						// is not rescanned.
						if (wantedCompartment.contains(":")) {
							String[] split=wantedCompartment.split(":");
							int rangeStart=Integer.parseInt(split[0]);
							int rangeEnd=Integer.parseInt(split[1]);
							String format="";
							for (int i=rangeStart-1; i<rangeEnd;i++){
								if (i > rangeStart-1) {
									format+=separators.get(i-1);
								}
								format+=values[i];
							}
							String filledCompartment = format.trim();
							filledQuery = filledQuery.substring(0, compartmentStart) + filledCompartment + filledQuery.substring(compartmentEnd);
							searchFrom = compartmentStart + filledCompartment.length();
						}
					}						
					// Markers left around ranges are stripped, leaving only the substituted text.
					filledQuery = filledQuery.replace("${value[", "");
					filledQuery = filledQuery.replace("]}", "");
				} catch (Exception e) {
					Log.e(QueryModuleView.class.getName(), "Blad wypelniania queryWhere", e);
				}

			}
		}
		return filledQuery;
	}
	
	@Override
	public String getFilledSearchQueryWhereWithOperator(){
		String prefix = getModuleOperator();
		// With operator AND and fragment x='1' this gives "AND x='1'"; with no operator the result
		// starts with a space.
		return prefix +" "+getFilledSearchQueryWhere();
	}

	@Override
	public boolean checkHasParent() {
		String parentId = getParentModuleViewId();
		return parentId != null && !parentId.isEmpty();
	}
	
	@Override
	public String getParentModuleViewId() {
		QueryModule queryData = getQueryModuleData();
		return queryData.getParamValue("parentId");
	}
	
	private String getFilledQuery(String query,String fieldValue, String placeholder){
		String filledQuery = query;

		// An empty value or "*" leaves the template untouched, and a null template with a real
		// value becomes an empty string.
		if (fieldValue != null && !fieldValue.isEmpty() && !fieldValue.contentEquals("*")) {
			if (query != null) {
				filledQuery = query.replace(placeholder, escapeLiteral(fieldValue));
			} else {
				filledQuery = "";
			}
		}
		return filledQuery;
	}

	/**
	 * Doubles single quotes, so it's becomes it''s inside a quoted SQL literal.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	private static List<String> findSeparators(String text, String delimiter) {
		List<String> separators = new ArrayList<String>();
		// Uses the same regular expression as the split, so the n-th match is the separator after
		// word n.
		Matcher matcher = Pattern.compile(delimiter).matcher(text);
		while (matcher.find()) {
			separators.add(escapeLiteral(matcher.group()));
		}
		return separators;
	}
	
	public String getFilledQuery(String query,String fieldValue){
		return getFilledQuery(query, fieldValue, VALUE_ID);
	}
	
	public String getFilledParentQuery(String query,String fieldValue){
		return getFilledQuery(query, fieldValue, "${parentValue}");
	}

	

	public QueryModule getQueryModuleData() {
		return queryModule;
	}
	
	public void setQueryModule(QueryModule queryModule) {
		this.queryModule = queryModule;
	}
	
	@Override
	public boolean checkHasChildView() {
		return getChildrenModuleViewIds()!=null;
	}
	
	@Override
	public List<String> getChildrenModuleViewIds() {
		// Ids are split on commas without trimming, so "a, b" gives "a" and " b".
		if (childrenIdsList==null){
		QueryModule queryData = getQueryModuleData();
			String childrenIds = queryData.getParamValue("childId");
			if (childrenIds != null && !childrenIds.isEmpty()) {
				childrenIdsList = new ArrayList<String>(Arrays.asList(childrenIds.split(",")));
			}
		}
		return childrenIdsList;
	}
	
	@Override
	public List<QueryModuleView> getChildQueryViews() {
		// Expects checkHasChildView() to be true; keeps siblings whose module id is listed in
		// childId, in layout order.
		List<QueryModuleView> queryModuleViews = new ArrayList<QueryModuleView>();
		List<QueryModuleView> queryViews = getQueryModuleViews();
		for (int i=0, n=queryViews.size(); i<n; i++) {		
			 QueryModuleView queryModuleView = queryViews.get(i);
			 QueryModule queryModule = queryModuleView.getQueryModuleData();
			 if (getChildrenModuleViewIds().contains(queryModule.getId())) {
					queryModuleViews.add(queryModuleView);
			 }
		}
		return queryModuleViews;
	}
	
	@Override
	public QueryModuleView getParentModuleView() {
		List<QueryModuleView> queryViews = getQueryModuleViews();
		for (int i=0, n=queryViews.size(); i<n; i++) {
			 QueryModuleView queryModuleView = queryViews.get(i);
			 QueryModule queryModule = queryModuleView.getQueryModuleData();
			 // Returns the first sibling whose module id equals parentId, or null when none
			 // matches.
			 if (getParentModuleViewId().contentEquals(queryModule.getId())) {
				return queryModuleView;
			 }
		}
		return null;
	}
	
	@Override
	public List<QueryModuleView> getQueryModuleViews(){
		// Only a LinearLayout parent is searched; the result includes this view itself, and is
		// empty for any other parent.
		ViewParent queryModuleViewsLayout = getParent();
		List<QueryModuleView> queryViews = new ArrayList<QueryModuleView>();
		if(queryModuleViewsLayout instanceof LinearLayout){
			LinearLayout layout = (LinearLayout) queryModuleViewsLayout;
			int childCount = layout.getChildCount(); 
			for (int i = 0 ; i < childCount ; i++ ) { 
			   View child = layout.getChildAt(i); 
			   if (child instanceof QueryModuleView) {
				   QueryModuleView queryModuleView=(QueryModuleView) child;
				   queryViews.add(queryModuleView);
			   }
			}
		}
		return queryViews;
	}
	
	@Override
	public void refreshChildrenViews(){
		List<QueryModuleView> childViews=getChildQueryViews();
		for (QueryModuleView childQueryModuleView:childViews){
			// Each child view found among the siblings has afterViewCreated called again.
			childQueryModuleView.afterViewCreated();
		}
	}

	@Override
	public String getParentWhere(){
		String parentWhere = getQueryModuleData().getParamValue("parentWhere");
		if (parentWhere!=null&&!parentWhere.isEmpty()){
			// The parentWhere template gets ${parentValue} replaced by the parent's escaped value;
			// this needs a parent view among the siblings.
			parentWhere=getFilledParentQuery(parentWhere,getParentModuleView().getValue());
		} else {
			parentWhere = null;
		}
		return parentWhere;
	}
	
	@Override
	public String getParentModuleValue(){
		return getParentModuleView().getValue();
	}
	
	@Override
	public String getModuleOperator() {
		String operator = getQueryModuleData().getParamValue("moduleOperator");
		// A missing operator becomes empty so callers can concatenate it directly.
		if (operator==null){
			operator="";
		}
		return operator;
	}
	
	@Override
	public String getName() {
		return queryModule.getId();
	}
}
