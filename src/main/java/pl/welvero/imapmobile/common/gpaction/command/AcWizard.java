/*
 * Runs a configured action that opens a wizard fragment, taking its geometry and prefilled values
 * from the action's string parameters. run may first show a callout at the report geometry. It
 * then either opens the wizard with the activity's report geometry or, when requiredGeometry is
 * true, lets the user draw a geometry or insists on an existing one. isSupported decides whether
 * the action applies, based on the required layers on the map and the selected feature's
 * attributes. The hosting activity is cast to WizardListener, which supplies the report geometry
 * and the map, and, for drawing, to MapActionInterface.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;

import java.util.HashMap;
import java.util.Map;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.MapActionInterface;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunWithFeatureAttributes;
import pl.welvero.imapmobile.common.GeometryFactory;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.fragments.FragmentManager;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPAction;
import pl.welvero.imapmobile.model.data.gp.GPMap;
import pl.welvero.imapmobile.view.SelectGeometryWidget;

public class AcWizard extends GPActionCommandBase {
    /**
     * Name of the param that lists the geometry types offered by the selection widget; its mere
     * presence switches getGeometry to drawing mode.
     */
    private final String GEOMETRY_TYPES_PARAM_NAME = "geometryTypes";
    private String TAG = this.getClass().getSimpleName();

    public AcWizard(GPAction gpaction){
        super(gpaction);
    }

    /**
     * featureParams is filled only when the panel holds feature attributes and "keys" is
     * non-empty. Each comma-separated key names another param, whose value is a template resolved
     * against the feature attributes. For example, keys "a,b" gives entries a and b, built from
     * params a and b. Keys are not trimmed, so "a, b" yields the key " b". Otherwise the wizard
     * gets an empty map. geometry may be null when it comes straight from getReportGeometry.
     */
    private void showWizard(OptionsPanelInterface optionsPanelInterface, Geometry geometry){
        FragmentActivity activity = (FragmentActivity) optionsPanelInterface.getActivity();
        FragmentManager fragmentManager = FragmentManager.getInstance();

        if (optionsPanelInterface instanceof RunWithFeatureAttributes && getGPAction().getParams().getParamValue("keys") != null && !getGPAction().getParams().getParamValue("keys").isEmpty()) {
            final Map<String, Object> featureAttributes = ((RunWithFeatureAttributes) optionsPanelInterface).getFeautureAttributes();
            Map<String, String> featureParams = new HashMap<>();
            for (String key : getGPAction().getParams().getParamValue("keys").split(",")) {
                String value = Utils.getInstance().parseTemplateRaw(getGPAction().getParams().getParamValue(key), featureAttributes);
                featureParams.put(key, value);
            }
            fragmentManager.showWizardFragment(activity, getGPAction(), featureParams, geometry);
        } else {
            fragmentManager.showWizardFragment(activity, getGPAction(), new HashMap<>(), geometry);
        }
    }


    /**
     * Only panels with feature attributes get a callout. The point is derived from the report
     * geometry and the map view's spatial reference. shouldShow is false once the application
     * reports that a report point is available.
     */
    private void showCallout(OptionsPanelInterface opi) {
        if(opi instanceof RunWithFeatureAttributes){
            Geometry geometry = getReportGeometry(opi);
            Application app = (Application)opi.getActivity().getApplication();
            Point point = GeometryFactory.getCalloutPosition(geometry, app.getGpMapView().getSpatialReference());
            boolean shouldShow = shouldShowCallout(opi);
            ((RunWithFeatureAttributes)opi).showReportPoint(point, shouldShow);
        }
    }

    /**
     * Casts the activity to WizardListener unchecked, so every caller needs a hosting activity
     * that implements it.
     */
    private Geometry getReportGeometry(OptionsPanelInterface opi) {
        return ((WizardListener)opi.getActivity()).getReportGeometry();
    }

    private boolean shouldShowCallout(OptionsPanelInterface opi){
        return !((Application)opi.getActivity().getApplication()).isReportPointAvailable();
    }

    private boolean isShowInWindow(){
        return getBooleanParamValue("showInWindow");
    }

    private boolean shouldShowGeometrySelector(){
        return getBooleanParamValue("requiredGeometry");
    }

    /**
     * Boolean.parseBoolean ignores case and gives false for any other text, including null, so a
     * missing or malformed value means false.
     */
    private boolean getBooleanParamValue(String paramName){
        if(getGPAction().getParams().containsParam(paramName)){
            try {
                return Boolean.parseBoolean(getGPAction().getParams().getParamValue(paramName));
            } catch (Exception e){
                Log.e(AcWizard.class.getName(), "Wrong value for " + paramName + " param");
            }
        }

        return false;
    }

    /**
     * Order matters. A configured geometryTypes param wins even when a report geometry exists, so
     * the user draws. Otherwise an existing report geometry is used. With neither, only a dialog
     * appears and no wizard opens.
     */
    private void getGeometry(final OptionsPanelInterface optionsPanelInterface){
        if(getGPAction().getParams().containsParam(GEOMETRY_TYPES_PARAM_NAME)) {
            showSelectGeometryWidget(optionsPanelInterface);
        } else if(getReportGeometry(optionsPanelInterface) != null){
            showWizard(optionsPanelInterface, getReportGeometry(optionsPanelInterface));
        } else {
            showGeometryRequiredDialog(optionsPanelInterface);
        }
    }

    private void showGeometryRequiredDialog(final OptionsPanelInterface optionsPanelInterface) {
        Log.d(TAG, "Wyświetlam dialog");
        new AlertDialog.Builder(optionsPanelInterface.getActivity())
                .setTitle(R.string.missingGeometry)
                .setMessage(R.string.missingGeometryDescription)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * The widget draws into the layer named by WizardListener.GRAPHICS_LAYER_NAME and is shown in
     * the activity's selectGeometryToolbar container. The activity must also implement
     * MapActionInterface.
     */
    private void showSelectGeometryWidget(final OptionsPanelInterface optionsPanelInterface){
        String availableGeometryTypes = getGPAction().getParams().getParamValue(GEOMETRY_TYPES_PARAM_NAME);
        SelectGeometryWidget selectGeometryWidget = new SelectGeometryWidget(optionsPanelInterface.getActivity(), (MapActionInterface)optionsPanelInterface.getActivity(), availableGeometryTypes, WizardListener.GRAPHICS_LAYER_NAME);
        selectGeometryWidget.setSelectGeometryListener(new SelectGeometryWidget.SelectGeometryListener() {
            @Override
            public void onNextClicked(Geometry geometry) {
                // The wizard is opened with the drawn geometry before the toolbar is hidden;
                // cancelling does nothing here.
                showWizard(optionsPanelInterface, geometry);
                selectGeometryWidget.hideToolbar();
            }

            @Override
            public void onCancelClicked() {
                //not used
            }
        });

        selectGeometryWidget.show((ViewGroup) optionsPanelInterface.getActivity().findViewById(R.id.selectGeometryToolbar));
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View view) {
        // The callout step is independent of the geometry path. When showInWindow is true it runs
        // first, and then either the selection flow or the wizard with the current report geometry
        // follows.
        if(isShowInWindow()) {
            showCallout(optionsPanelInterface);
        }
        if (shouldShowGeometrySelector()) {
            getGeometry(optionsPanelInterface);
        } else {
            showWizard(optionsPanelInterface, getReportGeometry(optionsPanelInterface));
        }
    }

    @Override
    public SettingsInterface getSettings() {
        // Returns null, matching hasSettings returning false.
        return null;
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    @Override
    public boolean isSupported(OptionsPanelInterface optionsPanelInterface) {
        // Missing pieces stay null. An activity without WizardListener gives a null map, which
        // fails any configured requiredLayers check. A panel without attributes gives null
        // attributes, which pass both attribute checks. All three conditions must hold.
        GPMap gpMap = null;
        Map<String, Object> featureAttributes = null;

        if(optionsPanelInterface.getActivity() instanceof WizardListener){
            gpMap = ((WizardListener)optionsPanelInterface.getActivity()).getGpMap();
        }
        if(optionsPanelInterface instanceof RunWithFeatureAttributes){
            featureAttributes = ((RunWithFeatureAttributes)optionsPanelInterface).getFeautureAttributes();
        }

        return (isRequiredLayerAvailable(gpMap)
                && isRequiredAttributeAvailable(featureAttributes, gpMap)
                && !isOnlyFeatureAttributeLayerToShow(featureAttributes));
    }

    /**
     * One listed id being on the map is enough: "3,7" passes if either service id is present. A
     * missing or empty requiredLayers param passes.
     */
    private boolean isRequiredLayerAvailable(GPMap gpMap) {
        String requiredLayersIds = getGPAction().getParams().getParamValue("requiredLayers");

        if (requiredLayersIds != null && !requiredLayersIds.isEmpty()) {
            for (String requiredLayerId : requiredLayersIds.split(",")) {
                if(isLayerOnMap(gpMap,requiredLayerId)){
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    private boolean isLayerOnMap(GPMap gpMap, String requiredLayerId) {
        boolean result = false;

        // A null map counts as the layer being absent.
        if (gpMap == null) {
            return false;
        }

        for (MapService mapService : gpMap.getMapServices()) {
            // Exact text match against each service id, so an id with surrounding spaces from the
            // split does not match.
            if (mapService.getId().contentEquals(requiredLayerId)) {
                result = true;
                break;
            }
        }

        Log.i("IS_SUPPORTED", "Layer ID: " + requiredLayerId);
        Log.i("IS_SUPPORTED", "Result in isLayerOnMap: " + result);

        return result;
    }

    /**
     * The whole requiredAttributes value is treated as one key, not split on commas. The check
     * fails only when attributes are present and lack that key.
     */
    private boolean isRequiredAttributeAvailable(Map<String, Object> featureAttributes, GPMap gpMap) {
        String requiredAttribute = getGPAction().getParams().getParamValue("requiredAttributes");

        if (requiredAttribute != null && !requiredAttribute.isEmpty()) {
            if (featureAttributes != null && !featureAttributes.containsKey(requiredAttribute))
                return false;
        }

        return true;
    }

    private boolean isOnlyFeatureAttributeLayerToShow(Map<String, Object> featureAttributes){
        // Returns true, so the action is not supported, when the feature's own requiredLayers
        // attribute differs as text from the action's param. For example, attribute "3" against
        // param "3,7" excludes it. If either value is absent, it returns false.
        if(getGPAction().getParams().getParamValue("requiredLayers") != null && featureAttributes != null && featureAttributes.containsKey("requiredLayers")){
            return !featureAttributes.get("requiredLayers").toString().contentEquals(getGPAction().getParams().getParamValue("requiredLayers"));
        }
        return false;
    }


    /**
     * Contract for the hosting activity. It supplies the report geometry used by run and
     * getGeometry, and the map used by isSupported. GRAPHICS_LAYER_NAME names the layer the
     * selection widget draws in.
     */
    public interface WizardListener {
        String GRAPHICS_LAYER_NAME = "AcWizardGeometry";
        Geometry getReportGeometry();
        GPMap getGpMap();
    }

    @Override
    public boolean isMapRequired() {
        return true;
    }
}
