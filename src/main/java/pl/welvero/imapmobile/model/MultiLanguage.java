/*
 * Base for labelled objects whose label can come from a per-language map, picked against the
 * device language, which is read once when the class loads.
 */
package pl.welvero.imapmobile.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class MultiLanguage implements IMultiLanguage, Serializable {

	private static final String currentLocale = Locale.getDefault().getLanguage();

	public MultiLanguage() {
		this.languages = new HashMap<>();
	}

	/**
	 * Ustawienie języków
	 * Ustawia również właściwa etykietę z interfejsu
	 */
	@Override
	public void setLanguages(Map<String, String> languages) {
		this.languages = languages;
		// On a non-Polish device the label is replaced, even if already set, by the entry for the
		// device language or else the "en" entry; e.g. device "de" with {en: "Map"} gives "Map". A
		// Polish device keeps the existing label.
		if(!currentLocale.contentEquals("pl")) {
			if(this.languages.containsKey(currentLocale)) {
				label = this.languages.get(currentLocale);
			} else if(this.languages.containsKey(Locale.ENGLISH.toString())) {
				label = this.languages.get(Locale.ENGLISH.toString());
			}
		}
	}

	private String label;
	private Map<String, String> languages;

	@Override
	public void setLabel(String label) {
		// This only fills an empty label, so after setLanguages has picked one it does nothing;
		// overrideLabel always replaces it.
		if (this.label == null || this.label.isEmpty()) {
			this.label = label;
		}
	}

	public void overrideLabel(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
