// Stand-in for the ArcGIS Runtime SDK's UserCredential, written for this project: only the members
// the app calls. It is kept by the layers and services it is given to.
package com.esri.arcgisruntime.security;

public class UserCredential {

    private final String username;
    private final String password;
    private final String referer;

    public UserCredential(String username, String password) {
        this(username, password, null);
    }

    public UserCredential(String username, String password, String referer) {
        this.username = username;
        this.password = password;
        this.referer = referer;
    }
}
