/*
 * Holds the email settings of the current-position configuration, built from the first email
 * element found under the given XML element; with none, or via the empty constructor, they stay
 * null.
 */
package pl.welvero.imapmobile.model;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Konfiguracja aktualnej pozycji użytkownika
 */
public class ActualPosition {
	private EmailSettings emailSettings;

	public ActualPosition() {

	}
	public ActualPosition(Element el) {
		NodeList nl = el.getElementsByTagName("email");
		if (nl != null && nl.getLength() > 0) {
			emailSettings = new EmailSettings((Element) nl.item(0));
		}
	}

	public EmailSettings getEmailSettings() {
		return emailSettings;
	}

	public void setEmailSettings(EmailSettings emailSettings) {
		this.emailSettings = emailSettings;
	}
}
