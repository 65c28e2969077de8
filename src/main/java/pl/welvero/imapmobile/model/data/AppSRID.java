/*
 * Holds one spatial reference option read from an XML element's label, id, epsg and default
 * attributes; its label doubles as its string form.
 */
package pl.welvero.imapmobile.model.data;

import android.util.Log;

import org.w3c.dom.Element;

public class AppSRID {

	private String label;
	private String id;
	private int epsg;
	private boolean isDefault;

	public AppSRID(Element srid) {
		if (srid != null) {
			if(srid.hasAttribute("label")) {
				setLabel(srid.getAttribute("label"));
			}
			if(srid.hasAttribute("id")) {
				setId(srid.getAttribute("id"));
			}
			// A non-numeric epsg is logged and leaves epsg at 0; for example, "2180" gives 2180
			// and "abc" gives 0.
			if(srid.hasAttribute("epsg")) {
				try {
					setEpsg(Integer.parseInt(srid.getAttribute("epsg")));
				} catch (Exception ex) {
					Log.w("AppSRID", "Bledna wartosc epsg", ex);
				}
			}
			// parseBoolean yields true only for "true" in any letter case, so any other text
			// leaves the option non-default.
			if(srid.hasAttribute("default")) {
                try {
                    setDefault(Boolean.parseBoolean(srid.getAttribute("default")));
                } catch (Exception ex) {
                    Log.wtf("AppSRID", "Bledna wartosc default", ex);
                }
            }
		}
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getEpsg() {
		return epsg;
	}

	public void setEpsg(int epsg) {
		this.epsg = epsg;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * Returns the label, which is null when the element had no label attribute.
	 */
	@Override
	public String toString() {
		return label;
	}
}
