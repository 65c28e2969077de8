/*
 * Process-wide singleton that holds the signed-in user's name, password, token, parameters and
 * role lists, together with an authenticated flag. hasPermissions uses the flag to choose between
 * the user's roles and the default roles. clear resets the name, password, flag, parameters and
 * roles, but leaves the token and the default roles as they were.
 */
package pl.welvero.imapmobile.common.config;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.model.HasRoles;
import pl.welvero.imapmobile.model.Parameters;

/**
 * Dane ustawień użytkownika.
 */
public class UserSettings {

    private static UserSettings instance;

    private Parameters params = new Parameters();

    private String username;

    private String password;

    private String token;

    private List<String> roles;

    private List<String> defaultRoles;

    private boolean isAuthenticated = false;

    private UserSettings() {
        roles = new ArrayList<>();
        defaultRoles = new ArrayList<>();
    }

    public static UserSettings getInstance() {
        if (instance == null) {
            instance = new UserSettings();
        }

        return instance;
    }

    /**
     * roles gets a new list rather than being emptied, so a list obtained earlier from getRoles
     * keeps its old entries. The parameters are cleared in place through the list returned by
     * getParamsAsList.
     */
    public void clear() {
        username = null;
        password = null;
        isAuthenticated = false;
        params.getParamsAsList().clear();
        roles = new ArrayList<>();
    }

    public void setAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    /**
     * Metoda sprawdza czy użytkownik ma którąkolwiek z ról przypisanych do podanego obiektu.
     * Dla niezalogowanego użytkownika sprawdzane są role domyślne.
     *
     * @param hasRoles obiekt posiadający przypisane role (np. widget)
     * @return true/false
     */
    public boolean hasPermissions(final HasRoles hasRoles) {
        // Example: not authenticated, defaultRoles ["guest"], object roles ["admin","guest"] gives
        // true. An object whose getRoles returns null always gives false.
        List<String> userRoles = isAuthenticated() ? roles : defaultRoles;
        return hasRoles.getRoles() != null && userHasRole(hasRoles.getRoles(), userRoles);
    }

    /**
     * Stops at the first role found in userRoles. An empty roles array leaves result false.
     * Example: roles ["a","b"] with userRoles ["b"] misses on "a", matches on "b" and returns
     * true.
     */
    public boolean userHasRole(String[] roles, List<String> userRoles) {
        boolean result = false;

        for (int i = 0; i < roles.length; i++) {
            String role = roles[i];
            result = userRoles.contains(role);

            if (result) {
                break;
            }
        }

        return result;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public Parameters getParams() {
        return params;
    }

    public void setParams(final Parameters params) {
        this.params = params;
    }

    public String getToken() {
        return token;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(final List<String> roles) {
        this.roles = roles;
    }

    public List<String> getDefaultRoles() {
        return defaultRoles;
    }

    public void setDefaultRoles(final List<String> defaultRoles) {
        this.defaultRoles = defaultRoles;
    }
}
