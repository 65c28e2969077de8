/*
 * Contract for a login scheme: it builds request parameters, validates the reply, applies the
 * reply to settings and exposes the token.
 */
package pl.welvero.imapmobile.common.login;

import java.util.Map;

public interface ILogin {
	Map<String, String> getLoginParams(String username, String password);
	boolean validateLoginResponse(String response);
	void initUserSettings(String response);
	String getToken();
}
