/*
 * An ordered, serializable list of id/value parameters read from the param elements under an XML
 * element. Lookups scan the list and return the first parameter whose id matches, so any later
 * duplicate is never reached by id.
 */
package pl.welvero.imapmobile.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.model.data.Parameter;

/**
 * Kolekcja parametrów
 */
public class Parameters implements Serializable{
	private static final long serialVersionUID = -1846624540537386738L;

	private List<Parameter> params = new ArrayList<>();

	public Parameters() {
		
	}
	
	public Parameters(Element el) {
		initParams(el, true);
	}

	public Parameters(Element el, boolean findInRoot) {
		initParams(el, findInRoot);
	}
	
	private void initParams(Element el, boolean findInRoot) {
		if (el != null) {
			NodeList nl = el.getElementsByTagName("param");
			if (nl != null) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element childEl = (Element) nl.item(i);
					// getElementsByTagName returns param elements at any depth; with findInRoot
					// true only those whose parent has the same tag name as el are kept, so params
					// nested inside other elements are skipped.
					if (!findInRoot || (childEl.getParentNode() != null && childEl.getParentNode().getNodeName().equals(el.getNodeName()))) {
						params.add(new Parameter(childEl));
					}
				}
			}
		}
	}

	/**
	 * Zwraca parametr o zadanym ID
	 */
	public Parameter getParam(String id) {
		for (Parameter p:params) {
			// A null id or parameter id makes contentEquals throw; the exception is swallowed and
			// the scan goes on, ending in null here, an empty string in getParamValue and false in
			// containsParam.
			try {
				if (id.contentEquals(p.getId())) {
					return p;
				}
			} catch (Exception e) {}
		}
		return null;
	}

	/**
	 * Zwraca wartość parametru o zadanym ID
	 * @return Wartość lub pusty ciąg, gdy nie znaleziono parametru
	 */
	public String getParamValue(String id) {
		for (Parameter p:params) {
			try {
				if (id.contentEquals(p.getId())) {
					return p.getValue();
				}
			} catch (Exception e) {}
		}
		return "";
	}

	/**
	 * Dodaje parametr do kolekcji
	 */
	public void addParam(String id, String value) {
		Parameter p = new Parameter();
		p.setValue(value);
		p.setId(id);
		params.add(p);
	}
	
	/**
	 * Zwraca listę parametrów, których ID zawiera zadaną wartość
	 */
	public List<Parameter> getParamsWithIdLike(String idPart) {
		List<Parameter> result = new ArrayList<>();
		for (Parameter p:params) {
			if (p.getId().contains(idPart)) {
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * Zwraca informację, czy parametr z zadanym ID jest dostępny
	 */
	public boolean containsParam(String id) {
		for (Parameter p:params) {
			try {
				if (id.contentEquals(p.getId())) {
					return true;
				}
			} catch (Exception e) {}
		}
		return false;
	}


	public List<Parameter> getParamsAsList() {
		return params;
	}

	public void setParamsList(List<Parameter> params) {
		this.params = params;
	}
}
