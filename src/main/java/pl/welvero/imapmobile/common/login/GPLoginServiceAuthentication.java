/*
 * Implements ILogin for a login endpoint that hands out tokens. It builds the request form, treats
 * a JSON reply as success when it has a token and no error, and copies fields from the reply into
 * the UserSettings singleton. initUserSettings stores the username and roles, then caches the
 * token and adds each top-level value that reads as a non-empty string as a settings param.
 * getToken returns null until initUserSettings has parsed a reply that contains a token;
 * validateLoginResponse does not set it.
 */
package pl.welvero.imapmobile.common.login;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welvero.imapmobile.common.config.UserSettings;

public class GPLoginServiceAuthentication implements ILogin {
	
	private String refId = "ArcGIS_AndroidSDK";
	private String requestType = "gettoken";
	private String token;

	@Override
	public Map<String, String> getLoginParams(String username, String password) {
		Map<String, String> params = new HashMap<>();
		params.put("request", requestType);
		params.put("username", username);
		params.put("password", password);
		params.put("clientid", "ref." + refId);
		params.put("Referer", refId);
		params.put("f", "json");
		
		return params;
	}

	@Override
	public boolean validateLoginResponse(String response) {
		try {
			JSONObject responseMsg = new JSONObject(response);
			return isUserAuthenticated(responseMsg);
		} catch (Exception e) {
			Log.e(GPLoginServiceAuthentication.class.getName(), "Blad parsowania odpowiedzi z logowania", e);
			return false;
		}
	}

	private boolean isUserAuthenticated(JSONObject responseMsg) {
		// A reply with both keys, such as {"token":"x","error":{}}, still counts as a failure
		// because the error key wins.
		return !responseMsg.has("error") && responseMsg.has("token");
	}

	@Override
	public void initUserSettings(String response) {
		try {
			JSONObject responseMsg = new JSONObject(response);
			if(responseMsg.has("username")){
				UserSettings.getInstance().setUsername(responseMsg.getString("username"));
			}
			if(responseMsg.has("roles")){
				JSONArray rolesArray = responseMsg.getJSONArray("roles");
				List<String> roles = new ArrayList<String>();
				for (int i=0; i<rolesArray.length(); i++){
					roles.add(rolesArray.getString(i));
				}
				UserSettings.getInstance().setRoles(roles);
			}
			getExtraLoginDataFromResponse(responseMsg);
		} catch(Exception e){
			Log.e(GPLoginServiceAuthentication.class.getName(), "Blad parsowania odpowiedzi z logowania", e);
		}

	}

	private void getExtraLoginDataFromResponse(JSONObject responseMsg) {
		JSONArray keyNames = responseMsg.names();
		// The token is cached before the loop, so a key that fails inside the loop cannot stop the
		// token from being stored.
		parseToken(responseMsg);

		for(int i = 0 ; i < keyNames.length() ; i++){
			// Each key has its own try, so one value that cannot be read only skips that key and
			// the rest are still added.
			try {
				String key = keyNames.getString(i);
				String value = responseMsg.getString(key);
				// The token, username and roles also pass this check, so they end up in the params
				// as well as in their own fields.
				if(value != null && !value.isEmpty()){
					UserSettings.getInstance().getParams().addParam(key, value);
				}
			} catch (Exception e) {
				Log.e(GPLoginServiceAuthentication.class.getName(), "Blad pobierania informacji dodatkowych z logowania", e);
			}
		}
	}

	private void parseToken(JSONObject responseMsg) {
		if(responseMsg.has("token")){
			try {
				token = responseMsg.getString("token");
			} catch (JSONException e) {
				Log.e(GPLoginServiceAuthentication.class.getName(), "Blad pobierania tokena", e);
			}
		}
	}

	@Override
	public String getToken() {
		return token;
	}

}
