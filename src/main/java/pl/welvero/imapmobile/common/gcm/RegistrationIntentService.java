/*
 * Runs on a background worker thread to fetch a GCM registration token for the configured sender.
 * It passes the token to the server hook and subscribes it to each topic in TOPICS. The outcome is
 * stored as a boolean under SENT_TOKEN_TO_SERVER in default shared preferences, and it is true
 * only when every step finished without throwing. Whatever the outcome, a local
 * REGISTRATION_COMPLETE broadcast follows, so in-process listeners can then read that flag.
 */
package pl.welvero.imapmobile.common.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import pl.welvero.imapmobile.R;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * Each entry becomes a subscription to "/topics/" plus its name, so "global" is subscribed as
     * "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String gcmSenderId = getString(R.string.gcm_defaultSenderId);

            // The "GCM" scope with the sender id yields the token; this is a blocking network
            // call, which works here because onHandleIntent runs off the main thread.
            String gcmToken = instanceID.getToken(gcmSenderId, "GCM", null);

            Log.i(TAG, "GCM Registration token: " + gcmToken);

            sendRegistrationToServer(gcmToken);

            subscribeTopics(gcmToken);

            // Reached only when every step above succeeded; any exception from the token fetch or
            // from a topic subscription skips this line and stores false instead.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);

            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Sent on both the success and the failure path, so a listener must check the preference
        // flag rather than assume that registration succeeded.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token to a server; currently does nothing.
     *
     * @param gcmToken The new token.
     */
    private void sendRegistrationToServer(String gcmToken) {
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param gcmToken GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String gcmToken) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(gcmToken, "/topics/" + topic, null);
        }
    }
}
