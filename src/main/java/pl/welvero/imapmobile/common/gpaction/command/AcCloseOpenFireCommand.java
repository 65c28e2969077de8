/*
 * Command driven by two action parameters. "wgToOpen" names either a configured widget, which is
 * requested through the event bus, or one of several built-in screens that are started directly;
 * "tbToOpen" names a toolbar. The built-in "savePoint" screen needs external storage permission.
 * For it, the command registers itself as MainActivity's permission handler, remembers the panel
 * when permission is missing, and resumes from onRequestPermissionsResult once permission is
 * granted. Several built-in screens cast the panel to a narrower run interface, so the panel
 * passed in must implement the one that screen needs.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.Permissions;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunSavePoint;
import pl.welvero.imapmobile.activity.runinteface.RunSearchActivity;
import pl.welvero.imapmobile.activity.runinteface.RunShowPointActivity;
import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.AppConstants;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.event.RunWidgetRequest;
import pl.welvero.imapmobile.dialog.KmlRouteFormDialog;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.model.data.gp.GPAction;
import pl.welvero.imapmobile.model.data.kml.UserDataType;
import pl.welvero.imapmobile.model.data.toolbar.Toolbar;
import pl.welvero.imapmobile.model.data.toolbar.ToolbarId;

public class AcCloseOpenFireCommand extends GPActionCommandBase implements Permissions.Handler {

    /**
     * Set only when a save had to wait for storage permission, so that the permission callback
     * knows which panel to resume with.
     */
    private RunSavePoint runSavePoint;

    public AcCloseOpenFireCommand(GPAction gpAction) {
        super(gpAction);
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View v) {
        // The widget step runs before the toolbar step; each step is skipped on its own when its
        // parameter is absent.
        runSelected(optionsPanelInterface);
        openToolbar(optionsPanelInterface);
    }

    public void runSelected(OptionsPanelInterface optionsPanelInterface) {
        String wgToOpen = getGPAction().getParams().getParamValue("wgToOpen");
        if (wgToOpen != null) {

            // Configured widgets take precedence: a name that matches one is never treated as a
            // built-in screen.
            GPWidget gpWidget = Config.getInstance().getGPWidget(wgToOpen);

            if (null != gpWidget) {
                GPEventBus.getInstance().post(new RunWidgetRequest(optionsPanelInterface, gpWidget));
            } else {
                startActivity(optionsPanelInterface, wgToOpen);
            }
        }
    }

    public void openToolbar(OptionsPanelInterface optionsPanelInterface) {
        String tbToOpen = getGPAction().getParams().getParamValue("tbToOpen");
        if (tbToOpen != null) {
            try {
                // ToolbarId.valueOf throws for an unknown name; the catch swallows that, so an
                // invalid tbToOpen does nothing.
                Toolbar toolbarToOpen = Config.getInstance().getToolbar(ToolbarId.valueOf(tbToOpen));
                if (toolbarToOpen != null) {
                    toolbarToOpen.getElements();
                }
            } catch (Exception ignored) {

            }
        }
    }

    public void startActivity(OptionsPanelInterface optionsPanelInterface, String wgToOpen) {
        // Names not listed here, e.g. a widget missing from the config, fall through to default
        // and do nothing. Each case casts the panel, so a "search" request with a panel that does
        // not implement RunSearchActivity throws ClassCastException.
        switch (wgToOpen) {
            case "search":
                RunSearchActivity runSearchActivity = ((RunSearchActivity) optionsPanelInterface);
                // Copies the panel's current results into a new list before handing them to the
                // search screen.
                ArrayList searchResultList = new ArrayList<>(runSearchActivity.getSearchResultList());
                ActivityManager.getInstance().showSearch(runSearchActivity.getActivity(), runSearchActivity.getEpsgId(), runSearchActivity.getExtent(), searchResultList, "", 0, runSearchActivity.getScale());
                break;
            case "info":
                // Picks the about URL keyed by the default locale's language code.
                String url = getInfoUrl();
                String title = getGPAction().getLabel();
                ActivityManager.getInstance().showWebPageActivity(optionsPanelInterface.getActivity(), url, title, true);
                break;
            case "goto":
                RunShowPointActivity runShowPointActivity = (RunShowPointActivity) optionsPanelInterface;
                ActivityManager.getInstance().showPointActivity(runShowPointActivity.getActivity(), runShowPointActivity.getEpsgId(), getGPAction().getLabel(), runShowPointActivity.getCurrentMapCenterPosition());
                break;
            case "kmlList":
                ActivityManager.getInstance().showKmlListActivity(optionsPanelInterface.getActivity(), getGPAction().getLabel());
                break;
            case "savePoint":
                runSavePoint((RunSavePoint) optionsPanelInterface);
                break;
            case "report":
                ActivityManager.getInstance().showEditReportGeometryErrorActivity(optionsPanelInterface.getActivity(), null);
                break;
            default:
                break;

        }
    }

    private String getInfoUrl() {
        String language = Locale.getDefault().getLanguage();
        return Config.getInstance().getAboutConfig().getUrls().get(language);
    }

    public void runSavePoint(RunSavePoint runSavePoint) {
        Permissions permissions = new Permissions(runSavePoint.getActivity());
        // Registered before the check, so that the result of any permission request is routed to
        // onRequestPermissionsResult below.
        MainActivity.instance().setPermissionHandler(this);
        // Without permission the panel is stored and the method returns; the save resumes only
        // through the permission callback.
        if (!permissions.checkReadWriteExternalStoragePermission()) {
            this.runSavePoint = runSavePoint;
            return;
        }

        Bundle args = new Bundle();

        List<Point> points = new ArrayList<>();
        // The point is projected into the app's default spatial reference and handed to the
        // location service as its single tracking point, before the form dialog opens with the
        // Point data type.
        points.add((Point) GeometryEngine.project(runSavePoint.getPointToSave(), AppConstants.DEFAULT_SPATIAL_REFERENCE));

        ((Application) runSavePoint.getActivity().getApplication()).getGpLocationService().setTrackingPoints(points);

        args.putSerializable("typeOfKml", UserDataType.Point);
        DialogFragment dialog = new KmlRouteFormDialog();
        dialog.setArguments(args);

        dialog.show(runSavePoint.getActivity().getFragmentManager(), "KmlDialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults, Context context) {
        // Resumes the save only if one was deferred and the first result is a grant; a denial or
        // an empty result shows nothing.
        if (this.runSavePoint != null)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                runSavePoint(runSavePoint);
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    @Override
    public boolean isMapRequired() {

        // Only screens that work on map positions need the map; matching ignores case, so "GoTo"
        // counts, while a missing parameter returns false.
        String wgToOpen = getGPAction().getParams().getParamValue("wgToOpen");

        return wgToOpen != null && (wgToOpen.equalsIgnoreCase("goto") ||
                wgToOpen.equalsIgnoreCase("cm_MeasureTools") ||
                wgToOpen.equalsIgnoreCase("cm_ReportError") ||
                wgToOpen.equalsIgnoreCase("savePoint") ||
                wgToOpen.equalsIgnoreCase("wgMeasureTools"));
    }

    @Override
    public SettingsInterface getSettings() {
        return null;
    }

}
