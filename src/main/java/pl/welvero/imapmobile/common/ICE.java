/*
 * Keeps emergency-contact settings (recipient, its phone number type and the message) as strings
 * in the app's main SharedPreferences file, and reads the default and constant message parts from
 * the emergency parameters in Config. The recipient is either a phone number or a contact lookup
 * key: getRecipientPhoneNumber returns a numeric value as is, and otherwise queries the contacts
 * provider by lookup key and saved phone type. getRecipientDisplayName resolves the same key to a
 * display name. Both lookups return the stored recipient unchanged when no row matches or the
 * query throws.
 */
package pl.welvero.imapmobile.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.SharedPreferencesOperations;
import pl.welvero.imapmobile.model.Parameters;

public class ICE {

    private Context context;
    /**
     * Fetched once in the constructor; the default and constant message parts are read from it on
     * each call.
     */
    private Parameters emergency;

    public ICE(Context context) {
        this.context = context;
        emergency = Config.getInstance().getEmergency();
    }

    private String TAG = this.getClass().getSimpleName();

    public String getRecipient() {
        return getValueFromSharedPreferences("pl.welvero.imap.ice.recipient", "");
    }

    /**
     * Only values that fit a long count, with an optional sign. "48600123456" passes, but spaces
     * or dashes fail.
     */
    private boolean isNumber(String message) {
        try {
            //noinspection ResultOfMethodCallIgnored
            Long.valueOf(message);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Wartosc: " + message + " nie jest liczba", e);
            return false;
        }
    }

    public String getRecipientPhoneNumberType() {
        return getValueFromSharedPreferences("pl.welvero.imap.ice.recipient.phone.number.type", "");
    }

    /**
     * Joins the user message, a newline, then the constant part from configuration.
     */
    public String getFullMessageContent() {
        return getUserMessage() + "\n" + getConstantMessagePart();
    }

    /**
     * A stored empty string also falls back to the configured default, not only a missing key.
     */
    public String getUserMessage() {
        String defaultMessage = getDefaultMessage();
        String message = getValueFromSharedPreferences("pl.welvero.imap.ice.message", defaultMessage);
        if (message == null || message.isEmpty()) {
            message = defaultMessage;
        }
        return message;
    }

    public String getDefaultMessage() {
        return emergency.getParamValue("defaultMessage");
    }

    public String getConstantMessagePart() {
        return emergency.getParamValue("constantMessage");
    }

    private String getValueFromSharedPreferences(String key, String defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString(key, defValue);
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(SharedPreferencesOperations.getMainKey(), Context.MODE_PRIVATE);
    }

    public void saveMessageContent(String message) {
        saveInSharedPreferences("pl.welvero.imap.ice.message", message);
    }

    public void saveRecipient(String recipient) {
        saveInSharedPreferences("pl.welvero.imap.ice.recipient", recipient);
    }

    public void saveRecipientPhoneNumberType(String recipientPhoneNumberType) {
        saveInSharedPreferences("pl.welvero.imap.ice.recipient.phone.number.type", recipientPhoneNumberType);
    }

    private void saveInSharedPreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        // apply() writes to disk in the background, while later reads through the same preferences
        // see the new value at once.
        edit.apply();
    }

    /**
     * An unset recipient reads as an empty string, fails isNumber, is looked up as a key and, with
     * no matching row, is returned as an empty string.
     */
    public String getRecipientPhoneNumber() {
        String phone = getRecipient();

        if (!isNumber(phone)) {
            phone = getRecipientPhoneNumberFromContact(phone);
        }

        return phone;
    }

    public String getRecipientPhoneNumberFromContact(String phone) {
        try {
            // Both the lookup key and the saved phone type must match, and only the first matching
            // row is used.
            String[] whereArgs = new String[]{phone, getRecipientPhoneNumberType()};

            String[] columns = new String[]{ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};

            Cursor c = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    , columns
                    , ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ? and " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?"
                    , whereArgs
                    , null);
            if (c != null && c.moveToFirst()) {
                phone = getDataFromColumn(c, ContactsContract.CommonDataKinds.Phone.NUMBER);
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "Blad pobierania numeru telefonu z listy klientow", e);
        }

        return phone;
    }

    private String getDataFromColumn(Cursor cur, String column) {
        try {
            // A column missing from the cursor or one that cannot be read yields an empty string
            // instead of an exception.
            return cur.getString(cur.getColumnIndex(column));
        } catch (Exception e) {
            Log.w(ICE.class.getName(), "Nie mozna pobrac wartosci z kolumny " + column, e);
            return "";
        }

    }

    /**
     * With no matching row the stored recipient itself is returned, for example a literal phone
     * number.
     */
    public String getRecipientDisplayName() {
        String displayName = getRecipient();
        try {
            String[] whereArgs = new String[]{displayName};

            String[] columns = new String[]{ContactsContract.Contacts.DISPLAY_NAME};

            Cursor c = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI
                    , columns
                    , ContactsContract.Contacts.LOOKUP_KEY + " = ?"
                    , whereArgs
                    , null);
            if (c != null && c.moveToFirst()) {
                displayName = getDataFromColumn(c, ContactsContract.Contacts.DISPLAY_NAME);
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "Blad pobierania numeru telefonu z listy klientow", e);
        }

        return displayName;
    }

}
