/*
 * Drives the app end to end under Robolectric, acting as a user would and checking what the user
 * would see. A new AppRunner launches MainActivity before each test. Taps reach the map as
 * simulated touches, and list rows are tapped by their exact text. After each action the main
 * looper's clock is moved forward and the runner is settled, so delayed posts, animations and
 * activity results land before the next assertion. Screens that return a result, such as the point
 * dialog and the web page, have that result handed back to the main activity by hand with
 * receiveResult.
 */
package pl.welvero.imapmobile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.QueryResultActivity;
import pl.welvero.imapmobile.activity.ShowImageActivity;
import pl.welvero.imapmobile.activity.ShowPointActivity;
import pl.welvero.imapmobile.activity.WebPageActivity;
import pl.welvero.imapmobile.fragments.FragmentManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Long-press identify, full identify, query table, image, web page and go to a point,
 * each from the launcher through the screens and the sample config's toolbars.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyJobsTest {

    /**
     * Shared by every helper: it settles pending work and reports which activity is currently on
     * top.
     */
    private AppRunner runner;
    /**
     * Set before each test from the launched activity; helpers look up the map and drawer views on
     * it.
     */
    private MainActivity main;

    @Before
    public void start() {
        // Sends Robolectric's log output to standard out, so the app's logs show up in the test
        // output.
        ShadowLog.stream = System.out;
        runner = new AppRunner();
        main = (MainActivity) runner.launch(null);
    }

    @Test
    public void longPressOnFeatureShowsIdentifyTextAndOptions() {
        longPress(637025, 486062);
        String screen = AppRunner.screen(main);
        assertTrue(screen, screen.contains("Działki: 146501_1.0101.7\nNazwa obrębu: Śródmieście"));
        assertTrue(screen, screen.contains("Full identify\n  Navigate\n  Save point\n  Object photo\n  Object attributes"));
        RecyclerView options = main.findViewById(R.id.lvIdentifyOptions);
        // The adapter count covers every option, including any that the screen text check above
        // does not list.
        assertEquals(7, options.getAdapter().getItemCount());
    }

    @Test
    public void longPressWhereNothingIsShowsNoDataText() {
        longPress(639300, 485200);
        String screen = AppRunner.screen(main);
        assertTrue(screen, screen.contains(main.getString(R.string.noDataToPresent)));
    }

    @Test
    public void fullIdentifyListsLayersAndFeaturesAndShowsDetailsByAlias() {
        longPress(637025, 486062);
        tap("Full identify");
        String layers = AppRunner.screen(main);
        // The first line of the dialog is its title; the layer rows follow in the order the test
        // requires.
        assertTrue(layers, layers.contains("[dialog]\n  Full identify\n  Adresy\n  Ulice\n  Działki\n  Obiekty\n"));
        tap("Adresy");
        String features = AppRunner.screen(main);
        assertTrue(features, features.contains("Adres: Marszałkowska 1, Warszawa") && features.contains("Adres: Marszałkowska 3, Warszawa"));
        tap("Adres: Marszałkowska 3, Warszawa");
        // The details dialog shows each field as a TextInputLayout, with the field alias as the
        // hint and the value as the text, so each row is collected as "hint=value".
        tap(main.getString(R.string.details));
        List<String> rows = new ArrayList<>();
        for (TextInputLayout row : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextInputLayout.class)) {
            rows.add(row.getHint() + "=" + row.getEditText().getText());
        }
        assertTrue(rows.toString(), rows.contains("Adres=Marszałkowska 3, Warszawa") && rows.contains("Kod pocztowy=00-624"));
    }

    @Test
    public void fullIdentifyShowOnMapZoomsToFeatureWithCallout() {
        longPress(637025, 486062);
        tap("Full identify");
        tap("Adresy");
        tap("Adres: Marszałkowska 5, Warszawa");
        tap(main.getString(R.string.showOnMap));
        // Two seconds of clock let the zoom-to-feature animation finish before the viewpoint is
        // read.
        idle(2000);
        MapView map = main.findViewById(R.id.mvMap);
        Point centre = (Point) map.getCurrentViewpoint(com.esri.arcgisruntime.mapping.Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        // A tolerance of one map unit allows for rounding in the animated viewpoint.
        assertEquals(637105, centre.getX(), 1);
        assertEquals(486362, centre.getY(), 1);
        assertTrue(AppRunner.screen(main).contains("Punkty adresowe Adres: Marszałkowska 5, Warszawa Kod pocztowy: 00-624"));
    }

    @Test
    public void fullIdentifyWithoutFeaturesListsPlaceholderWithoutDetails() {
        longPress(639300, 485200);
        tap("Full identify");
        tap("Obiekty");
        String empty = main.getString(R.string.emptyResults);
        // A layer with no features lists only its title and the empty-results placeholder row.
        assertTrue(AppRunner.screen(main).contains("[dialog]\n  Obiekty\n  " + empty + "\n"));
        tap(empty);
        String options = AppRunner.screen(main);
        // Tapping the placeholder opens an options dialog that ends with Show on map alone, with
        // no Details row.
        assertTrue(options, options.endsWith("[dialog]\n  " + main.getString(R.string.showOnMap) + "\n"));
    }

    @Test
    public void queryFromIdentifySheetShowsObjectFieldsAndValues() {
        tapClusterObject(637021.81, 486244.14, "Kosz 1");
        tap("Object attributes");
        Activity table = runner.current();
        assertEquals(QueryResultActivity.class, table.getClass());
        // The table is limited to the tapped object by an OBJECTID where clause.
        assertEquals("OBJECTID=1", table.getIntent().getStringExtra("whereClause"));
        String screen = AppRunner.screen(table);
        assertTrue(screen, screen.contains("Nazwa\n  Kosz 1\n  Typ\n  kosz\n  Status\n  uszkodzony\n"));
        assertTrue(screen, screen.contains("Opis\n  Obiekt kosz nr 1"));
    }

    @Test
    public void showImageShowsObjectsImageWithTitleAndRefreshes() {
        tapClusterObject(637021.81, 486244.14, "Kosz 1");
        tap("Object photo");
        Activity image = runner.current();
        assertEquals(ShowImageActivity.class, image.getClass());
        assertEquals("Object photo", image.getTitle().toString());
        assertEquals("http://localhost:" + AppRunner.PORT + "/files/images/sample.png", image.getIntent().getStringExtra("imageUrl"));
        ImageView view = image.findViewById(R.id.zivShowImage);
        assertNotNull(awaitImage(view));
        // The drawable is cleared by hand, so any later drawable can only come from a fresh load.
        view.setImageDrawable(null);
        idle(59000);
        // After 59 s of clock the image has not reloaded yet; the extra second below must trigger
        // it, which places the auto-refresh in that last second.
        assertNull(view.getDrawable());
        idle(1000);
        assertNotNull("refreshed after autoRefreshTime", awaitImage(view));
    }

    @Test
    public void openUrlShowsPageWithTitleAndRunsGpActionThePageHandsBack() {
        longPress(637025, 486062);
        leftPanel("Help");
        Activity page = runner.current();
        assertEquals(WebPageActivity.class, page.getClass());
        assertEquals("Help", page.getTitle().toString());
        WebView web = page.findViewById(R.id.wvWebPage);
        assertEquals("http://localhost:" + AppRunner.PORT + "/files/about.html#akcje", shadowOf(web).getLastLoadedUrl());
        // The page's link "Obiekty wymagające uwagi" (gpaction://acWizardInfo) is followed.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gpaction://acWizardInfo"));
        // Returning true means the app handled the link itself, and the page then finishes.
        assertTrue(page.isFinishing());
        // Robolectric does not pass results between activities on its own, so the page's result
        // code and intent are handed to main here.
        shadowOf(main).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        runner.settle();
        // The returned action must have opened the wizard fragment on the map screen.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FragmentManager.WIZARD_FRAGMENT_TAG));
    }

    @Test
    public void infoEntryOpensAboutPageOfDeviceLanguageFullScreen() {
        leftPanel("About");
        Activity page = runner.current();
        assertEquals(WebPageActivity.class, page.getClass());
        assertEquals("http://localhost:" + AppRunner.PORT + "/files/about.html#o-aplikacji",
                shadowOf((WebView) page.findViewById(R.id.wvWebPage)).getLastLoadedUrl());
        // The About entry asks for a full-screen page through this intent extra.
        assertTrue(page.getIntent().getBooleanExtra("fullscreen", false));
    }

    @Test
    public void linkWithoutGpActionStaysInPage() {
        leftPanel("Help");
        Activity page = runner.current();
        WebView web = page.findViewById(R.id.wvWebPage);
        // An ordinary http link returns false, so the WebView loads it itself and the page stays
        // open.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:" + AppRunner.PORT + "/files/about.html"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void goToPointCentresMapOnTypedPointWithPin() {
        MapView map = main.findViewById(R.id.mvMap);
        // The map centre is read before the dialog opens, so the dialog's starting field values
        // can be compared against it.
        Point start = (Point) map.getCurrentViewpoint(com.esri.arcgisruntime.mapping.Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        leftPanel("Go to point");
        Activity dialog = runner.current();
        assertEquals(ShowPointActivity.class, dialog.getClass());
        // The fields start at the map's centre.
        assertEquals(start.getX(), Double.parseDouble(((EditText) dialog.findViewById(R.id.etShowPointX)).getText().toString()), 0.01);
        assertEquals(start.getY(), Double.parseDouble(((EditText) dialog.findViewById(R.id.etShowPointY)).getText().toString()), 0.01);
        typeAndShow(dialog, "637500", "487000");
        Point centre = (Point) map.getCurrentViewpoint(com.esri.arcgisruntime.mapping.Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        assertEquals(637500, centre.getX(), 0.01);
        assertEquals(487000, centre.getY(), 0.01);
        String screen = AppRunner.screen(main);
        // The main screen's text must show both the typed coordinates and the name of the
        // reference they were given in.
        assertTrue(screen, screen.contains("637500 487000") && screen.contains("PL-1992 (EPSG:2180)"));
    }

    @Test
    public void goToPointTakesCoordinatesOfChosenReferenceAndRefusesEmptyOnes() {
        leftPanel("Go to point");
        Activity dialog = runner.current();
        ((EditText) dialog.findViewById(R.id.etShowPointX)).setText("");
        // With X empty, the click is refused: the dialog stays open and shows a toast.
        dialog.findViewById(R.id.btnShowPoint).performClick();
        assertFalse(dialog.isFinishing());
        assertEquals(main.getString(R.string.show_point_empty_coordinates), ShadowToast.getTextOfLatestToast());

        Spinner references = dialog.findViewById(R.id.spShowPointSpatialReference);
        // The second reference takes degrees in EPSG:4326, as the expected point below assumes;
        // idling lets the spinner's selection listener run.
        references.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // X is typed with a decimal comma, and the test expects it to read as 21.0.
        typeAndShow(dialog, "21,0", "52.2");
        // The expected centre is the typed WGS 84 point projected into EPSG:2180 by
        // GeometryEngine.
        Point expected = (Point) GeometryEngine.project(new Point(21.0, 52.2, SpatialReference.create(4326)), SpatialReference.create(2180));
        MapView map = main.findViewById(R.id.mvMap);
        Point centre = (Point) map.getCurrentViewpoint(com.esri.arcgisruntime.mapping.Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        assertEquals(expected.getX(), centre.getX(), 0.01);
        assertEquals(expected.getY(), centre.getY(), 0.01);
    }

    /** Types the coordinates, taps "show", and hands the result back to the map as Android would. */
    private void typeAndShow(Activity dialog, String x, String y) {
        ((EditText) dialog.findViewById(R.id.etShowPointX)).setText(x);
        ((EditText) dialog.findViewById(R.id.etShowPointY)).setText(y);
        dialog.findViewById(R.id.btnShowPoint).performClick();
        // A valid entry makes the dialog finish with a result.
        assertTrue(dialog.isFinishing());
        shadowOf(main).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Two seconds of clock let the map finish moving to the new centre.
        idle(2000);
    }

    private Object awaitImage(ImageView view) {
        // Polls up to 25 rounds; each round sleeps 200 ms of real time and moves the clock 300 ms.
        // If nothing loads, the method returns null and the caller's assertNotNull fails.
        for (int i = 0; i < 25 && view.getDrawable() == null; i++) {
            AppRunner.sleep(200);
            idle(300);
        }
        return view.getDrawable();
    }

    /** Lets the program's clock run on (delayed posts, animations, batching), then settles. */
    private void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs every task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runner.settle();
    }

    /** Opens the left panel and taps its entry with this label. */
    private void leftPanel(String label) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // Settling first lets the open drawer's entries be laid out, so tap can find them.
        runner.settle();
        tap(label);
    }

    /**
     * Centres the map on the point close enough for the cluster layer to give its objects one by
     * one, and taps the one with this name, which opens the identify sheet from its callout.
     */
    private void tapClusterObject(double x, double y, String name) {
        MapView map = main.findViewById(R.id.mvMap);
        // Scale 1000 is close enough that the cluster layer returns single objects rather than
        // clusters.
        map.setViewpointCenterAsync(new Point(x, y, SpatialReference.create(2180)), 1000);
        idle(300);
        for (Graphic g : main.getGPMap().getClusterLayerWrapper().getOverlay().getGraphics()) {
            // Matches on the object's Nazwa attribute; the first graphic with that name is the one
            // tapped.
            if (name.equals(g.getAttributes().get("Nazwa"))) {
                // Converts the graphic's map point to screen pixels, so the touch lands on the
                // graphic.
                android.graphics.Point p = map.locationToScreen((Point) g.getGeometry());
                long t = SystemClock.uptimeMillis();
                // A down event followed 50 ms later by an up event at the same pixel reads as a
                // tap, not a long press.
                map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
                map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
                idle(400);
                return;
            }
        }
        // Fails the test if the overlay holds no object with that name.
        throw new AssertionError("no object " + name);
    }

    /** Presses the map at a point in EPSG:2180 long enough for a long press, then lets go. */
    private void longPress(double x, double y) {
        AppRunner.longPress(main.findViewById(R.id.mvMap), x, y);
        // The clock moves 1.3 s in total, in two steps, each followed by a settle.
        idle(300);
        idle(1000);
    }

    /**
     * Taps the row (of a list, grid or recycler view) that shows this text, looking in the dialogs
     * shown last first, then in the current activity.
     */
    private void tap(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The loop runs down to -1, where index -1 stands for the current activity, so the newest
        // dialogs are searched first and the activity last.
        for (int i = dialogs.size() - 1; i >= -1; i--) {
            View root = i >= 0 ? dialogs.get(i).getWindow().getDecorView() : runner.current().getWindow().getDecorView();
            // Dialogs that were shown but are no longer showing are skipped; the activity is
            // always searched.
            if ((i < 0 || dialogs.get(i).isShowing()) && tapRow(root, text)) {
                runner.settle();
                return;
            }
        }
        // The failure message includes a dump of the current screen to help diagnose the missing
        // row.
        throw new AssertionError("no row " + text + " in " + AppRunner.screen(runner.current()));
    }

    private static boolean tapRow(View view, String text) {
        // Hidden views and leaf views cannot hold rows, so the search stops there.
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return false;
        }
        // AdapterView rows are built fresh from the adapter with a null convertView, so rows that
        // are off screen are found as well. performItemClick fires the list's item click listener
        // with the row's position and id. Children of an AdapterView are not searched any further.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
                View row = list.getAdapter().getView(position, null, list);
                if (shows(row, text)) {
                    list.performItemClick(row, position, list.getAdapter().getItemId(position));
                    return true;
                }
            }
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only attached RecyclerView children are checked; a match receives performClick, so
            // rows that are not bound at the moment cannot be tapped.
            if (group instanceof RecyclerView && shows(child, text)) {
                child.performClick();
                return true;
            }
            // The search is depth first, and the first match in child order wins.
            if (tapRow(child, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals requires the whole text to match, so a label does not match a longer
            // text that merely contains it.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects every view of the given type in depth-first pre-order, including the root view
     * itself if it matches.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
