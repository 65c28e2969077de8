/*
 * Wraps the param children of an XML element for object identification; a null element leaves the
 * parameters null.
 */
package pl.welvero.imapmobile.model;

import org.w3c.dom.Element;

/**
 * Obiekt reprezentuje element konfiguracji identyfikacji obiektów
 */
public class IdentifyConfig {
	private Parameters params;

	public IdentifyConfig(Element el) {
		if (el != null) {
			setParams(new Parameters(el));
		}
	}

	public Parameters getParams() {
		return params;
	}

	public void setParams(Parameters params) {
		this.params = params;
	}
}
