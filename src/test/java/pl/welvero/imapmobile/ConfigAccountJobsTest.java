package pl.welvero.imapmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.esri.arcgisruntime.layers.Layer;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.activity.LoginActivity;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.SearchActivity;
import pl.welvero.imapmobile.common.config.SharedPreferencesKeys;
import pl.welvero.imapmobile.common.gcm.QuickstartPreferences;
import pl.welvero.imapmobile.common.gcm.RegistrationIntentService;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27 switch configuration, J28 write preferences, J29 login and logout, J30 push registration, J25 AR view. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAccountJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AppRunner runner;

    @Before
    public void start() {
        ShadowLog.stream = System.out;
        runner = new AppRunner();
    }

    @Test
    public void switchConfigurationRebuildsMapScreenFromTheNewConfig() {
        MainActivity main = (MainActivity) runner.launch(null);
        tap(main, "acSetPlotSearch");
        tap(main, "acSwitchConfig");
        runner.settle();

        assertEquals("[Search, Full configuration, About, Log in]", leftPanel(main).toString());
        assertEquals("[Basemap, Plots, Street furniture (WMS)]", layers(main).toString());
        assertEquals("gp0", main.getGpMap().getGpMapId());
        assertEquals("Simple map", main.getGpMap().getLabel());
        assertTrue(prefs().getString(SharedPreferencesKeys.CONFIG_KEY, "").contains("Mapa uproszczona"));
        assertTrue(prefs().getString(SharedPreferencesKeys.CONFIG_URL, "").endsWith("/config/sample-config-2.xml"));
        // the new config's start action acStartSimple set the search type back
        assertEquals("wgQuery", prefs().getString(SharedPreferencesKeys.SEARCH_TYPE_KEY, ""));
    }

    @Test
    public void setInConfigWritesThePreferenceTheSearchReads() {
        MainActivity main = (MainActivity) runner.launch(null);
        tap(main, "acSetPlotSearch");
        assertEquals("wgDzialkiSearchHtml", prefs().getString(SharedPreferencesKeys.SEARCH_TYPE_KEY, ""));

        main.findViewById(R.id.etSearch).performClick();
        Activity search = runner.settle();
        assertEquals(SearchActivity.class, search.getClass());
        assertTrue(AppRunner.screen(search), AppRunner.screen(search).contains("Plots (town and number)"));
    }

    @Test
    public void loginShowsTheRolesActionsAndMapsAndLogoutDropsThem() {
        MainActivity main = (MainActivity) runner.launch(null);
        assertFalse(leftPanel(main).contains("Editor panel"));
        tap(main, "acLogin");
        LoginActivity login = (LoginActivity) runner.settle();
        TextView signUp = login.findViewById(R.id.tvSignUp);
        System.out.println("SIGNUP " + signUp.getVisibility() + " [" + signUp.getText() + "] " + pl.welvero.imapmobile.common.config.Config.getInstance().getAuthenticationSettings().getSignUpUrl());
        login.getUsername().setText("jan");
        login.getPassword().setText("jan123");
        login.getBtnDoLogin().performClick();
        runner.settle();
        assertTrue(login.isFinishing());
        returnResult(main, login);
        System.out.println("AFTER " + leftPanel(main) + " " + mapLabels());
        assertTrue(leftPanel(main).contains("Editor panel"));
        assertTrue(leftPanel(main).contains(app.getString(R.string.logout)));
        assertTrue(mapLabels().contains("Editor map"));

        tap(main, "acLogin");
        LoginActivity logout = (LoginActivity) runner.settle();
        System.out.println("LOGOUT " + AppRunner.screen(logout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(logout.isFinishing());
        returnResult(main, logout);
        System.out.println("AFTER2 " + leftPanel(main) + " " + mapLabels());
        assertFalse(leftPanel(main).contains("Editor panel"));
        assertTrue(leftPanel(main).contains(app.getString(R.string.doLogin)));
        assertFalse(mapLabels().contains("Editor map"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheFailureForBadCredentials() {
        MainActivity main = (MainActivity) runner.launch(null);
        tap(main, "acLogin");
        LoginActivity login = (LoginActivity) runner.settle();
        login.getUsername().setText("anna");
        login.getBtnDoLogin().performClick();
        runner.settle();
        assertEquals(app.getString(R.string.loginDataIsEmpty), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login.getPassword().setText("wrong");
        login.getBtnDoLogin().performClick();
        runner.settle();
        System.out.println("BAD " + AppRunner.screen(login));
        assertFalse(login.isFinishing());
        assertTrue(AppRunner.screen(login).contains(app.getString(R.string.loginFailed)));
    }

    @Test
    public void pushRegistrationStoresTheOutcomeAndBroadcastsIt() throws Exception {
        runner.launch(null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertTrue(started != null);
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));

        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        assertEquals(1, broadcasts.size());
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        boolean subscribed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GcmPubSub")) {
            subscribed |= item.msg.equals("subscribe /topics/global for " + token);
        }
        assertTrue(subscribed);
    }

    // ---- helpers

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Taps the left panel's row of the action, as the user does in the drawer. */
    private static void tap(Activity main, String actionId) {
        GridView grid = main.findViewById(R.id.lvLeftPanelOptions);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((CommandInterface) adapter.getItem(i)).getGPAction().getId().equals(actionId)) {
                grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + actionId + " in " + leftPanel(main));
    }

    /** The left panel rows' texts as the adapter draws them. */
    private static List<String> leftPanel(Activity main) {
        GridView grid = main.findViewById(R.id.lvLeftPanelOptions);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) row.findViewById(R.id.tvElementName)).getText().toString());
        }
        return labels;
    }

    private static List<String> layers(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (Layer layer : main.getMap().getMap().getOperationalLayers()) {
            names.add(layer.getName());
        }
        return names;
    }

    private static List<String> mapLabels() {
        List<String> labels = new ArrayList<>();
        for (Object map : pl.welvero.imapmobile.common.config.Config.getInstance().getGpMaps()) {
            labels.add(((pl.welvero.imapmobile.model.data.gp.GPMap) map).getLabel());
        }
        return labels;
    }

    /** Hands a finished activity's result back to the one that started it, as the host does. */
    private void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        runner.settle();
    }
}
