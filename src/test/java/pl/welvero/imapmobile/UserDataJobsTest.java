/*
 * Robolectric tests that drive MainActivity through AppRunner for route recording in
 * ForegroundService and its KML save form, the user data list (show on map, send by mail, delete),
 * saving and sharing an identified point, sharing the position, emergency SMS and navigation.
 * Before each test, setUp grants permissions, installs an SMS binder and launches a fresh main
 * screen; each test then feeds GPS fixes with fix and taps rows by their visible text with
 * clickLeft or clickOption, and both settle the app before returning. Implicit intents the app
 * starts are taken off the queue into external, so tests read choosers from that list rather than
 * from the shadow. Most tests that need a position call fix before any action that reads it.
 */
package pl.welvero.imapmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.userdata.KMLProcessor;
import pl.welvero.imapmobile.model.data.kml.KMLDocument;
import pl.welvero.imapmobile.model.data.kml.Placemark;
import pl.welvero.imapmobile.model.data.kml.UserDataType;
import pl.welvero.imapmobile.services.ForegroundService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route tracking, saved point, user data, sharing, emergency SMS, navigation. */
@RunWith(RobolectricTestRunner.class)
public class UserDataJobsTest {

    /**
     * Shared by every test; its shadow is used to grant or deny permissions and to read started
     * services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated in setUp, so each test starts from a newly launched main screen.
     */
    private AppRunner runner;
    private MainActivity main;

    @Before
    public void setUp() {
        // Sends the app's android.util.Log output to standard output, where it shows beside the
        // test results.
        ShadowLog.stream = System.out;
        // Granted before launch so no permission prompt interrupts a test;
        // savePointAsksForStoragePermissionFirst revokes storage again to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        // A phone with GPS and network location.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, true);
        // Declares SMS capability alongside the two location providers above, so the emergency SMS
        // tests run on a device that can send texts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // Must come before any SmsManager use, because the SMS send path asks the system service
        // for the subscription to send from.
        installSmsService();
        // Cleared here so that a null from getLastSentMultipartTextMessageParams later in a test
        // means that test sent nothing.
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        runner = new AppRunner();
        // AppRunner.launch returns a plain Activity; the cast lets tests reach MainActivity's
        // views.
        main = (MainActivity) runner.launch(null);
    }

    /** The phone's SMS service, which SmsManager.divideMessage asks for the subscription to send from. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void installSmsService() {
        try {
            // Loaded by name through reflection because ISms is an internal interface that test
            // code cannot reference directly.
            Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
            android.os.Binder binder = new android.os.Binder();
            // The dynamic proxy answers asBinder with the binder above, any int-returning call
            // with 1, any boolean-returning call with true and everything else with null; so a
            // subscription id query gets 1 and a capability check gets true.
            Object service = java.lang.reflect.Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[]{isms},
                    (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                            : method.getReturnType() == int.class ? (Object) 1
                            : method.getReturnType() == boolean.class ? (Object) true : null);
            // With the proxy attached as the local interface, queryLocalInterface on this binder
            // returns the proxy itself, so the platform's asInterface hands callers the proxy
            // rather than an IPC stub.
            binder.attachInterface((android.os.IInterface) service, isms.getName());
            // Registered under the service name "isms", the name the SMS manager looks up.
            org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", (Class) isms, (android.os.IInterface) service);
        } catch (ClassNotFoundException e) {
            // A missing interface class fails the test at setup instead of leaving SMS sending
            // broken later.
            throw new AssertionError(e);
        }
    }

    @Test
    public void recordRouteAndSaveItAsKml() {
        // A fix before recording starts, so the route begins from a known position.
        fix(52.2297, 21.0122);
        clickLeft("Record a route");
        // The started-service queue can hold other services ahead of it, so entries are popped
        // until the ForegroundService intent comes up.
        Intent service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(ForegroundService.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services by itself; the service is built from the
        // captured intent and given startId 1 so its foreground notification can be checked.
        ForegroundService recording = org.robolectric.Robolectric.buildService(ForegroundService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(recording).getLastForegroundNotification());
        // Three fixes after the start; the preview check below expects exactly these three points,
        // not the fix taken before recording began.
        fix(52.2300, 21.0130);
        fix(52.2310, 21.0140);
        fix(52.2320, 21.0150);
        // The message banner is shown while a route is being recorded.
        assertEquals(View.VISIBLE, main.findViewById(R.id.message).getVisibility());
        assertEquals(3, previewPointCount());

        // The same left-panel row is found again by its current text, which differs while
        // recording; the confirm dialog's positive button then opens the save form.
        clickLeft("Zatrzymaj nagrywanie");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after the stop confirmation lets the KmlDialog appear before saveKmlForm looks
        // it up by tag.
        runner.settle();
        saveKmlForm("Spacer", "Wokół parku");

        // onlyFile asserts exactly one match; the saved name has the form <name>.LineString.kml.
        File kml = onlyFile(".LineString.kml");
        assertTrue(kml.getName().startsWith("Spacer."));
        String text = read(kml);
        assertTrue(text.contains("<name>Spacer</name>") && text.contains("<description>Wokół parku</description>"));
        // Coordinates are written longitude first and without trailing zeros: the fix 52.2300,
        // 21.0130 appears as 21.013,52.23, and the last fix 52.2320, 21.0150 as 21.015,52.232.
        assertTrue(text.contains("21.013,52.23") && text.contains("21.015,52.232"));
        // The start and end placemark labels come from string resources, so they are compared
        // through getString rather than as literals.
        assertTrue(text.contains(app.getString(R.string.startRoutePointLabel)) && text.contains(app.getString(R.string.endRoutePointLabel)));
        // Saving ends the recording, so the banner is hidden again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.message).getVisibility());
    }



    @Test
    public void routeFormRefusesEmptyNameAndSinglePointRoute() {
        // Only one fix follows the start, so the stopped route has a single recorded point.
        fix(52.2297, 21.0122);
        clickLeft("Record a route");
        fix(52.2300, 21.0130);
        clickLeft("Zatrzymaj nagrywanie");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        View form = ((DialogFragment) main.getFragmentManager().findFragmentByTag("KmlDialog")).getDialog().getWindow().getDecorView();
        // With a single point the save button is GONE, so the route cannot be saved from this
        // form.
        assertEquals(View.GONE, form.findViewById(R.id.saveKmlRoute).getVisibility());
        // recordMore closes the form and resumes recording, shown by the banner becoming visible
        // again.
        form.findViewById(R.id.recordMore).performClick();
        runner.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.message).getVisibility());

        // A second fix gives the route enough points for the form to offer saving; the row is then
        // found under its other label.
        fix(52.2310, 21.0140);
        clickLeft("Nagraj trasę");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        // Blank name: a toast reports it, the form stays open and nothing is written.
        saveKmlForm("", "bez nazwy");
        assertEquals(app.getString(R.string.kmlNameIsEmpty), ShadowToast.getTextOfLatestToast());
        assertTrue(((DialogFragment) main.getFragmentManager().findFragmentByTag("KmlDialog")).getDialog().isShowing());
        // The KML folder must hold no file of any type after the refused save.
        assertTrue(new KMLProcessor(app).getKMLFiles(UserDataType.All).isEmpty());
    }

    @Test
    public void userDataShowsRouteOnMap() {
        // Two saved files, one route and one point, written directly by saveKml rather than
        // recorded.
        saveKml("Spacer", UserDataType.LineString, new Point(21.013, 52.23), new Point(21.014, 52.231), new Point(21.015, 52.232));
        saveKml("Ławka", UserDataType.Point, new Point(21.02, 52.24));
        clickLeft("My data");
        Activity userData = runner.current();
        android.widget.ListView list = userData.findViewById(R.id.lvKML);
        // The first tab lists both files; selecting tab 1 filters the list down to one.
        assertEquals(2, list.getAdapter().getCount());
        ((com.google.android.material.tabs.TabLayout) userData.findViewById(R.id.tlTypes)).getTabAt(1).select();
        // Looked up again after the tab change before its count and items are read.
        list = userData.findViewById(R.id.lvKML);
        assertEquals(1, list.getAdapter().getCount());
        // A tap on the one row; after settling, the options panel rlOptions holds the actions for
        // that file.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        runner.settle();
        // Show on map finishes the user data activity with a result intent for the main screen.
        clickOption(userData.findViewById(R.id.rlOptions), app.getString(R.string.showOnMap));

        assertTrue(userData.isFinishing());
        // Robolectric does not deliver activity results by itself, so the main screen's pending
        // request is answered with the result the finished activity set.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(userData).getResultIntent());
        // A second of main-looper time lets the map draw the route and move to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(hasGraphic(com.esri.arcgisruntime.geometry.Polyline.class));
        com.esri.arcgisruntime.geometry.Envelope shown = ((MapView) main.findViewById(R.id.mvMap)).getVisibleArea().getExtent();
        // The route's middle point, given in longitude and latitude, is projected into the map's
        // spatial reference so it can be tested against the visible extent.
        Point route = (Point) GeometryEngine.project(new Point(21.014, 52.231, SpatialReference.create(4326)), shown.getSpatialReference());
        // The width bound, in units of that reference, shows the map zoomed in close to the route,
        // not just covering it.
        assertTrue(GeometryEngine.within(route, shown) && shown.getWidth() < 2000);
        assertTrue(AppRunner.screen(main).contains("Spacer"));

        // Shown again, now with auto-pan already off: a later position fix leaves the map on the route.
        clickLeft("My data");
        // The second round opens the same route again through the same tab, row and option.
        userData = runner.current();
        ((com.google.android.material.tabs.TabLayout) userData.findViewById(R.id.tlTypes)).getTabAt(1).select();
        list = userData.findViewById(R.id.lvKML);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        runner.settle();
        clickOption(userData.findViewById(R.id.rlOptions), app.getString(R.string.showOnMap));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(userData).getResultIntent());
        // A fix far from the route; the map extent must still contain the route point afterwards.
        fix(52.26, 21.06);
        assertTrue(GeometryEngine.within(route, ((MapView) main.findViewById(R.id.mvMap)).getVisibleArea().getExtent()));
    }

    @Test
    public void userDataSendsByMailAndDeletesAfterConfirmation() {
        saveKml("Ławka", UserDataType.Point, new Point(21.02, 52.24));
        // Taken before the list is opened so its name can be compared with the mail attachment and
        // its existence checked after deletion.
        File file = onlyFile(".Point.kml");
        clickLeft("My data");
        Activity userData = runner.current();
        android.widget.ListView list = userData.findViewById(R.id.lvKML);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        runner.settle();

        // Sending opens a chooser, captured as the first intent in external; the mail intent is
        // wrapped inside it as EXTRA_INTENT.
        clickOption(userData.findViewById(R.id.rlOptions), app.getString(R.string.sendKML));
        Intent send = external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My route", send.getStringExtra(Intent.EXTRA_SUBJECT));
        android.net.Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI under the app's provider authority, with the file name
        // at the end of its path.
        assertEquals("pl.welvero.imapmobile.provider", attachment.getAuthority());
        assertTrue(attachment.getPath().endsWith(file.getName()));

        clickOption(userData.findViewById(R.id.rlOptions), app.getString(R.string.removeFromList));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the removal confirmation keeps the file on disk.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(file.exists());
        clickOption(userData.findViewById(R.id.rlOptions), app.getString(R.string.removeFromList));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        assertTrue(!file.exists());
    }

    /** A saved KML file, written by the program's KMLProcessor. */
    private void saveKml(String name, UserDataType type, Point... points) {
        // Builds a document holding one placemark of the given type and name, with the points as
        // its coordinates.
        KMLDocument document = new KMLDocument();
        document.setName(name);
        Placemark placemark = new Placemark();
        placemark.setName(name);
        placemark.setType(type);
        // Copied into an ArrayList, which is resizable, unlike the fixed-size view Arrays.asList
        // returns.
        placemark.setCoordinates(new java.util.ArrayList<>(java.util.Arrays.asList(points)));
        document.getPlacemarks().add(placemark);
        // saveKML's boolean result is asserted, so a failed write fails the test at the point of
        // setup.
        assertTrue(new KMLProcessor(app).saveKML(document, type));
    }

    @Test
    public void saveIdentifiedPointAsKml() {
        // A long press at pixel 160, 200 opens the identify sheet for that spot on the map.
        longPress(160, 200);
        clickSheet("Save point");
        saveKmlForm("Ławka", "Przy fontannie");
        String text = read(onlyFile(".Point.kml"));
        // A saved point is written as a KML Point element carrying the name from the form.
        assertTrue(text.contains("<name>Ławka</name>") && text.contains("<Point>"));
    }


    @Test
    public void savePointAsksForStoragePermissionFirst() {
        // Storage permissions are taken away so that saving must first ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress(160, 200);
        clickSheet("Save point");
        // No save form is shown while the permission is missing; a permission request is made
        // instead.
        assertEquals(null, main.getFragmentManager().findFragmentByTag("KmlDialog"));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Robolectric neither shows nor answers the request, so the grant is applied in the shadow
        // and the result is delivered by hand.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        runner.settle();
        // An empty description is accepted; only the name is required.
        saveKmlForm("Ławka", "");
        // Exactly one point file must exist once the form is saved.
        onlyFile(".Point.kml");
    }


    @Test
    public void shareFromIdentifySheetCarriesPointAndTitle() {
        longPress(160, 200);
        // The sheet's title is read before any option is tapped, to compare with the end of the
        // shared text.
        String title = ((TextView) main.findViewById(R.id.basicIdentifyText)).getText().toString();
        clickSheet("Share my position");
        // The share chooser is the first intent captured in external; the text is on the SEND
        // intent it wraps.
        String text = ((Intent) external.get(0).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Point point = identifiedPoint();
        // The link carries an acAddPoint action whose x is formatted by the app's own
        // Utils.formatCoordinate, so both sides format it the same way.
        assertTrue(text.contains("actions=acAddPoint@x=" + pl.welvero.imapmobile.common.utils.Utils.formatCoordinate(point.getX())));
        // The title is added last, URL-encoded, as the title parameter.
        assertTrue(text.endsWith("&title=" + java.net.URLEncoder.encode(title)));
    }

    @Test
    public void stopRecordingWithoutSavingWritesNothing() {
        fix(52.2297, 21.0122);
        clickLeft("Record a route");
        fix(52.2300, 21.0130);
        fix(52.2310, 21.0140);
        clickLeft("Zatrzymaj nagrywanie");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runner.settle();
        // Ending without saving brings only a toast: the banner hides, no save form opens and no
        // KML file is written.
        assertEquals(app.getString(R.string.trackingHasBeenEnded), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.message).getVisibility());
        assertEquals(null, main.getFragmentManager().findFragmentByTag("KmlDialog"));
        assertTrue(new KMLProcessor(app).getKMLFiles(UserDataType.All).isEmpty());
    }

    @Test
    public void sharePositionOpensChooserWithTemplateText() {
        // A fix is needed first so there is a position to share.
        fix(52.2297, 21.0122);
        clickLeft("Share my position");
        // The first captured intent is the chooser; the SEND intent inside it holds subject and
        // text.
        Intent chooser = external.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("My position", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Jestem tutaj: "));
        // The link points at the local server on AppRunner.PORT and carries an acAddPoint action
        // with the position.
        assertTrue(text.contains("Mapa: http://localhost:" + AppRunner.PORT + "/files/about.html?actions=acAddPoint@x="));
    }

    @Test
    public void emergencySmsGoesToRecipientSetInSettings() {
        fix(52.2297, 21.0122);
        clickLeft("Settings");
        Activity settings = runner.current();
        // A number with the country code, beyond the int range.
        ((EditText) settings.findViewById(R.id.etICEContact)).setText("48600123456");
        ((EditText) settings.findViewById(R.id.etMessageContent)).setText("Pomocy, upadłem");
        // Back alone does not drive the settings screen through onPause here, so onPause is called
        // explicitly and whatever the activity stores there is in place before the main screen
        // sends.
        settings.onBackPressed();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        runner.settle();
        clickLeft("Emergency SMS");
        // The message is sent as a multipart text, so its parts are read back and joined.
        org.robolectric.shadows.ShadowSmsManager.TextMultipartParams sms =
                shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertNotNull(sms);
        // The full number is passed on as the destination unchanged.
        assertEquals("48600123456", sms.getDestinationAddress());
        String body = String.join("", sms.getParts());
        // The body is the user's text, a fixed line about the app, then the position as latitude,
        // longitude of the last fix.
        assertTrue(body.startsWith("Pomocy, upadłem\nWiadomość wysłana z aplikacji Mapa miejska. Moja pozycja: 52.2297, 21.0122"));
    }

    @Test
    public void emergencyWithoutPositionOrRecipientSendsNothing() {
        // Without any fix, the emergency row shows a notice that location is unavailable instead
        // of sending.
        clickLeft("Emergency SMS");
        assertTrue(AppRunner.screen(main).contains(app.getString(R.string.locationNotEnabledForICE)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runner.settle();

        // With a position but no recipient set, nothing is sent and a dialog reports the missing
        // recipient.
        fix(52.2297, 21.0122);
        clickLeft("Emergency SMS");
        // Null here means no text was sent in this test, since setUp cleared the last sent
        // message.
        assertEquals(null, shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.screen(main).contains(app.getString(R.string.iceIsNotSet)));
        // Its positive button opens the settings screen to set a recipient.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        assertEquals(pl.welvero.imapmobile.activity.settings.SettingsActivity.class, runner.current().getClass());
    }


    @Test
    public void emergencySmsGoesToContactPickedInSettings() {
        // The Contacts provider below is registered under the contacts authority, so the settings
        // screen's lookups reach it.
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        fix(52.2297, 21.0122);
        clickLeft("Settings");
        Activity settings = runner.current();
        settings.findViewById(R.id.ivSelectContact).performClick();
        // The contact picker is started for a result; its reply is delivered by hand below.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://com.android.contacts/data/7")));
        // The picked contact's display name fills the recipient field, while the SMS below goes to
        // that contact's number.
        assertEquals("Anna Nowak", ((EditText) settings.findViewById(R.id.etICEContact)).getText().toString());
        settings.onBackPressed();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        runner.settle();

        clickLeft("Emergency SMS");
        // The destination is the number from the provider's data1 column, not the name shown in
        // the field.
        assertEquals("601602603", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    /** The phone's contacts: one person, Anna Nowak, with a mobile number. */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded and ready for queries.
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Column names are those of the contacts contract: lookup key, display name, data1 as
            // the phone number and data2 as its type, 2 being a mobile number.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"lookup", "display_name", "data1", "data2"});
            // The URI is ignored; a query without selection arguments, or whose first argument is
            // the contact's lookup key, gets the one row, and any other query an empty cursor.
            if (args == null || args[0].equals("anna-7")) {
                cursor.addRow(new Object[]{"anna-7", "Anna Nowak", "601602603", "2"});
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // No MIME type and no writes: inserts return null and updates and deletes report zero
            // rows changed.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void navigateToIdentifiedPointUntilFinalDistance() {
        longPress(160, 200);
        // The target is read in the map's spatial reference, which the offsets below are added to.
        Point target = identifiedPoint();
        clickSheet("Navigate");
        // Started before any position fix: navigation waits for one instead of finishing at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        runner.settle();
        // No finished notice yet, because no position has arrived.
        assertTrue(!AppRunner.screen(main).contains(app.getString(R.string.navigate_finished)));
        fix(52.2297, 21.0122);
        // The first fix starts guidance: the toolbar shows and its distance text is recorded.
        TextView distance = main.findViewById(R.id.tvNavigateDistance);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llNavigateToolbar).getVisibility());
        String far = distance.getText().toString();
        // A point 100 map units east of the target, projected to longitude and latitude (4326) so
        // it can be fed to fix as latitude y and longitude x.
        Point near = (Point) GeometryEngine.project(new Point(target.getX() + 100, target.getY(), target.getSpatialReference()), SpatialReference.create(4326));
        fix(near.getY(), near.getX());
        // Moving nearer changes the distance text.
        assertTrue(!far.equals(distance.getText().toString()));
        // Only 3 map units from the target: close enough for navigation to report it finished and
        // hide its toolbar.
        Point there = (Point) GeometryEngine.project(new Point(target.getX() + 3, target.getY(), target.getSpatialReference()), SpatialReference.create(4326));
        fix(there.getY(), there.getX());
        assertTrue(AppRunner.screen(main).contains(app.getString(R.string.navigate_finished)));
        assertEquals(View.GONE, main.findViewById(R.id.llNavigateToolbar).getVisibility());
    }

    private Point identifiedPoint() {
        // The identify fragment in the bottom sheet keeps the point the long press identified; it
        // is returned in the map's spatial reference.
        return ((pl.welvero.imapmobile.fragments.identify.IdentifyFragment) main.getFragmentManager()
                .findFragmentById(R.id.bottomSheetContainer)).getNavigatePoint();
    }

    /** Long-press on the map at the given pixel: the identify sheet opens. */
    private void longPress(float x, float y) {
        // The down and up events are dispatched straight to the MapView.
        MapView map = main.findViewById(R.id.mvMap);
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second of main-looper time between down and up is longer than a long-press timeout, so
        // the gesture counts as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The identify sheet needs this extra time and a settle to open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        runner.settle();
    }

    /** Taps the identify sheet's option with that label. */
    private void clickSheet(String label) {
        // The identify sheet's options are searched with the same helper as the user data options.
        clickOption(main.findViewById(R.id.lvIdentifyOptions), label);
    }

    /** Taps the row with that label in a list of options. */
    private void clickOption(RecyclerView options, String label) {
        // Laid out tall enough for every row, as if the user had scrolled the sheet open.
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 480, 2000);
        // Matching uses texts, so a label matches any row whose text contains it.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (texts(options.getChildAt(i)).contains(label)) {
                options.getChildAt(i).performClick();
                // Settling after the tap also captures any implicit intent the option started into
                // external.
                settleCatchingExternal();
                return;
            }
        }
        // Fails with the label when no bound row shows it.
        throw new AssertionError("no option " + label);
    }

    private void saveKmlForm(String name, String description) {
        // The form is the KmlDialog fragment's dialog; it must be showing when this is called.
        View form = ((DialogFragment) main.getFragmentManager().findFragmentByTag("KmlDialog")).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.kmlRouteName)).setText(name);
        ((EditText) form.findViewById(R.id.kmlRouteDescription)).setText(description);
        // After the save, settling lets the file write and any toast finish before assertions.
        form.findViewById(R.id.saveKmlRoute).performClick();
        runner.settle();
    }

    private File onlyFile(String suffix) {
        // The KML folder comes from Config; listFiles returns null when the folder is absent,
        // hence the null check before the count.
        File[] files = new File(Config.getInstance().getPathsListFolder()).listFiles((dir, name) -> name.endsWith(suffix));
        assertNotNull(files);
        // Exactly one file with the suffix, so a duplicate save or a leftover file fails the test.
        assertEquals(1, files.length);
        return files[0];
    }

    private static String read(File file) {
        try {
            // Read as UTF-8 because names and descriptions contain Polish letters.
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Points of the track preview line: the last polyline drawn on the map. */
    private int previewPointCount() {
        // Stays 0 when no polyline is drawn.
        int count = 0;
        for (GraphicsOverlay overlay : ((MapView) main.findViewById(R.id.mvMap)).getGraphicsOverlays()) {
            for (Graphic graphic : overlay.getGraphics()) {
                if (graphic.getGeometry() instanceof com.esri.arcgisruntime.geometry.Polyline) {
                    // Each polyline overwrites the count, so the result is the point count of the
                    // first part of the last polyline in overlay order.
                    count = ((com.esri.arcgisruntime.geometry.Polyline) graphic.getGeometry()).getParts().get(0).getPointCount();
                }
            }
        }
        return count;
    }

    /**
     * True as soon as any graphic in any overlay has geometry of the given type.
     */
    private boolean hasGraphic(Class<?> geometryType) {
        for (GraphicsOverlay overlay : ((MapView) main.findViewById(R.id.mvMap)).getGraphicsOverlays()) {
            for (Graphic graphic : overlay.getGraphics()) {
                if (geometryType.isInstance(graphic.getGeometry())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A GPS fix from the location shadow, a little later than the one before. */
    private void fix(double lat, double lon) {
        // Two seconds of main-looper time first, so each fix is later than the one before and
        // pending UI work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // An accuracy of 5 metres marks the fix as a good one.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Both wall-clock time and elapsed-realtime time are set, since location consumers can
        // compare either.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The LocationManager shadow delivers the location to the registered listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // A short real-time pause and a settle let the app react before the caller checks the
        // screen.
        AppRunner.sleep(600);
        runner.settle();
    }

    /** Intents the program sent outside itself (choosers, pickers), in order. */
    private final java.util.List<Intent> external = new java.util.ArrayList<>();

    private void settleCatchingExternal() {
        // Runs pending main-looper work so any started activity is already queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).peekNextStartedActivity();
        // An intent without a component is implicit, such as a chooser, and is taken off the queue
        // into external; explicit ones stay queued for the runner.
        if (next != null && next.getComponent() == null) {
            external.add(shadowOf(app).getNextStartedActivity());
        }
        // At most one intent is captured per call; the runner then settles the rest.
        runner.settle();
    }

    /** Taps the left panel's row with that label. */
    private void clickLeft(String label) {
        // The left panel is a GridView; rows may not be laid out yet.
        GridView grid = main.findViewById(R.id.lvLeftPanelOptions);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Uses the laid-out child when present, otherwise builds a detached row from the
            // adapter only to read its text.
            View row = grid.getChildAt(i) != null ? grid.getChildAt(i) : adapter.getView(i, null, grid);
            if (texts(row).contains(label)) {
                // An item click with position and id, as a tap on the row would give.
                grid.performItemClick(row, i, adapter.getItemId(i));
                settleCatchingExternal();
                return;
            }
        }
        // Fails with the label when no row contains it.
        throw new AssertionError("no left panel row " + label);
    }

    private static String texts(View view) {
        // Collects the text of every TextView in the subtree, one per line, depth first.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
