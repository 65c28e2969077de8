/*
 * Holds the string keys shared by the registration service: a local broadcast action name and a
 * shared preferences flag.
 */
package pl.welvero.imapmobile.common.gcm;

/**
 * Registration intent result receiver keys
 */
public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
