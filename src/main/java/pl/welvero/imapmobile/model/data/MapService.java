/*
 * Models a map service described either by an XML service element or by a database row. The XML
 * constructor reads identity, URL, label, type and security attributes, then language labels,
 * parameters, legend groups and layers. The Cursor constructor and asDatabaseObject exchange only
 * id, map id, label, URL, secured and type. Legend groups and layers begin as empty lists and are
 * filled only from XML. WMS and WMSFolder extend this class to reuse its label, id, URL and type.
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

import pl.welvero.imapmobile.common.layers.AdditionalLayerData;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.MultiLanguage;
import pl.welvero.imapmobile.model.Parameters;
import pl.welvero.imapmobile.model.database.DatabaseConstants;
import pl.welvero.imapmobile.model.database.IDatabaseConfigObject;

/**
 *
 * Model < service >
 */
public class MapService extends MultiLanguage implements
		IDatabaseConfigObject, Serializable {

	private static final long serialVersionUID = 1L;

    public static final String P_WHERE = "where";
	public static final String  P_DESCRIPTION = "description";
	public static final String P_CALLOUT_TITLE_TEMPLATE = "calloutTitleTemplate";
	public static final String P_CALLOUT_IMAGE_TEMPLATE = "calloutImageTemplate";
	public static final String P_CALLOUT_DETAIL_TEMPLATE = "calloutDetailTemplate";
	public static final String P_CALLOUT_IMAGE_ACTION_ID = "calloutImageActionId";
	public static final String P_RENDERER = "renderer";

	private String TAG = this.getClass().getSimpleName();
	
	private String id;
	private String mapId;
	private String serviceUrl;
	private boolean secured;
	private MapServiceType type;
	/**
	 * Starts empty, so a service built without an element still has a parameter set.
	 */
	private Parameters params = new Parameters();
	private AdditionalLayerData layerData;

    private List<LegendGroup> legendGroups = new ArrayList<>();
    private List<Layer> layers = new ArrayList<>();

	public MapService() {
	}
	
	public MapService(Cursor c) {
		
		if (c != null) {
			id = c.getString(c.getColumnIndex(DatabaseConstants.ID.toString()));
			mapId = c.getString(c.getColumnIndex(DatabaseConstants.MAP_ID.toString()));
			setLabel(c.getString(c.getColumnIndex(DatabaseConstants.LABEL.toString())));
			serviceUrl = c.getString(c.getColumnIndex(DatabaseConstants.SERVICE_URL.toString()));
				
			// The secured column is read as an integer, where any non-zero value means true.
			secured = (c.getInt(c.getColumnIndex(DatabaseConstants.SECURED.toString())) != 0);
			// The stored type text must equal an enum constant name exactly; a failed valueOf is
			// logged and leaves type null, as does an empty or null column.
			String typeStr = c.getString(c.getColumnIndex(DatabaseConstants.TYPE.toString()));
			if (typeStr != null && !typeStr.isEmpty())
			try {
				type = MapServiceType.valueOf(typeStr);
			} catch (Exception ex) {
				Log.e(MapService.class.getName(), "Blad parsowania typu serwisu", ex);
			}
		}
	}
	
	public MapService(Element service) {
			
		if (service != null) {
				
			// The XML mapId attribute fills both id and mapId, so the two match for XML-built
			// services.
			if(service.hasAttribute("mapId")) {
				id = service.getAttribute("mapId");
				mapId = id;
				Log.d(TAG, "mapId: " + mapId);
			}
			
			if(service.hasAttribute("service")) {
				serviceUrl = service.getAttribute("service");
			}
			
			if(service.hasAttribute("label")) {
				setLabel(service.getAttribute("label"));
			}
			
			if (service.hasAttribute("type")) {
				try {
					// Compares the attribute with each constant name, case-sensitively, and only
					// then calls valueOf, so an unknown value such as "Dynamic" leaves type null
					// without an exception.
					for (MapServiceType serviceType : MapServiceType.values()) {
						if (serviceType.name().equals(service.getAttribute("type".toLowerCase()))) {
							type = MapServiceType.valueOf(service.getAttribute("type".toLowerCase()));
						}
					}
				} catch (Exception ex) {
					Log.e(MapService.class.getName(), "Blad parsowania typu serwisu w klasie MapService", ex);
				}
			}

			if (service.hasAttribute("secured")) {
				// Only "true" in any letter case makes the service secured.
				secured = Boolean.parseBoolean(service.getAttribute("secured"));
			}
			
			

			NodeList langList = service.getElementsByTagName("lang");
			setLanguages(Utils.getInstance().parseLanguages(langList));
			setParams(new Parameters(service));
			
			// Uses the first legendGroups element and adds every group element beneath it, in
			// document order.
			NodeList legendGroupsList = service.getElementsByTagName("legendGroups");
			if (legendGroupsList != null && legendGroupsList.getLength() > 0) {
				NodeList groups = ((Element)legendGroupsList.item(0)).getElementsByTagName("group");
				if (groups != null) {
					for (int i = 0 ; i < groups.getLength() ; i ++) {
						Element g = (Element) groups.item(i);
						this.legendGroups.add(new LegendGroup(g));
						
					}
				}
			}
			
			// Every layer element anywhere under the service becomes a Layer, since the search is
			// not limited to direct children.
			NodeList layersList = service.getElementsByTagName("layer");
            if (layersList != null) {
                for (int i = 0; i < layersList.getLength(); i++) {
                    Element l = (Element) layersList.item(i);
                    this.layers.add(new Layer(l));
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
	
	public String getServiceUrl() {
		return serviceUrl;
	}
	
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	
	public MapServiceType getType() {
		return type;
	}
	
	public void setType(MapServiceType type) {
		this.type = type;
	}
	
	public boolean isSecured() {
		return secured;
	}
	
	public void setSecured(boolean secured) {
		this.secured = secured;
	}

	public List<LegendGroup> getLegendGroups() {
		return legendGroups;
	}

	public void setLegendGroups(List<LegendGroup> legendGroups) {
		this.legendGroups = legendGroups;
	}

	public List<Layer> getLayers() {
		return layers;
	}

	public void setLayers(List<Layer> layers) {
		this.layers = layers;
	}

	@Override
	public ContentValues asDatabaseObject() {
		ContentValues cv = new ContentValues();
		cv.put(DatabaseConstants.ID.toString(), this.id);
		cv.put(DatabaseConstants.LABEL.toString(), getLabel());
		// The boolean is stored by ContentValues and read back in the Cursor constructor as an
		// integer compared with zero.
		cv.put(DatabaseConstants.SECURED.toString(), secured);
		cv.put(DatabaseConstants.SERVICE_URL.toString(), serviceUrl);
		// The type is stored by its enum name, so the Cursor constructor's valueOf can restore it.
		cv.put(DatabaseConstants.TYPE.toString(), type.toString());
		cv.put(DatabaseConstants.MAP_ID.toString(), mapId);
		return cv;
	}

	public Parameters getParams() {
		return params;
	}

	public void setParams(Parameters params) {
		this.params = params;
	}

	public AdditionalLayerData getLayerData() {
		return layerData;
	}

	public void setLayerData(AdditionalLayerData layerData) {
		this.layerData = layerData;
	}

	public String getMapId() {
		return mapId;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}


}
