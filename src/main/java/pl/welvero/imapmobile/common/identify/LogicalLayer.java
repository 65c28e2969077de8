package pl.welvero.imapmobile.common.identify;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the identify service's "logicalLayers" list. Serializable, so a list of them can
 * travel in the LogicalLayersDialog arguments. A missing description stays null.
 */
public class LogicalLayer implements Serializable {
	private String id;
	private String name;
	private String description;

	public LogicalLayer(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getString("id");
		name = jsonObject.getString("name");
		if (jsonObject.has("description")) {
			description = jsonObject.getString("description");
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
