/*
 * Represents an id/value pair read from XML or a database row, with the value kept as the
 * inherited MultiLanguage label alongside optional language variants. getValue, asDatabaseObject
 * and asInt all read that label.
 */
package pl.welvero.imapmobile.model.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.MultiLanguage;
import pl.welvero.imapmobile.model.database.DatabaseConstants;
import pl.welvero.imapmobile.model.database.IDatabaseConfigObject;

public class Parameter extends MultiLanguage implements IDatabaseConfigObject, Serializable, ParameterInterface {

	private static final long serialVersionUID = 1L;
	
	
	private String id;
	
	public Parameter() {
		
	}
	
	public Parameter(Element param) {
		if (param != null) {
			
			if(param.hasAttribute("id")) {
				this.id = param.getAttribute("id");
			}

			// The value attribute is stored as the label, which is what getValue later returns.
			if(param.hasAttribute("value")) {
				setLabel(param.getAttribute("value"));
			}
			

			NodeList langList = param.getElementsByTagName("lang");
			setLanguages(Utils.getInstance().parseLanguages(langList));
		}
	}
	
	/**
	 * Reads the id and value columns written by asDatabaseObject; language variants are not
	 * stored, so they are not restored.
	 */
	public Parameter(Cursor cursor) {
		if (cursor != null) {
			this.id = cursor.getString(cursor.getColumnIndex(DatabaseConstants.ID.toString()));
			setLabel(cursor.getString(cursor.getColumnIndex(DatabaseConstants.VALUE.toString())));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	
	public String getValue() {
		return getLabel();
	}
	
	public void setValue(String value) {
		overrideLabel(value);
	}
	
	@Override
	public String toString() {
		return id;
	}
	
	
	
	@Override
	public ContentValues asDatabaseObject() {
		ContentValues cv = new ContentValues();
		cv.put(DatabaseConstants.ID.toString(), id);
		cv.put(DatabaseConstants.VALUE.toString(), getLabel());
		
		return cv;
	}

	/**
	 * Parses the value as a decimal int; for example, "15" gives 15, while "abc" or an empty or
	 * null value logs a warning and gives -1, the same result as a stored "-1".
	 */
	@Override
	public int asInt() {
		try {
			return Integer.parseInt(getLabel());
		} catch (Exception e) {
			Log.w(Parameter.class.getName(), "Wartosc parametru: "+ id +" nie jest intem", e);
			return -1;
		}
	}
	
	
	
}
