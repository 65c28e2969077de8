/*
 * Binds the emergency-contact widgets in the settings view to the ICE store. On construction it
 * finds the widgets, wires their clicks and loads the saved contact name and message. Tapping the
 * contact icon opens a phone picker with startActivityForResult, and SettingsActivity later passes
 * the result to processOnActivityResult, which shows the chosen name and stores its lookup key and
 * phone type. On pause, saveSettings writes the message and writes the recipient only when the
 * contact field is numeric. The help label opens a web page whose address comes from the emergency
 * config.
 */
package pl.welvero.imapmobile.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.ICE;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.gpaction.command.AcEmergency;

public class ICESettingsHandler implements SettingsHandler {

    /**
     * Request code shared by showContactsApp and processOnActivityResult. The activity stops at
     * the first handler that claims a result, so another handler that also used 1 would have its
     * results taken here.
     */
    private final int PICK_CONTACT = 1;

    private final View settingsView;
    private final SettingsActivity settingsActivity;

    private ImageView ivSelectContact;
    private EditText etICEContact;
    private EditText etMessageContent;
    private TextView tvICE;

    /**
     * initWidgets must run first, because the listener and load steps use the widget fields.
     * settingsView must be non-null here, since findViewById is called on it.
     */
    public ICESettingsHandler(View settingsView, SettingsActivity settingsActivity) {
        this.settingsView = settingsView;
        this.settingsActivity = settingsActivity;
        initWidgets();
        initListeners();
        initICESettings();
    }

    private void initWidgets() {
        ivSelectContact = (ImageView) settingsView.findViewById(R.id.ivSelectContact);
        etICEContact = (EditText) settingsView.findViewById(R.id.etICEContact);
        etMessageContent = (EditText) settingsView.findViewById(R.id.etMessageContent);
        tvICE = (TextView) settingsView.findViewById(R.id.tvICE);
    }

    public void initListeners() {
        ivSelectContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showContactsApp();
            }
        });

        tvICE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAboutICE();
            }
        });
    }

    /**
     * Stores the contact's lookup key as the recipient, not a phone number. The cursor must
     * already be on a row.
     */
    private void saveRecipientId(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        new ICE(settingsActivity).saveRecipient(id);
    }

    private void setName(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        etICEContact.setText(name);
    }

    /**
     * Runs each time a handler is built, so once per onCreate of the activity; initSettings does
     * not reload these values.
     */
    private void initICESettings() {
        ICE ice = new ICE(settingsActivity);
        etICEContact.setText(ice.getRecipientDisplayName());
        etMessageContent.setText(ice.getUserMessage());
    }

    /**
     * Claims only PICK_CONTACT and returns true even when the user cancels, so no other handler
     * sees that result. On RESULT_OK it queries the picked URI; if there is a row, it shows the
     * name, then saves the lookup key, then the phone type. An empty cursor changes nothing.
     */
    @Override
    public boolean processOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                // managedQuery ties the cursor to the activity's lifecycle, so it is not closed
                // here.
                Cursor cursor = settingsActivity.managedQuery(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    setName(cursor);
                    saveRecipientId(cursor);
                    savePhoneNumberType(cursor);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void initSettings() {
        if (settingsView != null) {
            settingsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void saveSettings() {
        ICE ice = new ICE(settingsActivity);
        ice.saveMessageContent(etMessageContent.getText().toString());
        String numer = etICEContact.getText().toString();
        // The recipient is overwritten only when the field parses as a Long. A display name
        // from the picker leaves the stored lookup key as it is.
        if (isNumber(numer)) {
            ice.saveRecipient(numer);
        }
    }

    /**
     * True for any text Long.valueOf accepts, for example "600123456" or "-5". A name, empty text
     * or a number beyond the long range gives false and logs a warning.
     */
    private boolean isNumber(String s) {
        boolean reslt = false;
        try {
            Long.valueOf(s);
            reslt = true;
        } catch (Exception e) {
            Log.w(AcEmergency.class.getName(),
                    "Wartosc: " + s + " nie jest liczba", e);
        }
        return reslt;
    }

    /**
     * "data2" is the raw phone-type column of a phone data row. If the column is missing or
     * unreadable, only a warning is logged, and the name and lookup key saved just before are
     * kept.
     */
    public void savePhoneNumberType(Cursor cursor) {
        try {
            String phoneType = cursor.getString(cursor.getColumnIndex("data2"));
            new ICE(settingsActivity).saveRecipientPhoneNumberType(phoneType);
        } catch (Exception e) {
            Log.w(SettingsActivity.class.getName(), "Numer telefonu ICE nie zostal zapisany", e);
        }

    }

    public void showAboutICE() {
        ActivityManager.getInstance().showWebPageActivity(settingsActivity, getICEHelpUrl(), "ICE", false);
    }

    /**
     * Reads the "infoUrl" parameter of the emergency entry in the app config.
     */
    private String getICEHelpUrl() {
        return Config.getInstance().getEmergency().getParamValue("infoUrl");
    }

    /**
     * Requests a phone-number item, so the returned URI points at a phone data row; the result
     * comes back under PICK_CONTACT.
     */
    public void showContactsApp() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        settingsActivity.startActivityForResult(intent, PICK_CONTACT);
    }
}
