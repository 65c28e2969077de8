/*
 * Pairs a FullIdentifyResultRowType with a value, read from a JSON object in which the type and
 * value keys are both optional.
 */
package pl.welvero.imapmobile.common.identify;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyValue implements Serializable {
	private FullIdentifyResultRowType type;
	private Object value;
	
	public IdentifyValue(FullIdentifyResultRowType type, Object value) {
		this.type = type;
		this.value = value;
	}
	
	/**
	 * A missing key leaves type or value null; a type string that isn't an enum constant falls
	 * back to text.
	 */
	public IdentifyValue(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("type")) {
			type = parseType(jsonObject.getString("type"));
		}
		if (jsonObject.has("value")) {
			value = parseValue(jsonObject.getString("value"));
		}
	}
	
	private String parseValue(String value) {
		if (value != null) {
			value = value.trim();
			// Removes every occurrence of the text null, even inside words, so "null" becomes ""
			// and "nullable" becomes "able".
			value = value.replace("null", "");
		}
		return value;
	}
	
	private FullIdentifyResultRowType parseType(String type) {
		FullIdentifyResultRowType resultType = FullIdentifyResultRowType.text;
		try {
			resultType = FullIdentifyResultRowType.valueOf(type);
		} catch (Exception e) {
			Log.e(FullIdentifyResultRow.class.getName(), "Blad parsowania typu", e);
		}
		return resultType;
	}

	public FullIdentifyResultRowType getType() { return type; }
	public Object getValue() { return value; }
}
