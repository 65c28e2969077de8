/*
 * Represents a single WMS entry built from a JSON object. It is typed as WMS through the
 * no-argument constructor and adds a version, folder name and visibility flag to MapService.
 */
package pl.welvero.imapmobile.model.data;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class WMS extends MapService implements IWMS, Serializable{

	private static final long serialVersionUID = 1L;
	
	private String version;
	private String folderName;
	private boolean isVisible;

    public WMS() {
		super();
		setType(MapServiceType.WMS);
		
	}

	/**
	 * The JSON name becomes both label and id; if reading any key fails, the error is logged and
	 * values set before it remain.
	 */
	public WMS(JSONObject object) {	
		this();
		try {
			if (object.has("name")) {
				String name = object.getString("name");
				setLabel(name);
				setId(name);
			}
			if (object.has("serviceUrl")) {
				setServiceUrl(object.getString("serviceUrl"));
			}
			
			if(object.has("version")) {
				version = object.getString("version");
			}
			
		} catch (Exception ex) {
			Log.e("WMSOBJECT", ex.getMessage());
		}
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	
}
