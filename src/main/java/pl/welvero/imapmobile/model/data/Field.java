/*
 * Describes a field as two parameter sets read from XML: the field element's own parameters and
 * those of its first domain element.
 */
package pl.welvero.imapmobile.model.data;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.model.Parameters;

public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private Parameters params;
	private Parameters domainParams;
	
	/**
	 * Both sets start empty, so right after construction both getters return non-null values even
	 * when no element or no domain is given.
	 */
	public Field() {
		params 		= new Parameters();
		domainParams = new Parameters();
	}
	
	public Field(Element fieldElement) {
		this();
		
		if (fieldElement != null) {
			setParams(new Parameters(fieldElement));
			
			// Searches all descendants and takes only the first domain element; without one, the
			// empty set from the no-argument constructor stays.
			NodeList domainList = fieldElement.getElementsByTagName("domain");
			if (domainList != null && domainList.getLength() > 0) {
				
				Element de = (Element)domainList.item(0); 
				setDomainParams(new Parameters(de));
				
			}
		}
		
	}
	
	public Parameters getParams() {
		return params;
	}

	public void setParams(Parameters params) {
		this.params = params;
	}

	public Parameters getDomainParams() {
		return domainParams;
	}

	public void setDomainParams(Parameters domainParams) {
		this.domainParams = domainParams;
	}
	
}
