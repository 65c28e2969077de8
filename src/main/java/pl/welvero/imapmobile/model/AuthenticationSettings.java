/*
 * Reads authentication settings from one XML element. The url, type and expiration come from its
 * attributes, while encode, signUpUrl and defaultRoles come from its param children. Values that
 * fail to parse are logged and leave the field at its default.
 */
package pl.welvero.imapmobile.model;

import android.util.Log;

import org.w3c.dom.Element;

import pl.welvero.imapmobile.common.login.AuthenticationType;

public class AuthenticationSettings {

	private AuthenticationType type;
	private String url;
	/**
	 * These defaults hold when the element is null or the value is missing or unparsable:
	 * expiration 10, encode true.
	 */
	private int expiration = 10;
	private boolean encode = true;
	private String signUpUrl;
	private String[] defaultRoles;
	private Parameters parameters;

	public AuthenticationSettings(Element el) {
		if (el != null) {
			this.parameters = new Parameters(el);
			if (el.hasAttribute("url")) {
				this.setUrl(el.getAttribute("url"));
			}

			if (el.hasAttribute("type")) {
				try {
					// valueOf needs the exact enum constant name, case included; an unknown name
					// leaves type null.
					this.setType(AuthenticationType.valueOf(el.getAttribute("type")));
				} catch (Exception e) {
					Log.w(AuthenticationSettings.class.getName(), "Blad parsowania typu autoryzacji", e);
				}
			}

			if (el.hasAttribute("expiration")) {
				try {
					this.setExpiration(Integer.parseInt(el.getAttribute("expiration")));
				} catch (Exception e) {
					Log.w(AuthenticationSettings.class.getName(), "Blad parsowania expiration", e);
				}
			}

			if (parameters.containsParam("encode")) {
				try {
					// parseBoolean never throws: only "true", in any case, gives true, so "yes"
					// turns encoding off.
					this.setEncode(Boolean.parseBoolean(parameters.getParamValue("encode")));
				} catch (Exception e) {
					Log.w(AuthenticationSettings.class.getName(), "Blad parsowania encode", e);
				}
			}
			if (parameters.containsParam("signUpUrl")) {
				this.setSignUpUrl(parameters.getParamValue("signUpUrl"));
			}

			if (parameters.containsParam("defaultRoles")) {
				// Splits on bare commas without trimming: "admin, user" yields "admin" and "
				// user".
				this.defaultRoles = parameters.getParamValue("defaultRoles").split(",");
			}
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public AuthenticationType getType() {
		return type;
	}

	public void setType(AuthenticationType type) {
		this.type = type;
	}

	public int getExpiration() {
		return expiration;
	}

	public void setExpiration(int expiration) {
		this.expiration = expiration;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public String getSignUpUrl() {
		return signUpUrl;
	}

	public void setSignUpUrl(String signUpUrl) {
		this.signUpUrl = signUpUrl;
	}

	public String[] getDefaultRoles() {
		return defaultRoles;
	}

	public void setDefaultRoles(String[] defaultRoles) {
		this.defaultRoles = defaultRoles;
	}
}
