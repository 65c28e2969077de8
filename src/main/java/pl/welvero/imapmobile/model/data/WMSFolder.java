/*
 * Builds a tree of WMS folders from nested JSON. Each folder reads its description, name and
 * abstract, turns every entry of services into a WMS and every entry of folders into a child
 * WMSFolder by recursion, and links each child back through parent. getAllAsAList then flattens
 * one level into a single list of IWMS entries.
 */
package pl.welvero.imapmobile.model.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WMSFolder extends MapService  implements IWMS{

	private static final long serialVersionUID = 1L;

	
	private String description;
	private String abstractStr;
	private WMSFolder parent;
	private List<WMSFolder> folders;
	private List<WMS> services;

    /**
     * Both lists start empty, so a folder without services or folders keys still returns empty
     * lists.
     */
    public WMSFolder() {
		super();
		folders = new ArrayList<>();
		services = new ArrayList<>();
	}

	public WMSFolder(JSONObject object) {
		this();
		try {
			if (object.has("description")) {
				description = object.getString("description");
			}
			if (object.has("name")) {
				setLabel(object.getString("name"));
			}
			if (object.has("abstract")) {
				abstractStr = object.getString("abstract");
			}

			// Services are parsed before subfolders; an exception stops parsing of this folder, so
			// later entries and the folders array may be missing while already-added items remain.
			if (object.has("services")) {
				JSONArray servicesArray =  object.getJSONArray("services");
				for (int i = 0 ; i < servicesArray.length(); i++) {
					WMS wmsObject = new WMS(servicesArray.getJSONObject(i));
					services.add(wmsObject);
				}
			}
			
			if (object.has("folders")) {
				JSONArray foldersArray = object.getJSONArray("folders");
				for (int i = 0 ; i < foldersArray.length(); i++) {
					WMSFolder folderObject = new WMSFolder(foldersArray.getJSONObject(i));
					// Set after the child is fully parsed; the root folder keeps a null parent.
					folderObject.setParent(this);
					folders.add(folderObject);
				}
			}
			
			
		} catch (Exception ex) {
			Log.e("Parsowanie WMS folder", ex.getMessage());
		}

	}
	

	public List<WMSFolder> getFolders() {
		return folders;
	}

	public void setFolders(List<WMSFolder> folders) {
		this.folders = folders;
	}

	public List<WMS> getServices() {
		return services;
	}

	public void setServices(List<WMS> services) {
		this.services = services;
	}
	
	/**
	 * Returns a new list with subfolders first and services after, each group in its stored order;
	 * for example, two folders and three services give five entries, with the folders at positions
	 * 0 and 1.
	 */
	public List<IWMS> getAllAsAList() {
		List<IWMS> folderContent = new ArrayList<>();
		folderContent.addAll(folders);
		folderContent.addAll(services);
		return folderContent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAbstractStr() {
		return abstractStr;
	}

	public void setAbstractStr(String abstractStr) {
		this.abstractStr = abstractStr;
	}

	
	public WMSFolder getParent() {
		return parent;
	}

	public void setParent(WMSFolder parent) {
		this.parent = parent;
	}
 
}
