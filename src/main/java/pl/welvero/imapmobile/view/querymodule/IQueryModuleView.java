/*
 * Contract for one search-form field that builds its own where-clause fragment from its value and
 * links to parent and child fields by id, so a parent's value can filter a child and the children
 * can be refreshed.
 */
package pl.welvero.imapmobile.view.querymodule;

import java.util.List;

import pl.welvero.imapmobile.view.IFieldView;

public interface IQueryModuleView extends IFieldView {
	boolean checkHasParent();
	String getParentModuleViewId();
	String getFilledSearchQueryWhere();
	String getFilledSearchQueryWhereWithOperator();

	boolean checkHasChildView();
	List<String> getChildrenModuleViewIds();
	List<QueryModuleView> getChildQueryViews();
	QueryModuleView getParentModuleView();
	List<QueryModuleView> getQueryModuleViews();
	void refreshChildrenViews();
	String getParentWhere();
	String getParentModuleValue();
	String getModuleOperator();
	String getName();

	void afterViewCreated();
	boolean isValueNotNull();
	void setQueryViewEnabled(boolean enabled);
	void setValue(String value);
	boolean validate();
}
