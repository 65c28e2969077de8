/*
 * Models a widget configured by XML and kept in a database table. The XML constructor reads
 * attributes, language labels, parameters, query modules and field definitions in that order. The
 * Cursor constructor and asDatabaseObject exchange only id, label and command, so every other
 * value is lost when a widget is restored from the database. Query modules and fields are created
 * lazily by their getters, so the getters never return null.
 */
package pl.welvero.imapmobile.model.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.MultiLanguage;
import pl.welvero.imapmobile.model.Parameters;
import pl.welvero.imapmobile.model.data.querymodules.QueryModule;
import pl.welvero.imapmobile.model.database.DatabaseConstants;
import pl.welvero.imapmobile.model.database.IDatabaseConfigObject;
import pl.welvero.imapmobile.view.querymodule.QueryModuleFactory;

/**
 * 
 * Model appki danych
 */
public class GPWidget extends MultiLanguage implements
		IDatabaseConfigObject, Serializable {

	private static final long serialVersionUID = 1L;
	
	
	private String id;
	private String command;
	private boolean exist;
	private boolean limited;
	private String role;
	private String icon;
	private boolean isPublic;
	private boolean isDefault;

    /**
     * Null until parsed or first requested; getQueryModules replaces null with an empty list.
     */
    private List<QueryModule> queryModules;


	private Parameters params;
	private List<Field> fields;

	public GPWidget() {
		
	}
	
	/**
	 * Restores the three columns written by asDatabaseObject; flags, role, icon and parameters
	 * keep their defaults (false or null), and modules and fields come back as empty lists through
	 * their getters.
	 */
	public GPWidget(Cursor c) {
		if (c != null) {
			this.id = c.getString(c.getColumnIndex(DatabaseConstants.ID.toString()));
			setLabel(c.getString(c.getColumnIndex(DatabaseConstants.LABEL.toString())));
			this.command = c.getString(c.getColumnIndex(DatabaseConstants.COMMAND.toString()));
		}
	}

	/**
	 * When the element is null, params stays null, while fields and query modules still fall back
	 * to empty lists through their getters.
	 */
	public GPWidget(Element gpWidget) {
		if (gpWidget != null) {
			initAttributes(gpWidget);
			initLangs(gpWidget);
			setParams(new Parameters(gpWidget));
			initQueryModules(gpWidget);
            initFields(gpWidget);
		}
	}

	private void initLangs(Element gpWidget) {
		// Collects lang elements from the whole subtree, including any nested inside fields or
		// query modules, and hands them to the shared parser.
		NodeList langs = gpWidget.getElementsByTagName("lang");
		setLanguages(Utils.getInstance().parseLanguages(langs));
	}

	private void initAttributes(Element gpWidget) {
		if(gpWidget.hasAttribute("id")) {
			id = gpWidget.getAttribute("id");
		}
		
		if(gpWidget.hasAttribute("command")) {
			command = gpWidget.getAttribute("command");
		}
		// Each boolean attribute becomes true only for the text "true" in any letter case; absent
		// or other values leave the field false.
		if (gpWidget.hasAttribute("exist")) {
			try {
				exist = Boolean.parseBoolean(gpWidget.getAttribute("exist"));
			} catch (Exception e) {
				Log.w(GPWidget.class.getName(), "Nieprawidlowa wartosc atrybutu exist", e);
			}
		}
		
		if (gpWidget.hasAttribute("limited")) {
			try {
				limited = Boolean.parseBoolean(gpWidget.getAttribute("limited"));
			} catch (Exception e) {
				Log.w(GPWidget.class.getName(), "Brak ",e);
			}
		}
		
		// The label attribute goes to the inherited MultiLanguage label used by toString and
		// asDatabaseObject.
		if(gpWidget.hasAttribute("label")) {
			setLabel(gpWidget.getAttribute("label"));
		}
		
		if (gpWidget.hasAttribute("role")) {
			role = gpWidget.getAttribute("role");
		}
		
		if (gpWidget.hasAttribute("icon")) {
			icon = gpWidget.getAttribute("icon");
		}
		
		if (gpWidget.hasAttribute("public")) {
			try {
				isPublic = Boolean.parseBoolean(gpWidget.getAttribute("public"));
			} catch (Exception e) {
				Log.w(GPWidget.class.getName(), "Nieprawidlowa wartosc parametru public", e);
			}
		}
		
		if (gpWidget.hasAttribute("default")) {
			try {
				isDefault = Boolean.parseBoolean(gpWidget.getAttribute("default"));
			} catch (Exception e) {
				Log.w(GPWidget.class.getName(), "Nieprawidlowa wartosc atrybutu defualt", e);
			}
		}
	}
	
	/**
	 * Only the first query-modules element is passed to the factory; with none, the list stays
	 * null until getQueryModules creates it.
	 */
	private void initQueryModules(Element gpWidget) {
		NodeList modules = gpWidget.getElementsByTagName("query-modules");
		if (modules != null && modules.getLength() > 0) {
			queryModules = QueryModuleFactory.createQueryModules((Element)modules.item(0));
		}
	}

	
	/**
	 * Takes the first fields element, then every field descendant under it; each Field is appended
	 * through getFields, so the list exists before the first add.
	 */
	private void initFields(Element gpWidget) {
		NodeList fieldsList = gpWidget.getElementsByTagName("fields");
		if (fieldsList != null && fieldsList.getLength() > 0) {
			 NodeList fieldList = ((Element)fieldsList.item(0)).getElementsByTagName("field");
			 if (fieldList != null) {
				 for (int i = 0 ; i < fieldList.getLength() ; i++) {
					 Element fieldElement = (Element) fieldList.item(i);
					 this.getFields().add(new Field(fieldElement));
				 }
			 }
		}
	}
	
	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	

	public boolean isLimited() {
		return limited;
	}

	public void setLimited(boolean limited) {
		this.limited = limited;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	/**
	 * Writes id, label and command, the same three columns the Cursor constructor reads back.
	 */
	@Override
	public ContentValues asDatabaseObject() {
		ContentValues cv = new ContentValues();
		cv.put(DatabaseConstants.ID.toString(), this.id);
		cv.put(DatabaseConstants.LABEL.toString(), getLabel());
		cv.put(DatabaseConstants.COMMAND.toString(), command);
		
		return cv;
	}
	
	@Override
	public String toString() {
		return getLabel();
	}

	public List<QueryModule> getQueryModules() {
        if (queryModules == null) {
            queryModules = new ArrayList<>();
        }
		return queryModules;
	}

	public void setQueryModules(List<QueryModule> queryModules) {
		this.queryModules = queryModules;
	}

	public Parameters getParams() {
		return params;
	}

	public void setParams(Parameters params) {
		this.params = params;
	}

	public List<Field> getFields() {
        if (fields == null) {
            fields = new ArrayList<>();
        }
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
}
