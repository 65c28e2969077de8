/*
 * Turns one entry of a full identify response into a row. The JSON constructor sorts each parsed
 * IdentifyValue into either the object-id slot or the display list, keeps the geometry as raw JSON
 * text, and records the service and layer ids. getGeometry rebuilds the geometry only on demand,
 * using the spatial reference id stored at construction, so the serialized state holds a String
 * rather than a Geometry.
 */
package pl.welvero.imapmobile.common.identify;

import android.util.Log;

import com.esri.arcgisruntime.geometry.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welvero.imapmobile.common.GeometryFactory;

public class FullIdentifyResultRow implements Serializable {
	private static final long serialVersionUID = -3859247802565360795L;

	private List<IdentifyValue> values;
	private IdentifyValue objectId;
	/**
	 * Raw geometry JSON; null when the entry had no geometry key or its value was JSON null.
	 */
	private String geometryObjectStr;
	private int spatialReferenceId;
	private String serviceId;
	private String layerId;
	
	/**
	 * Starts with an empty values list; the other fields stay unset until the setters run, and
	 * objectId has no setter.
	 */
	public FullIdentifyResultRow() {
		values = new ArrayList<IdentifyValue>();
	}
	
	/**
	 * A bad element of values is logged and skipped by the inner catch, so one malformed value
	 * doesn't drop the rest; an error in the outer block leaves the later fields unset.
	 */
	public FullIdentifyResultRow(JSONObject jsonObject, int spatialReferenceId) {
		values = new ArrayList<IdentifyValue>();
		this.spatialReferenceId = spatialReferenceId;
		try {
			if (jsonObject.has("values")) {
				JSONArray valuesArray = jsonObject.getJSONArray("values");
				for (int i = 0; i < valuesArray.length(); i++) {
					try {
						JSONObject valueObject = valuesArray.getJSONObject(i);
						IdentifyValue value = new IdentifyValue(valueObject);
						// Values whose text is empty are dropped, including those that
						// IdentifyValue reduced to empty; if several oidField values appear, the
						// last one becomes objectId.
						if (value.getValue() != null && !value.getValue().toString().isEmpty()) {
							if (value.getType() == FullIdentifyResultRowType.oidField) {
								objectId = value;
							} else {
								getValues().add(value);
							}
						}
					} catch (Exception e) {
						Log.e(IdentifyUtils.class.getName(), "Blad parsowania FullIdentify", e);
					}
				}
			}
			// The isNull check keeps a JSON null geometry away from getJSONObject, which would
			// throw on it.
			if (jsonObject.has("geometry") && !jsonObject.isNull("geometry")) {
				geometryObjectStr = jsonObject.getJSONObject("geometry").toString();
			}
			if (jsonObject.has("serviceId")) {
				// get(...).toString() takes numeric ids as well as strings, e.g. 3 becomes "3".
				serviceId = jsonObject.get("serviceId").toString();
			}
			if (jsonObject.has("layerId")) {
				layerId = jsonObject.get("layerId").toString();
			}
		} catch (Exception e) {
			Log.e(FullIdentifyResultRow.class.getName(), "Blad parsowania wyniku z pelnej identyfikacji", e);
		}
	}
	
	/**
	 * Parses the stored JSON again on every call; returns null when no geometry was stored.
	 */
	public Geometry getGeometry() {
		return geometryObjectStr != null ? GeometryFactory.parseGeometry(geometryObjectStr, spatialReferenceId) : null;
	}
	
	/**
	 * Joins values with single spaces and trims the trailing one, so values a and b give "a b",
	 * and an empty list gives "".
	 */
	public String getValuesAsString() {
		String valuesString = "";
		
		for (IdentifyValue value : values) {
			valuesString = valuesString + value.getValue() + " ";
		}
		
		return valuesString.trim();
	}
	
	public List<IdentifyValue> getValues() { return values; }
	public void setValues(List<IdentifyValue> values) { this.values = values; }

	public String getLayerId() { return layerId; }
	public void setLayerId(String layerId) { this.layerId = layerId; }

	public String getServiceId() { return serviceId; }
	public void setServiceId(String serviceId) { this.serviceId = serviceId; }

	public IdentifyValue getObjectId() { return objectId; }
}
