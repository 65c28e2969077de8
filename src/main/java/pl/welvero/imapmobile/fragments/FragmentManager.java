/*
 * Lazily created singleton that opens the app's panels and dialogs. Each method packs its inputs
 * into an argument Bundle under keys the target fragment reads. It then adds or replaces that
 * fragment in a container (right drawer, bottom sheet or my-data container), or shows it as a
 * dialog. Framework fragments use Activity.getFragmentManager, while AndroidX dialogs use
 * getSupportFragmentManager, which is why those methods take a FragmentActivity. Geometries and
 * spatial references travel as JSON strings from toJson, and lists and maps are copied into
 * ArrayList or HashMap before being stored.
 */
package pl.welvero.imapmobile.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.common.identify.FullIdentifyResultRow;
import pl.welvero.imapmobile.fragments.identify.DataDetailsFragment;
import pl.welvero.imapmobile.fragments.identify.FullIdentifyDialog;
import pl.welvero.imapmobile.fragments.identify.IdentifyFragment;
import pl.welvero.imapmobile.fragments.search.NextStepSearchDialog;
import pl.welvero.imapmobile.fragments.userdata.UserDataDetailsFragment;
import pl.welvero.imapmobile.fragments.userdata.UserDataListFragment;
import pl.welvero.imapmobile.model.QueryObjectData;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.WMSFolder;
import pl.welvero.imapmobile.model.data.gp.GPAction;
import pl.welvero.imapmobile.model.data.gp.GPMapService;
import pl.welvero.imapmobile.model.data.kml.KmlFile;

public class FragmentManager {
    /**
     * These tags name back stack entries. FULL_IDENTIFY_FRAGMENT_TAG and WIZARD_FRAGMENT_TAG are
     * also used as fragment tags.
     */
    public static final String LAYER_PROPERTIES_FRAGMENT_TAG = "LAYER_PROPERTIES_FRAGMENT_TAG";
    public static final String WMS_LIST_FRAGMENT_TAG = "WMS_LIST_FRAGMENT_TAG";
    public static final String GPMAP_LIST_FRAGMENT_TAG = "GPMAP_LIST_FRAGMENT_TAG";
    public static final String FULL_IDENTIFY_FRAGMENT_TAG = "FULL_IDENTIFY_FRAGMENT_TAG";
    public static final String WIZARD_FRAGMENT_TAG = "WIZARD_DIALOG_FRAGMENT";

    /**
     * Created on the first getInstance call. It is the only state the class keeps.
     */
    private static FragmentManager instance;

    private FragmentManager() {

    }

    public static FragmentManager getInstance() {
        if (instance == null) {
            instance = new FragmentManager();
        }
        return instance;
    }

    /**
     * Adds on top of the drawer's current content instead of replacing it, with a back stack
     * entry, so Back returns to the previous panel. mapService must be non-null because its label
     * becomes the title.
     */
    public void showLayerPropertiesFragment(Activity activity, MapService mapService, GPMapService gpMapService) {
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = new LayerEditFragment();
        Bundle fragmentData = new Bundle();
        fragmentData.putSerializable("mapService", mapService);
        fragmentData.putSerializable("gpMapService", gpMapService);
        fragmentData.putSerializable("title", mapService.getLabel());
        fragment.setArguments(fragmentData);
        fragmentManager.beginTransaction()
                .add(R.id.right_drawer, fragment)
                .addToBackStack(LAYER_PROPERTIES_FRAGMENT_TAG)
                .commit();
    }

    /**
     * Same add-and-push pattern as the layer panel, with the folder passed under "WMS_FOLDER".
     */
    public void showWMSPageListFragment(Activity activity, WMSFolder mWmsFolder) {
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        Bundle data = new Bundle();
        data.putSerializable("WMS_FOLDER", mWmsFolder);
        Fragment fragment = new WmsListPanelFragment();
        fragment.setArguments(data);
        fragmentManager.beginTransaction()
                .add(R.id.right_drawer, fragment)
                .addToBackStack(WMS_LIST_FRAGMENT_TAG)
                .commit();
    }

    /**
     * Replaces the drawer content and sets no argument Bundle, unlike showWMSPageListFragment.
     */
    public void showWMSListFragment(Activity activity) {
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = new WmsListPanelFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.right_drawer, fragment)
                .addToBackStack(WMS_LIST_FRAGMENT_TAG)
                .commit();
    }

    /**
     * Replaces the drawer content without a back stack entry, so Back cannot pop it.
     * commitAllowingStateLoss lets it run after state is saved, at the cost of the change possibly
     * not being restored. The "legend" tag lets it be found later.
     */
    public void showLegendListFragment(Activity activity, String gpMapId) {
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
                Fragment fragment = new LegendPanelFragment();
                Bundle bundle = new Bundle();
                bundle.putString("gpMapId", gpMapId);
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.right_drawer, fragment, "legend")
                        .commitAllowingStateLoss();
    }

    /**
     * Same add-and-push pattern as the layer panel, keyed by the map id.
     */
    public void showGpMapListFragment(Activity activity, String gpMapId) {
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = new GPMapFragment();
        Bundle arguments = new Bundle();
        arguments.putString("gpMapId", gpMapId);
        fragment.setArguments(arguments);
        fragmentManager.beginTransaction()
                .add(R.id.right_drawer, fragment)
                .addToBackStack(GPMAP_LIST_FRAGMENT_TAG)
                .commit();
    }

    /**
     * Earlier identify entries are popped first, so repeated identifies leave one identify entry
     * on the back stack rather than a growing chain. mapPoint must be non-null, while extent may
     * be null.
     */
    public void showFullIdentifyFragment(Activity activity, Point mapPoint, String name, double mapScale, int spatialReferenceWKID, Polygon extent, Map<String, Object> featureAttributes, String content, boolean isIvIdentifyEllipsisActive) {
        removePreviousIdentifyFragmentFromBackStack(activity);
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = new IdentifyFragment();
        Bundle data = new Bundle();

        // A null map becomes empty, so the fragment always finds the "feature_attributes" key.
        if(featureAttributes==null){
            featureAttributes = new HashMap<>();
        }

        data.putInt("spatialReferenceId", spatialReferenceWKID);
        data.putBoolean("ivIdentifyEllipsis",isIvIdentifyEllipsisActive);
        data.putSerializable("currentPoint", mapPoint.toJson());
        data.putString("name", name);
        if(extent!=null) {
            data.putSerializable("extent", extent.toJson());
        }
        data.putDouble("scale", mapScale);
        // Copied into a HashMap so the value can be stored as Serializable whatever Map type was
        // passed.
        data.putSerializable("feature_attributes", new HashMap<>(featureAttributes));
        data.putString("content", content);

        fragment.setArguments(data);

        fragmentManager.beginTransaction()
                .addToBackStack(FULL_IDENTIFY_FRAGMENT_TAG)
                .replace(R.id.bottomSheetContainer, fragment, FULL_IDENTIFY_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    private void removePreviousIdentifyFragmentFromBackStack(Activity activity) {
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        try {
            // POP_BACK_STACK_INCLUSIVE pops the named entry and everything above it; with no such
            // entry nothing is popped. Any exception, such as popping after state is saved, is
            // printed and ignored, so the new panel still opens.
            fragmentManager.popBackStack(FULL_IDENTIFY_FRAGMENT_TAG, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWizardFragment(FragmentActivity activity, GPAction gpAction, Map<String, String> params, Geometry geometry) {
        // The geometry is cast to Point, so callers must pass a point. NaN coordinates are treated
        // like a missing point and produce the toast instead.
        if (geometry != null && !Double.isNaN(((Point)geometry).getX()) && !Double.isNaN(((Point)geometry).getY())) {
            androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
            String serviceUrl = gpAction.getParams().getParamValue("url");
            String wizardId = gpAction.getParams().getParamValue("wizardId");
            String blobUrl = gpAction.getParams().getParamValue("blobUrl");
            // True only when the parameter exists and its value parses as "true", ignoring case.
            // Any other value gives false.
            boolean isShowInWindow = gpAction.getParams().containsParam("showInWindow") && Boolean.parseBoolean(gpAction.getParams()
                    .getParamValue("showInWindow"));

            Bundle wizardDialogArguments = new Bundle();
            wizardDialogArguments.putString("wizardServiceUrl", serviceUrl);
            wizardDialogArguments.putString("wizardId", wizardId);
            wizardDialogArguments.putString("wizardBlobUrl", blobUrl);
            wizardDialogArguments.putBoolean("isShowInWindow", isShowInWindow);
            wizardDialogArguments.putString("title", gpAction.getLabel());
            // The params map is flattened into a String array by convertMapToStringArray.
            wizardDialogArguments.putSerializable("intentWizardDataStringArray", convertMapToStringArray(params));
            wizardDialogArguments.putString("reportPoint", geometry.toJson());

            BottomSheetDialogFragment wizardDialogFragment = new WizardDialogFragment();
            wizardDialogFragment.setArguments(wizardDialogArguments);
            // Showing with a transaction that has addToBackStack commits it with a back stack
            // entry under the wizard tag.
            wizardDialogFragment.show(fragmentManager.beginTransaction().addToBackStack(WIZARD_FRAGMENT_TAG), WIZARD_FRAGMENT_TAG);
        } else {
            Toast.makeText(activity, activity.getString(R.string.select_poin_on_map), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * selectedResult is stored twice, once by name and once as a Parcelable. The result list is
     * copied into an ArrayList.
     */
    public void showNextStepSearchDialog(FragmentActivity activity, SearchResult selectedResult, int outSR, GPWidget gpWidget, List<SearchResult> queryResults) {
        Bundle arguments = new Bundle();
        arguments.putInt("spatialReference", outSR);
        arguments.putString("name", selectedResult.getName());
        arguments.putSerializable("gpWidget", gpWidget);
        arguments.putSerializable("plot_search_result", new ArrayList<>(queryResults));
        arguments.putParcelable("SELECTED_RESULT", selectedResult);

        DialogFragment nextStepSearchDialog = new NextStepSearchDialog();
        nextStepSearchDialog.setArguments(arguments);
        nextStepSearchDialog.show(activity.getSupportFragmentManager(), "NEXT_STEP_SEARCH_DIALOG");
    }

    /**
     * Each entry becomes key + fixed separator + value. For example, {"a"->"1"} gives
     * ["a_S3PARAt0r_123QWE_1"]. The order follows map iteration, and an empty map gives an empty
     * array.
     */
    private String[] convertMapToStringArray(Map<String, String> map) {
        List<String> stringarray = new ArrayList<>();
        for (HashMap.Entry<String, String> entry : map.entrySet()) {
            stringarray.add(entry.getKey() + "_S3PARAt0r_123QWE_" + entry.getValue());
        }
        return stringarray.toArray(new String[stringarray.size()]);
    }

    /**
     * Replaces the list in myDataContainer with a "myDataFragment" back stack entry, so Back
     * returns to the list. The spatial reference is optional.
     */
    public void showSavedDataDetailsFragment(Activity activity, KmlFile savedData, SpatialReference spatialReference) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("savedData", savedData);
        if (spatialReference != null) {
            arguments.putSerializable("spatialReference", spatialReference.toJson());
        }
        Fragment fragment = new UserDataDetailsFragment();
        fragment.setArguments(arguments);
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.myDataContainer, fragment)
                .addToBackStack("myDataFragment")
                .commit();
    }

    /**
     * Replaces without a back stack entry, so this list is the container's base state.
     */
    public void showMyDataListFragment(Activity activity, SpatialReference spatialReference) {

        Bundle data = new Bundle();
        if (spatialReference != null) {
            data.putSerializable("spatialReference", spatialReference.toJson());
        }
        Fragment fragment = new UserDataListFragment();
        fragment.setArguments(data);
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.myDataContainer, fragment)
                .commit();
    }

    public void showOptionsMenuDialogFragment(FragmentActivity activity, OptionsPanelInterface optionsPanelInterface, List<CommandInterface> menuOptions, String title) {
        Bundle args = new Bundle();
        // The panel interface is stored in the Bundle as a Serializable.
        args.putSerializable("INTERFACE_KEY", optionsPanelInterface);
        args.putSerializable("OPTIONS_KEY", new ArrayList<>(menuOptions));
        // With no title, TITLE_KEY is absent from the arguments.
        if (title != null) {
            args.putString("TITLE_KEY", title);
        }

        DialogFragment dialog = new OptionsMenuDialogFragment();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "OPTIONS_MENU_DIALOG");
    }

    public void showFullIdentifyDialog(FragmentActivity activity, List<FullIdentifyResultRow> results, String identifyTitleResult) {
        // A null activity is ignored silently. Adding through a transaction with
        // commitAllowingStateLoss, instead of show, lets this run after state is saved.
        if (activity != null) {

            Bundle args = new Bundle();
            args.putSerializable("result", new ArrayList<>(results));
            args.putString("title", identifyTitleResult);

            DialogFragment dialog = new FullIdentifyDialog();
            dialog.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().add(dialog, "FullIdentify").commitAllowingStateLoss();
        }
    }

    public void showFullIdentifyDataDetailsFragment(FragmentActivity activity, QueryObjectData queryObjectData) {
        Bundle args = new Bundle();
        args.putSerializable("data", queryObjectData);

        // Shown with a plain show call under the "DataDetailsFragment" tag, so no back stack entry
        // is added.
        DialogFragment dialog = new DataDetailsFragment();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "DataDetailsFragment");
    }
}
