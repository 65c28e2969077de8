/*
 * Exercises SearchActivity for four search types, opened from MainActivity's left panel or search
 * bar. The field main holds one MainActivity per test, which openSearchFromBar reuses, so a second
 * search in the same test starts from the same map screen. Filters are addressed by position among
 * llWidgets' children, with spinner, text box and checkbox found inside each. Every helper that
 * changes a view calls runner.settle() before the test reads state. Results come from
 * lvSearchResult as SearchResult items. picked() reads the "selectedResult" extra once the search
 * screen finishes with RESULT_OK. backToMap() hands that intent to main through receiveResult.
 */
package pl.welvero.imapmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.mapping.Viewpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.SearchActivity;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.common.config.SharedPreferencesKeys;
import pl.welvero.imapmobile.model.SearchResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search screen with its four search implementations, search type choice. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * JUnit builds a fresh instance per test, so runner and main never carry over between tests.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Set by openSearchFromPanel or the first openSearchFromBar; later calls in the same test
     * reuse it.
     */
    private MainActivity main;

    // ---- Search from the left panel, pick a result, back on the map ----

    @Test
    public void searchFromPanelPicksAddressAndMapCentresOnIt() {
        // The screen title names the active search type; "Addresses" is the type at position 0.
        Activity search = openSearchFromPanel();
        assertEquals("Addresses", search.getTitle().toString());
        // Filters 0 and 1 are spinners and filter 2 is a free-text box; the street is picked only
        // after the town.
        pick(search, 0, "Warszawa");
        pick(search, 1, "Marszałkowska");
        type(search, 2, "Marszałkowska 3");
        tap(search.findViewById(R.id.ibSearchGo));
        assertEquals(Arrays.asList("Marszałkowska 3"), names(results(search)));

        // Tapping a result finishes the search screen with that result, which backToMap then
        // delivers.
        tapRow(results(search), 0);
        backToMap(search);

        // The map centre is compared in map units with a tolerance of 1.
        Point centre = (Point) main.getMap().getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        assertEquals(637065, centre.getX(), 1);
        assertEquals(486212, centre.getY(), 1);
        // The picked point is also kept on the Application as the report geometry.
        Point report = (Point) ((Application) main.getApplication()).getReportGeometry();
        assertEquals(637065, report.getX(), 1);
        // The screen dump shows the result's second line indented under its name.
        assertTrue(AppRunner.screen(main).contains("Marszałkowska 3\n  00-624 Warszawa"));
    }

    // ---- Search type ----

    @Test
    public void searchTypeChoiceIsStoredAndUsedByTheNextSearch() {
        Activity search = openSearchFromBar();
        tap(search.findViewById(R.id.ibSearchType));
        String dialog = AppRunner.screen(search);
        // Type order here gives the positions openSearchOfType uses: 1 is ULDK, 2 is town and
        // number, 3 is objects and streets.
        assertTrue(dialog, dialog.contains("Addresses\n  Plots (ULDK)\n  Plots (town and number)\n  Objects and streets"));
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 is checked before any choice is stored.
        assertEquals(0, types.getCheckedItemPosition());
        tapRow(types, 1);

        // Choosing position 1 stores "wgSearch" under SEARCH_TYPE_KEY.
        assertEquals("wgSearch", prefs().getString(SharedPreferencesKeys.SEARCH_TYPE_KEY, null));
        assertEquals("Plots (ULDK)", search.getTitle().toString());
        search.onBackPressed();
        // The result is delivered with null data, as pressing Back does; the map's search hint
        // still changes to match the stored type.
        shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), null);
        assertEquals("Identyfikator, numer działki lub obręb", ((TextView) main.findViewById(R.id.etSearch)).getHint().toString());

        // The next search, opened from the same main, starts with the stored type and not the
        // default.
        Activity next = openSearchFromBar();
        assertEquals("Plots (ULDK)", next.getTitle().toString());
        type(next, 0, "146501_1.0101.12");
        tap(next.findViewById(R.id.ibSearchGo));
        assertEquals(Arrays.asList("146501_1.0101.12 - Śródmieście 12"), names(results(next)));
    }

    // ---- Filters of the query modules ----

    @Test
    public void filtersComeFromModulesAndChildListFollowsItsParent() {
        Activity search = openSearchFromBar();
        Spinner town = spinner(search, 0);
        Spinner street = spinner(search, 1);
        // The first spinner entry is a placeholder label, followed by the towns.
        assertEquals(Arrays.asList("Miejscowość", "Warszawa", "Ząbki"), labels(town));
        // The street list stays disabled until a town is chosen.
        assertFalse(street.isEnabled());
        assertEquals(6, street.getAdapter().getCount());
        // Filter 3's checkbox starts unticked.
        assertFalse(((CheckBox) filter(search, 3).findViewById(R.id.queryModuleCheckBox)).isChecked());

        pick(search, 0, "Ząbki");
        // Picking Ząbki enables the street list and narrows it to the placeholder plus that town's
        // two streets.
        assertTrue(street.isEnabled());
        assertEquals(Arrays.asList("Ulica", "Piłsudskiego", "Orla"), labels(street));

        AutoCompleteTextView address = type(search, 2, "Orla");
        // Typing fills the address box's adapter with suggestions limited to the chosen town.
        assertEquals(2, address.getAdapter().getCount());
        assertEquals("Orla 5, Ząbki", address.getAdapter().getItem(0).toString());
    }

    @Test
    public void nextPageIsAppendedUntilAllFoundAreListed() {
        Activity search = openSearchFromBar();
        pick(search, 0, "Warszawa");
        tap(search.findViewById(R.id.ibSearchGo));
        // The first page holds 5 results.
        assertEquals(5, results(search).getAdapter().getCount());
        TextView next = search.findViewById(R.id.btnNextResults);
        // The button reads the page size, then shown-out-of-found counts, in this exact format.
        assertEquals("Następne 5( 10/10 )", next.getText().toString());

        tap(next);
        List<String> names = names(results(search));
        assertEquals(10, names.size());
        assertEquals("Marszałkowska 1", names.get(0));
        assertEquals("Świętokrzyska 5", names.get(9));
        // The button is hidden once all 10 found are listed.
        assertEquals(View.GONE, next.getVisibility());
    }

    @Test
    public void mapExtentLimitsTheFirstSearchUnlessEmptyOrShowAllIsTapped() {
        Activity search = openSearchFromBar();
        tap(search.findViewById(R.id.ibSearchGo));
        // With no filter set, the first search reports 10 found.
        assertEquals("Następne 5( 10/10 )", ((TextView) search.findViewById(R.id.btnNextResults)).getText().toString());
        View showAll = search.findViewById(R.id.btnShowAllResults);
        // Show-all is offered because the first search was limited to the map extent.
        assertEquals(View.VISIBLE, showAll.getVisibility());

        // all within the extent are listed after the next page; show-all then starts the list anew
        tap(search.findViewById(R.id.btnNextResults));
        assertEquals(10, results(search).getAdapter().getCount());
        assertEquals(View.VISIBLE, showAll.getVisibility());
        tap(showAll);
        // Show-all restarts the list from its first page, and the found count rises from 10 to 15.
        assertEquals(Arrays.asList("Marszałkowska 1", "Marszałkowska 3", "Marszałkowska 5", "Marszałkowska 7", "Nowy Świat 1"), names(results(search)));
        assertEquals("Następne 5( 10/15 )", ((TextView) search.findViewById(R.id.btnNextResults)).getText().toString());
        // Show-all hides itself once used.
        assertEquals(View.GONE, showAll.getVisibility());

        pick(search, 0, "Ząbki");
        tap(search.findViewById(R.id.ibSearchGo));
        // A later search with Ząbki picked returns that town's streets.
        assertEquals(Arrays.asList("Piłsudskiego 5", "Piłsudskiego 7", "Piłsudskiego 9", "Orla 5", "Orla 7"), names(results(search)));
    }

    @Test
    public void noHitsGiveAnEmptyListAlsoWithTheExtentBoxTicked() {
        Activity search = openSearchFromBar();
        // "Długa" in the text filter matches nothing.
        type(search, 2, "Długa");
        tap(search.findViewById(R.id.ibSearchGo));
        assertEquals(0, results(search).getAdapter().getCount());
        // With zero hits neither the next-page nor the show-all button is shown.
        assertEquals(View.GONE, search.findViewById(R.id.btnNextResults).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.btnShowAllResults).getVisibility());

        // The text is cleared first so only the town filter applies.
        type(search, 2, "");
        pick(search, 0, "Ząbki");
        // Ticking filter 3's checkbox still yields no hits, but show-all stays visible.
        tap(filter(search, 3).findViewById(R.id.queryModuleCheckBox));
        tap(search.findViewById(R.id.ibSearchGo));
        assertEquals(0, results(search).getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.btnShowAllResults).getVisibility());
    }

    // ---- WgSearch ----

    @Test
    public void wgSearchPrecinctOpensNextStepAndParcelGeometryIsQueried() {
        // Position 1 is the ULDK type.
        Activity search = openSearchOfType(1);
        type(search, 0, "Powiśle");
        tap(search.findViewById(R.id.ibSearchGo));
        assertEquals(Arrays.asList("Obręb 0102 Powiśle"), names(results(search)));

        tapRow(results(search), 0);
        // Picking a precinct opens a dialog holding its parcels in its own lvSearchResult.
        Dialog nextStep = ShadowDialog.getLatestDialog();
        ListView parcels = nextStep.findViewById(R.id.lvSearchResult);
        assertEquals(Arrays.asList("Działka 12 (146501_1.0102.12)", "Działka 8 (146501_1.0102.8)", "Działka 21 (146501_1.0102.21)"), names(parcels));

        // Picking a parcel in the dialog finishes the search screen with that parcel and its
        // queried geometry.
        tapRow(parcels, 1);
        SearchResult picked = picked(search);
        assertEquals("Działka 8 (146501_1.0102.8)", picked.getName());
        assertEquals(638085, picked.getGeometry().getExtent().getCenter().getX(), 1);
        assertEquals(486457.5, picked.getGeometry().getExtent().getCenter().getY(), 1);
    }

    @Test
    public void wgSearchUldkTextAnswerIsListedWithItsGeometry() {
        Activity search = openSearchOfType(1);
        type(search, 0, "143412_1.0001.44/1");
        tap(search.findViewById(R.id.ibSearchGo));
        // The answer is shown with its identifier and region line together.
        assertTrue(AppRunner.screen(search).contains("143412_1.0001.44/1 - Ząbki 1 44/1\n  gm. Ząbki  pow. wołomiński woj. mazowieckie"));

        tapRow(results(search), 0);
        Geometry geometry = picked(search).getGeometry();
        assertTrue(geometry instanceof Polygon);
        assertEquals(645315, geometry.getExtent().getCenter().getX(), 1);
        // The geometry is a polygon in WKID 2180, the map's reference used throughout these tests.
        assertEquals(2180, geometry.getSpatialReference().getWkid());
    }

    // ---- PlotSearch ----

    @Test
    public void plotSearchTownThenPrecinctReturnsThePlotToTheMap() {
        // Position 2 is the town-and-number type.
        Activity search = openSearchOfType(2);
        type(search, 0, "Warszawa 12");
        tap(search.findViewById(R.id.ibSearchGo));
        assertTrue(AppRunner.screen(search).contains("Warszawa\n  gm. Warszawa, pow. warszawski, woj. mazowieckie"));

        tapRow(results(search), 0);
        // Picking the town opens a dialog listing that town's precincts.
        ListView precincts = ShadowDialog.getLatestDialog().findViewById(R.id.lvSearchResult);
        assertEquals(Arrays.asList("Obręb: 0101", "Obręb: 0102"), names(precincts));

        tapRow(precincts, 1);
        SearchResult plot = picked(search);
        assertEquals("Działka 12", plot.getName());
        // The second name joins the precinct and town names.
        assertEquals("obręb Powiśle, Warszawa", plot.getSecondName());
        backToMap(search);
        Point centre = (Point) main.getMap().getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        assertEquals(637955, centre.getX(), 1);
        assertEquals(486347.5, centre.getY(), 1);
    }

    @Test
    public void requiredFilterLeftEmptyIsRefused() {
        Activity search = openSearchOfType(2);
        // Clearing earlier toasts makes the next check see only this tap's message.
        ShadowToast.reset();
        tap(search.findViewById(R.id.ibSearchGo));
        assertEquals(search.getString(R.string.emptyFields), ShadowToast.getTextOfLatestToast());
        assertEquals(0, results(search).getAdapter().getCount());
        // A refused search opens no dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // only spaces typed: the search runs without a crash and finds nothing
        type(search, 0, "   ");
        tap(search.findViewById(R.id.ibSearchGo));
        // The screen stays open after a blank query.
        assertFalse(search.isFinishing());
        assertEquals(0, results(search).getAdapter().getCount());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    // ---- RestSearch ----

    @Test
    public void restSearchQueriesTheChosenLayerWithRestSuggestions() {
        // Position 3 is the objects-and-streets type, whose first filter chooses the layer to
        // query.
        Activity search = openSearchOfType(3);
        assertEquals(Arrays.asList("Obiekty", "Ulice"), labels(spinner(search, 0)));
        AutoCompleteTextView name = type(search, 1, "Ławk");
        // Suggestions for the name box come back while typing, 6 of them for "Ławk".
        assertEquals(6, name.getAdapter().getCount());

        pick(search, 0, "Ulice");
        type(search, 1, "Orla");
        tap(search.findViewById(R.id.ibSearchGo));
        assertEquals(Arrays.asList("Orla"), names(results(search)));
        // A single hit leaves no next page.
        assertEquals(View.GONE, search.findViewById(R.id.btnNextResults).getVisibility());

        tapRow(results(search), 0);
        // The picked street's geometry is checked by its extent's minimum x.
        assertEquals(645560, picked(search).getGeometry().getExtent().getXMin(), 1);
    }

    // ---- helpers ----

    private Activity openSearchFromPanel() {
        // Each call launches a new MainActivity and replaces main.
        main = (MainActivity) runner.launch(null);
        AdapterView<?> panel = main.findViewById(R.id.lvLeftPanelOptions);
        for (int i = 0; i < panel.getAdapter().getCount(); i++) {
            // Every left-panel entry whose action id is acSearch gets clicked; the loop does not
            // stop at the first match.
            if ("acSearch".equals(((CommandInterface) panel.getAdapter().getItem(i)).getGPAction().getId())) {
                // getView builds a fresh row, so the click does not depend on the panel having
                // laid out its children.
                panel.performItemClick(panel.getAdapter().getView(i, null, panel), i, i);
            }
        }
        // settle() returns the activity now in front, cast to SearchActivity.
        return (SearchActivity) runner.settle();
    }

    private Activity openSearchFromBar() {
        // Launches only on first use; later calls open another search from the same map screen.
        if (main == null) {
            main = (MainActivity) runner.launch(null);
        }
        main.findViewById(R.id.etSearch).performClick();
        return (SearchActivity) runner.settle();
    }

    private Activity openSearchOfType(int position) {
        Activity search = openSearchFromBar();
        tap(search.findViewById(R.id.ibSearchType));
        // Taps a row of the search-type dialog, selecting that type for the current screen.
        tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), position);
        return search;
    }

    private void tap(View view) {
        view.performClick();
        runner.settle();
    }

    private void tapRow(ListView list, int position) {
        // A fresh row from the adapter is used as the clicked view, so rows need not be visible.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        runner.settle();
    }

    private static ViewGroup filter(Activity search, int index) {
        // Filter widgets are addressed only by their order inside llWidgets.
        return (ViewGroup) ((ViewGroup) search.findViewById(R.id.llWidgets)).getChildAt(index);
    }

    private static Spinner spinner(Activity search, int index) {
        return filter(search, index).findViewById(R.id.queryModuleList);
    }

    private AutoCompleteTextView type(Activity search, int index, String text) {
        // Setting text is followed by settle so that any suggestions load before the box is
        // returned.
        AutoCompleteTextView box = filter(search, index).findViewById(R.id.queryTextBox);
        box.setText(text);
        runner.settle();
        return box;
    }

    /** Chooses the item with that label in the list filter, as the spinner's popup does. */
    private void pick(Activity search, int index, String label) {
        Spinner spinner = spinner(search, index);
        // The label must be present, since indexOf gives -1 for a missing one.
        spinner.setSelection(labels(spinner).indexOf(label));
        runner.settle();
    }

    private static List<String> labels(AdapterView<?> list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns a null item into "null" rather than throwing.
            labels.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return labels;
    }

    private static ListView results(Activity search) {
        return search.findViewById(R.id.lvSearchResult);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item must be a SearchResult, or the cast fails.
            names.add(((SearchResult) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The result the search screen handed back when it finished. */
    private static SearchResult picked(Activity search) {
        // The screen must already be finishing, with RESULT_OK, before its result is read.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return shadowOf(search).getResultIntent().getParcelableExtra("selectedResult");
    }

    /** Hands the search screen's result to the map screen as Android would, then lets the pin drop. */
    private void backToMap(Activity search) {
        Intent data = shadowOf(search).getResultIntent();
        // The search screen's own intent stands in for the request that started it.
        shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), data);
        runner.settle();
        // The main looper is advanced two seconds so delayed posts run, then settle is called
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        runner.settle();
    }

    private static android.content.SharedPreferences prefs() {
        // The same file MainActivity uses: named after the package, opened MODE_PRIVATE.
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }
}
