/*
 * Robolectric tests for the server-driven wizard dialog, run against AppRunner's local HTTP server
 * (StubServer), which answers the wizard's requests and stores reports. Each test launches the
 * main screen with start, opens a wizard from the identify sheet or the left panel, then taps and
 * types by visible text through the helpers, which search the newest shown dialog before the main
 * window. Results are checked on screen and, for reports, by querying the server over HTTP. The
 * fields main, map and reportPoint are set by start and newReport and read by the helpers, so
 * start must run before any other helper.
 */
package pl.welvero.imapmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.welvero.imapmobile.activity.LoginActivity;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.fragments.FragmentManager;
import pl.welvero.imapmobile.fragments.WizardDialogFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server-driven wizard (acWizard -> WizardDialogFragment -> WizardHandler -> WizardClient)
 * against the stand-in wizard engine's flows "informacja" and "zgloszenie".
 */
@RunWith(RobolectricTestRunner.class)
public class WizardJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own runner.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Set by start; every helper that searches views needs it.
     */
    private Activity main;
    private MapView map;
    /**
     * Set by newReport to the map location under the tapped pixel, for the map-centre check after
     * sending.
     */
    private Point reportPoint;

    /** Identify sheet -> "Objects needing attention": the list comes from the server; a pick closes the sheet. */
    @Test
    public void informationWizardFromIdentifySheetListsObjectsAndClosesOnPick() {
        start();
        // A long press in the middle of the map opens the identify sheet.
        longPress(map.getWidth() / 2f, map.getHeight() / 2f);
        click("Objects needing attention");
        runner.settle();
        assertTrue(wizardShowing());
        // The list rows are built from the server's answer.
        assertTrue(AppRunner.screen(main).contains("latarnia: w naprawie"));

        click("Latarnia 2");
        runner.settle();
        assertFalse(wizardShowing());
    }

    /**
     * Left panel "New report" (point picked on the map) -> category, details, nearby objects,
     * summary, send: the server stores the report, the app shows the thank-you message, a pin and
     * the new layer, and Done closes the wizard.
     */
    @Test
    public void reportWizardSendsTheFormAndShowsTheReportOnTheMap() throws Exception {
        openReportWizard();
        // After the point is chosen, the wizard's first step asks for a category.
        assertTrue(screen().contains("Wybierz kategorię zgłoszenia"));
        click("Drzewo");
        runner.settle();
        type("Tytuł", "Złamany konar");
        type("Opis", "Konar leży na chodniku");
        type("Telefon kontaktowy", "600100200");
        // Next sends the filled form to the server.
        click("Dalej");
        runner.settle();
        assertTrue(screen().contains("Wybierz obiekt, którego dotyczy zgłoszenie"));
        // Skip leaves the report without a linked object.
        click("Pomiń");
        runner.settle();
        String summary = screen();
        // The summary lists the entered values one per line, in this order.
        assertTrue(summary, summary.contains("Kategoria: drzewo\nTytuł: Złamany konar\nOpis: Konar leży na chodniku\nTelefon: 600100200"));
        assertTrue(summary, summary.contains("Geometria: esriGeometryPoint"));

        click("Wyślij");
        runner.settle();
        // The thank-you message carries the number the server gave the report; it is captured for
        // the query below.
        Matcher number = Pattern.compile("Zgłoszenie nr (\\d+) \\(drzewo\\) zostało przyjęte.").matcher(screen());
        assertTrue(screen(), number.find());
        // The stored feature is read back from the feature service by its OBJECTID to show the
        // values reached the server.
        String stored = get("/arcgis/rest/services/gp/FeatureServer/5/query?f=json&outFields=*&where="
                + URLEncoder.encode("OBJECTID=" + number.group(1), "UTF-8"));
        assertTrue(stored, stored.contains("\"TYTUL\":\"Złamany konar\"") && stored.contains("\"KATEGORIA\":\"drzewo\""));
        assertTrue(layerNames().contains("Moje zgłoszenie"));
        assertTrue(screen().contains("Zgłoszenie nr " + number.group(1) + "\n"));
        // After sending, the map is centred on the point picked for the report, within 0.01 map
        // units.
        Point center = (Point) map.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        assertEquals(reportPoint.getX(), center.getX(), 0.01);
        assertEquals(reportPoint.getY(), center.getY(), 0.01);

        // The Done button's text comes from the appcompat resource, so it is looked up rather than
        // written out.
        click(RuntimeEnvironment.getApplication().getString(androidx.appcompat.R.string.abc_action_mode_done));
        runner.settle();
        assertFalse(wizardShowing());
    }

    /** Text longer than max is cut; the server's required description brings a notice, Popraw goes back with the input kept. */
    @Test
    public void reportWizardCutsLongTextAndAsksForTheRequiredDescription() {
        openReportWizard();
        click("Droga i chodnik");
        runner.settle();
        String longTitle = "Dziura w jezdni przy przejściu dla pieszych na ulicy Długiej 12";
        type("Tytuł", longTitle);
        // The title field keeps only its first 60 characters, so the 64-character title loses its
        // last 4.
        assertEquals(longTitle.substring(0, 60), field("Tytuł").getText().toString());

        click("Dalej");
        runner.settle();
        // The server answers that the description is required.
        assertTrue(screen().contains("Pole „Opis” jest wymagane."));
        // Popraw returns to the form; the cut title and chosen category are still there.
        click("Popraw");
        runner.settle();
        assertEquals(longTitle.substring(0, 60), field("Tytuł").getText().toString());
        assertTrue(screen().contains("droga"));
    }

    /** Checkbox, single choice and the bitmask multiselect go back as formData and reach the summary. */
    @Test
    public void reportWizardSendsCheckboxChoiceAndBitmaskValues() {
        openReportWizard();
        click("Droga i chodnik");
        runner.settle();
        type("Opis", "Ubytek w nawierzchni");
        // A tap on the checkbox's label sets it to true.
        click("Zgłoszenie pilne");
        // The first Spinner in the wizard; position 2 shows in the summary as priority 3.
        Spinner priority = find(wizardView(), Spinner.class);
        priority.setSelection(2);
        // Opens a multiselect dialog; its two options are ticked by their labels.
        click("Wybierz");
        runner.settle();
        click("Pieszych");
        click("Kierowców");
        // The multiselect dialog is the newest one, so it is first among the roots.
        roots().get(0).findViewById(R.id.btnSaveSelected).performClick();
        runner.settle();
        // The picked values are shown as a list, 1 and 4.
        assertTrue(screen().contains("1,4,"));
        click("Dalej");
        runner.settle();
        click("Pomiń");
        runner.settle();
        // The summary shows their bitmask sum: 1 plus 4 gives 5.
        assertTrue(screen(), screen().contains("Pilne: true\nPriorytet: 3\nDotyczy: 5\n"));
    }

    /**
     * Add photo -> camera result: the image goes to the blob store and its preview is shown; after
     * the required-description notice and back, its id is sent once.
     */
    @Test
    public void reportWizardUploadsACameraPhotoAndSendsItsBlobId() throws Exception {
        openReportWizard();
        click("Oświetlenie");
        runner.settle();
        click("Dodaj zdjęcie");
        runner.settle();
        click(RuntimeEnvironment.getApplication().getString(R.string.chooseImageFromCamera));
        runner.settle();
        // The camera intent is only queued; its result is delivered by hand.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The photo comes back as a 40 by 30 bitmap in the "data" extra.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        runner.settle();

        // The preview bitmap is 400 wide whatever the source width, here scaled up from 40.
        assertEquals(400, preview().getBitmap().getWidth());
        click("Dalej");
        runner.settle();
        // Next without a description brings the required notice; Popraw returns and the
        // description is then added.
        click("Popraw");
        runner.settle();
        type("Opis", "Nie świeci");
        click("Dalej");
        runner.settle();
        click("Pomiń");
        runner.settle();
        // The photo's blob id in the summary is 32 lowercase hex characters.
        Matcher blob = Pattern.compile("Zdjęcia: ([0-9a-f]{32})\n").matcher(screen());
        assertTrue(screen(), blob.find());
        // Fetching that id from the blob store returns content, showing the upload happened.
        assertTrue(get("/blob/get/" + blob.group(1)).length() > 0);
    }

    /** Add photo -> gallery pick: the picked image is read, uploaded and previewed. */
    @Test
    public void reportWizardUploadsAGalleryImage() {
        openReportWizard();
        click("Drzewo");
        runner.settle();
        click("Dodaj zdjęcie");
        runner.settle();
        click(RuntimeEnvironment.getApplication().getString(R.string.chooseImageFromGallery));
        runner.settle();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The gallery request is a chooser wrapping an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver shadow serves a 600 by 300 PNG for the picked URI.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        runner.settle();

        // The preview is 400 wide, here scaled down from 600.
        assertEquals(400, preview().getBitmap().getWidth());
    }

    /** An answer the client can't use (error status, not JSON) on the first request: operation error, the wizard closes. */
    @Test
    public void unusableFirstAnswerShowsOperationErrorAndClosesTheWizard() {
        start();
        longPress(map.getWidth() / 2f, map.getHeight() / 2f);
        String error = RuntimeEnvironment.getApplication().getString(R.string.operation_error);

        // An unknown wizardId makes the server answer with an error status.
        Config.getInstance().getGPAction("acWizardInfo").getParams().getParam("wizardId").setValue("nieznany");
        panelRow("acWizardInfo");
        runner.settle();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(wizardShowing());

        ShadowToast.reset();
        // Pointing the action at a static HTML page gives an answer that is not JSON.
        Config.getInstance().getGPAction("acWizardInfo").getParams().getParam("url").setValue("http://localhost:" + AppRunner.PORT + "/files");
        Config.getInstance().getGPAction("acWizardInfo").getParams().getParam("wizardId").setValue("about.html");
        panelRow("acWizardInfo");
        runner.settle();
        // Both unusable answers give the same operation error toast and no wizard.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(wizardShowing());
    }

    /** A pick in the list ("pokaz", showOnMap): the map moves to the object that its service gives and shows its callout. */
    @Test
    public void informationWizardPickMovesTheMapToTheObject() {
        start();
        longPress(map.getWidth() / 2f, map.getHeight() / 2f);
        panelRow("acWizardInfo");
        runner.settle();
        // The pick's object is looked up from its service and the map is centred on it.
        click("Latarnia 22");
        runner.settle();
        assertFalse(wizardShowing());
        Point center = (Point) map.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        // The expected centre is the object's location in the map's coordinates, within 0.01
        // units.
        assertEquals(645341.21, center.getX(), 0.01);
        assertEquals(491227.86, center.getY(), 0.01);
        // Animations are finished so the callout with the object's name and attributes is shown.
        runner.finishAnimations();
        assertTrue(screen(), screen().contains("Latarnia 22"));
        assertTrue(screen(), screen().contains("Typ: latarnia\nStatus: uszkodzony"));
    }

    /** A logged-in user's report carries the user name (userLogin) and the device's ANDROID_ID (deviceId). */
    @Test
    @org.robolectric.annotation.Config(application = DeviceApplication.class)
    public void reportWizardSendsTheLoggedUserAndTheDeviceId() throws Exception {
        start();
        panelRow("acLogin");
        // settle returns the current activity, here the login screen opened by acLogin.
        LoginActivity login = (LoginActivity) runner.settle();
        login.getUsername().setText("jan");
        login.getPassword().setText("jan123");
        login.getBtnDoLogin().performClick();
        runner.settle();
        // The login result is passed to the main screen by hand, since Robolectric does not
        // deliver results.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        runner.settle();
        newReport();
        click("Drzewo");
        runner.settle();
        type("Opis", "Suchy konar");
        click("Dalej");
        runner.settle();
        click("Pomiń");
        runner.settle();
        click("Wyślij");
        runner.settle();
        Matcher number = Pattern.compile("Zgłoszenie nr (\\d+) \\(drzewo\\) zostało przyjęte.").matcher(screen());
        assertTrue(screen(), number.find());
        String stored = get("/arcgis/rest/services/gp/FeatureServer/5/query?f=json&outFields=*&where="
                + URLEncoder.encode("OBJECTID=" + number.group(1), "UTF-8"));
        // The server stores the logged-in user name and the id set by DeviceApplication.
        assertTrue(stored, stored.contains("\"LOGIN\":\"jan\"") && stored.contains("\"URZADZENIE\":\"" + DeviceApplication.ANDROID_ID + "\""));

        panelRow("acLogin"); // logs out again: the user settings outlive the test
        runner.settle();
        // Three seconds of main-looper time let the logout finish before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        runner.settle();
    }

    /** An acWizard action without requiredLayers shows in the left panel and starts its wizard. */
    @Test
    public void wizardActionWithoutRequiredLayersShowsAndStartsItsWizard() {
        start();
        longPress(map.getWidth() / 2f, map.getHeight() / 2f);
        // The acWizardList action has no requiredLayers yet is listed and opens its wizard.
        panelRow("acWizardList");
        runner.settle();
        assertTrue(wizardShowing());
        assertTrue(screen().contains("latarnia: w naprawie"));
    }

    /** A failed request after a form was shown: operation error, the form stays. */
    @Test
    public void failedLaterRequestKeepsTheShownForm() {
        start();
        longPress(map.getWidth() / 2f, map.getHeight() / 2f);
        panelRow("acWizardInfo");
        runner.settle();
        // The server is stopped after the first form is shown, so the next request fails.
        StubServer.stop();
        click("Zamknij");
        runner.settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.operation_error), ShadowToast.getTextOfLatestToast());
        // The failure keeps the wizard and its list on screen.
        assertTrue(wizardShowing());
        assertTrue(screen().contains("Latarnia 2"));
    }

    // --- helpers ---

    /** The program on a device whose system gives it an ANDROID_ID before the program starts. */
    public static class DeviceApplication extends Application {
        /**
         * The id the system reports for this device in the logged-user test.
         */
        static final String ANDROID_ID = "9774d56d682e549c";

        @Override
        public void onCreate() {
            // Written before super.onCreate, so it is in place before the program starts and reads
            // it.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
            super.onCreate();
        }
    }

    /** The first image of the wizard's image list once its preview has come from the blob server. */
    private BitmapDrawable preview() {
        RecyclerView images = find(wizardView(), RecyclerView.class);
        // Exactly one image must be in the list.
        assertEquals(1, images.getAdapter().getItemCount());
        ImageView preview = images.getChildAt(0).findViewById(R.id.wibidImageView);
        // Polls up to 50 times, each time 50 ms of real time and 250 ms of main-looper time, for
        // up to 2.5 s real and 12.5 s looper time, until the preview is a bitmap.
        for (int i = 0; i < 50 && !(preview.getDrawable() instanceof BitmapDrawable); i++) {
            AppRunner.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);
        return (BitmapDrawable) preview.getDrawable();
    }

    private void start() {
        // launch returns the main activity; the map is found as the first MapView in its window.
        main = runner.launch(null);
        map = find(main.getWindow().getDecorView(), MapView.class);
    }

    private void openReportWizard() {
        start();
        newReport();
    }

    /** Left panel "New report", a point tapped on the map, Next. */
    private void newReport() {
        panelRow("acWizardReport");
        runner.settle();
        // The report point is tapped a third of the way across and down the map.
        tap(map.getWidth() / 3f, map.getHeight() / 3f);
        // The same pixel (integer division) converted to a map location, kept for the centre check
        // after sending.
        reportPoint = map.screenToLocation(new android.graphics.Point(map.getWidth() / 3, map.getHeight() / 3));
        runner.settle();
        // Next accepts the tapped point and opens the wizard.
        main.findViewById(R.id.btnNext).performClick();
        runner.settle();
        assertTrue(wizardShowing());
    }

    private boolean wizardShowing() {
        // The wizard lives in the support fragment manager under its tag.
        WizardDialogFragment wizard = (WizardDialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(FragmentManager.WIZARD_FRAGMENT_TAG);
        // Showing only when the fragment, its dialog and the dialog's visibility all hold.
        return wizard != null && wizard.getDialog() != null && wizard.getDialog().isShowing();
    }

    private View wizardView() {
        WizardDialogFragment wizard = (WizardDialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(FragmentManager.WIZARD_FRAGMENT_TAG);
        return wizard.getDialog().getWindow().getDecorView();
    }

    private String screen() {
        return AppRunner.screen(main);
    }

    private List<String> layerNames() {
        List<String> names = new ArrayList<>();
        for (Layer layer : map.getMap().getOperationalLayers()) {
            names.add(layer.getName());
        }
        return names;
    }

    private static String get(String path) throws Exception {
        // A plain GET to the local server, used to read back what the app stored there.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + AppRunner.PORT + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The answer is decoded as UTF-8 for the Polish text in stored values.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void longPress(float x, float y) {
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the press 100 ms past the system long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        runner.settle();
    }

    private void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well under the long-press timeout, so it counts as a
        // tap.
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Taps the left panel's row of the action. */
    private void panelRow(String actionId) {
        GridView grid = main.findViewById(R.id.lvLeftPanelOptions);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Rows are matched by their action id, not by text, so labels can change without
            // breaking the tests.
            if (((CommandInterface) grid.getAdapter().getItem(i)).getGPAction().getId().equals(actionId)) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no " + actionId + " in the left panel");
    }

    /** Taps the row, list item or button that shows the text, scrolling lists to bring it into view. */
    private void click(String text) {
        // Up to 30 rounds; each round searches every root, newest dialog first, and scrolls lists
        // to the round number when nothing matched.
        for (int attempt = 0; attempt < 30; attempt++) {
            for (View root : roots()) {
                View hit = withText(root, text);
                if (hit != null) {
                    // Climbs from the text view to its nearest clickable ancestor; a list reached
                    // on the way gets an item click on the row instead.
                    while (!hit.isClickable() && hit.getParent() instanceof View) {
                        if (hit.getParent() instanceof AdapterView) {
                            AdapterView<?> list = (AdapterView<?>) hit.getParent();
                            int position = list.getPositionForView(hit);
                            list.performItemClick(hit, position, list.getItemIdAtPosition(position));
                            return;
                        }
                        hit = (View) hit.getParent();
                    }
                    hit.performClick();
                    return;
                }
                // Scrolling to the round number brings later list rows into view on later rounds.
                scrollLists(root, attempt);
            }
            // Runs pending main-looper work so a list that just scrolled binds its rows before the
            // next round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with the text and the whole screen after 30 rounds.
        throw new AssertionError("no '" + text + "' on " + screen());
    }

    private void type(String label, String text) {
        field(label).setText(text);
    }

    private EditText field(String label) {
        for (View root : roots()) {
            // The newest dialog is searched first, so a field in it wins over one with the same
            // label beneath it.
            EditText field = field(root, label);
            if (field != null) {
                return field;
            }
        }
        throw new AssertionError("no field " + label + " on " + screen());
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                // Each later-shown dialog is added at the front, so the newest shown dialog comes
                // first and the main window last.
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        roots.add(main.getWindow().getDecorView());
        return roots;
    }

    private static void scrollLists(View view, int position) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // Scrolls only when the position is within the adapter's items.
            if (list.getAdapter() != null && position < list.getAdapter().getItemCount()) {
                list.scrollToPosition(position);
            }
        } else if (view instanceof ListView) {
            ((ListView) view).setSelection(position);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i), position);
            }
        }
    }

    private static View withText(View view, String text) {
        // A view that is not VISIBLE, and everything under it, is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // An exact match on the whole text, unlike the substring match of texts in
        // UserDataJobsTest.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The field with the hint, or the first field beside a label with the text. */
    private static EditText field(View view, String label) {
        // A missing hint is turned into the text null by String.valueOf and so matches nothing
        // real.
        if (view instanceof EditText && label.contentEquals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A label TextView gives the first EditText found in its group depth first, which
                // may come before the label.
                if (child instanceof TextView && !(child instanceof EditText) && label.contentEquals(((TextView) child).getText())) {
                    EditText edit = find(group, EditText.class);
                    if (edit != null) {
                        return edit;
                    }
                }
                EditText found = field(child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first from the view itself, returning the first match or null.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
