/*
 * Serializable holder of one feature's attribute list, as filled by QueryObjectDataFactory; the
 * no-argument constructor leaves the list null.
 */
package pl.welvero.imapmobile.model;

import java.io.Serializable;
import java.util.List;

import pl.welvero.imapmobile.view.adapter.datadetails.Attribute;

public class Feature implements Serializable {

	private List<Attribute> attributes;

	public Feature() {

	}

	public Feature(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

}
