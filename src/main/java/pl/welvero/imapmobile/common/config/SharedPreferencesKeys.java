/*
 * Holds the key strings for values kept in shared preferences. ConfigLoader reads and writes
 * CONFIG_KEY and CONFIG_URL through SharedPreferencesOperations. Each key is a distinct string, so
 * no two constants address the same entry.
 */
package pl.welvero.imapmobile.common.config;

public class SharedPreferencesKeys {

    public static final String CONFIG_KEY = "pl.welvero.imap.config";

    public static final String GPMAP_KEY = "pl.welvero.imap.gpmap";

    public static final String ICE_RECIPIENT = "pl.welvero.imap.ice.recipient";

    public static final String ICE_RECIPIENT_PHONE_NUMBER_TYPE = "pl.welvero.imap.ice.recipient.phone.number.type";

    public static final String ICE_MESSAGE = "pl.welvero.imap.ice.message";

    public static final String GPS_KEY = "pl.welvero.imap.gps";

    public static final String SEARCH_TYPE_KEY = "pl.welvero.imap.search_type";

    public static final String CONFIG_URL = "pl.welvero.imap.config_url";
}
