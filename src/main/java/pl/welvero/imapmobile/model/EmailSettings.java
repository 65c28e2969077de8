/*
 * Holds email body and subject texts in several languages, read from XML, and picks the one for
 * the current language. For the first body and first subject element, an optional label attribute
 * becomes an entry with id "label", followed by one Language entry per nested lang element.
 * getBodyText and getSubjectText search those lists against the configured language.
 */
package pl.welvero.imapmobile.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.model.data.Language;

public class EmailSettings {

	private static final String LABEL = "label";

	private List<Language> body = new ArrayList<>();
	private List<Language> subject = new ArrayList<>();

	public EmailSettings() {

	}

	public EmailSettings(Element el) {
		NodeList nl = el.getElementsByTagName("body");
		if (nl != null && nl.getLength() > 0) {
			Element bodyEl = (Element) nl.item(0);
			// The label entry goes in before the lang entries, and that order drives the selection
			// in the text getters.
			if (bodyEl.hasAttribute(LABEL)) {
				Language l = new Language();
				l.setId(LABEL);
				l.setLabel(bodyEl.getAttribute(LABEL));
				getBody().add(l);
			}
			NodeList nlLangs = bodyEl.getElementsByTagName("lang");
			if (nlLangs != null && nlLangs.getLength() > 0) {
				for (int i = 0; i < nlLangs.getLength(); i++) {
					Element langEl = (Element) nlLangs.item(i);
					Language l = new Language(langEl);
					getBody().add(l);
				}
			}
		}
		nl = el.getElementsByTagName("subject");
		if (nl != null && nl.getLength() > 0) {
			Element subjectEl = (Element) nl.item(0);
			if (subjectEl.hasAttribute(LABEL)) {
				Language l = new Language();
				l.setId(LABEL);
				l.setLabel(subjectEl.getAttribute(LABEL));
				getSubject().add(l);
			}

			NodeList nlLangs = subjectEl.getElementsByTagName("lang");
			if (nlLangs != null && nlLangs.getLength() > 0) {
				for (int i = 0; i < nlLangs.getLength(); i++) {
					Element langEl = (Element) nlLangs.item(i);
					Language l = new Language(langEl);

					getSubject().add(l);
				}
			}
		}
	}

	public List<Language> getBody() {
		return body;
	}

	public void setBody(List<Language> body) {
		this.body = body;
	}

	public List<Language> getSubject() {
		return subject;
	}

	public void setSubject(List<Language> subject) {
		this.subject = subject;
	}

	public String getBodyText() {
		String result = "";
		// Later matches overwrite earlier ones: with [label "A", pl "B"] and language pl the
		// result is "B", but with the label entry last it would be "A"; no match gives an empty
		// string.
		for (Language l : body) {
			if (l.getId().equals(Config.getInstance().getCurrentLanguage())) {
				result = l.getLabel();
			}
			if (l.getId().equals(LABEL)) {
				result = l.getLabel();
			}
		}

		return result;
	}

	public String getSubjectText() {
		String result = "";
		for (Language l : subject) {
			// Unlike the body, the first entry for the current language returns at once; otherwise
			// the last label entry is used, or an empty string.
			if (l.getId().equals(Config.getInstance().getCurrentLanguage())) {
				return l.getLabel();
			}
			if (l.getId().equals(LABEL)) {
				result = l.getLabel();
			}
		}
		return result;
	}
}
