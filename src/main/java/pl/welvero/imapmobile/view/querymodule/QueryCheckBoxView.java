/*
 * Checkbox field of a search form that labels the box from the module data and reports its state
 * as "true" or "false", which the inherited where filling substitutes into the template. Its value
 * always counts as present and it always validates.
 */
package pl.welvero.imapmobile.view.querymodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.CheckBox;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.data.querymodules.QueryCheckbox;
import pl.welvero.imapmobile.model.data.querymodules.QueryModule;

@SuppressLint("ViewConstructor")
public class QueryCheckBoxView extends QueryModuleView {
	private CheckBox checkBox;
	
	public QueryCheckBoxView(Context context, QueryModule queryModule, String queryParamId) {
		super(context, queryModule, R.layout.query_checkbox,queryParamId);
		initView();
	}

	@Override
	public String getValue() {
		return String.valueOf(checkBox.isChecked());
	}

	public void initView() {
		// Runs after the superclass constructor has inflated the layout, so the checkbox can
		// already be found.
		checkBox = (CheckBox) findViewById(R.id.queryModuleCheckBox);
		checkBox.setText(getQueryModuleData().getLabel());
		try {
			// Only a QueryCheckbox carries an initial state; for other module data the cast fails
			// and the box keeps its layout default.
			QueryCheckbox queryCheckBox = (QueryCheckbox) getQueryModuleData();
			checkBox.setChecked(queryCheckBox.isChecked());	
		} catch (Exception e) {
			// nie jest check boxem
		}
	}

	@Override
	public void setQueryViewEnabled(boolean enabled) {
		checkBox.setEnabled(enabled);
	}

	@Override
	public void setValue(String value) {
		try {
			// Any text other than "true", ignoring case, unchecks the box.
			boolean boolValue = Boolean.parseBoolean(value);
			checkBox.setChecked(boolValue);
		} catch (Exception e) {
			Log.w(QueryCheckBoxView.class.getName(),"Bledna wartosc dla checboxa",e);
		}
	}

	@Override
	public boolean isValueNotNull() {
		return true;
	}

	@Override
	public void afterViewCreated() {

	}
	
	@Override
	public boolean validate() {
		return true;
	}
	

}
