/*
 * Maps language codes to URLs read from XML. The first urls element found anywhere under the given
 * element supplies its url descendants, and each one with both lang and value attributes adds an
 * entry. A null element or no urls element leaves the map empty, and a repeated lang keeps the
 * last value.
 */
package pl.welvero.imapmobile.model;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Obiekt AboutConfig. Adresy URL przypisane do języków
 */
public class AboutConfig {
	private Map<String, String> urls = new HashMap<>();

	public AboutConfig(Element el) {
		if(el != null) {
			NodeList nl = el.getElementsByTagName("urls");
			if (nl != null && nl.getLength() > 0) {
				NodeList nlLangs = ((Element)nl.item(0)).getElementsByTagName("url");
				for (int i = 0; i < nlLangs.getLength(); i++) {
					Element langEl = (Element) nlLangs.item(i);
					if (langEl.hasAttribute("lang") && langEl.hasAttribute("value")) {
						urls.put(langEl.getAttribute("lang"), langEl.getAttribute("value"));
					}
				}
			}
		}
	}

	public Map<String, String> getUrls() {
		return urls;
	}

	public void setUrls(Map<String, String> urls) {
		this.urls = urls;
	}
}
