/*
 * Shows a server-driven wizard inside a bottom sheet dialog and acts as the host that a
 * WizardHandler drives through the IWizardActivity methods. When the dialog is set up, the layout
 * is inflated and the sheet's behavior is hooked first. The fragment arguments are then read into
 * fields, and only after that is the handler built from those fields, so this order must hold. The
 * handler puts each step into the container through setWizardContentView and may register a back
 * action that onBackPressed later sends. Hiding the sheet, closeWizard or any other dismissal ends
 * in onDismiss, which tells the host activity, required to implement CloseWizardInterface, whether
 * the wizard was shown in window mode.
 */
package pl.welvero.imapmobile.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.esri.arcgisruntime.geometry.Geometry;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;
import java.util.Map;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.IWizardActivity;
import pl.welvero.imapmobile.activity.runinteface.MapActionInterface;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.view.CloseWizardInterface;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.imapmobile.view.wizard.component.WizardComponent;

public class WizardDialogFragment extends BottomSheetDialogFragment implements IWizardActivity<Fragment> {

    /**
     * Argument key for a String array whose entries are each a key, then the separator below, then
     * a value; initData turns them into wizardData.
     */
    public static final String INTENT_WIZARD_DATA_STRING_ARRAY = "intentWizardDataStringArray";
    public static final String INTENT_WIZARD_DATA_STRING_ARRAY_SEPARATOR = "_S3PARAt0r_123QWE_";
    public static final String INTENT_WIZARD_SERVICE_URL = "wizardServiceUrl";
    public static final String INTENT_WIZARD_ID = "wizardId";
    public static final String INTENT_WIZARD_BLOB_URL = "wizardBlobUrl";
    public static final String IS_SHOW_IN_WINDOW = "isShowInWindow";
    public static final String REPORT_POINT = "reportPoint";
    /**
     * Taken from the sheet's CoordinatorLayout params in initView; if the parent has no
     * BottomSheetBehavior it stays null, and then neither the show listener nor the hide callback
     * acts.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    private WizardComponent currentView;
    private ViewGroup wizardContainer;
    private WizardHandler mWizardHandler;
    /**
     * Set by attachActionToBack; while null, onBackPressed just closes the wizard.
     */
    private String backActionId = null;
    private String backActionComponentId = null;
    /**
     * Stays null unless the arguments carry the data array; null makes initWizardHandler call
     * initialize() rather than initializeWithData.
     */
    private Map<String, Object> wizardData = null;
    private boolean isShowInWindow = false;
    private String url = null, wizardId = null, wizardBlobUrl = null;

    private Geometry reportGeometry;

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Swiping the sheet fully down dismisses the dialog, allowing state loss so that it
            // still works after the state has been saved.
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismissAllowingStateLoss();
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the handler for the wizard components; this relies on setupDialog
        // having already created mWizardHandler.
        mWizardHandler.runActivityResultsHandlers(requestCode, resultCode, data);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // initView must run first for wizardContainer, and initData must run before
        // initWizardHandler, which reads url, wizardId, wizardBlobUrl and wizardData.
        initView(dialog);

        initData();

        initWizardHandler();
    }

    private void initView(Dialog dialog) {
        View view = View.inflate(getContext(), R.layout.wizard_main_view, null);
        dialog.setContentView(view);

        // On show, the sheet is fully expanded unless window mode was requested, in which case its
        // default state is kept.
        dialog.setOnShowListener(dialogInterface -> {
            //noinspection ConstantConditions
            if (bottomSheetBehavior != null && !isShowInWindow)
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        wizardContainer = view.findViewById(R.id.wizardContainer);
        // The inflated view's parent is the sheet container inside a CoordinatorLayout, which the
        // layout params cast here requires.
        View parent = (View) view.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    private void initData() {
        Bundle args = getArguments();

        if (args != null) {

            // The URL and id are read only when both are present; the blob URL is read with them
            // and may be null.
            if (args.containsKey(INTENT_WIZARD_SERVICE_URL) && args.containsKey(INTENT_WIZARD_ID)) {
                url = args.getString(INTENT_WIZARD_SERVICE_URL);
                wizardId = args.getString(INTENT_WIZARD_ID);
                wizardBlobUrl = args.getString(INTENT_WIZARD_BLOB_URL);
            }

            if (args.containsKey(IS_SHOW_IN_WINDOW)) {
                isShowInWindow = args.getBoolean(IS_SHOW_IN_WINDOW);
            }

            if (args.containsKey(INTENT_WIZARD_DATA_STRING_ARRAY)) {
                wizardData = new HashMap<>();
                String[] keyValues = args.getStringArray(INTENT_WIZARD_DATA_STRING_ARRAY);
                if (keyValues != null) {
                    for (String keyValue : keyValues) {
                        // Each entry is split at the first separator: "a" + separator + "b" gives
                        // key "a" and value "b". A duplicate key overwrites the earlier value.
                        String key = keyValue.substring(0, keyValue.indexOf(INTENT_WIZARD_DATA_STRING_ARRAY_SEPARATOR));
                        String value = keyValue.substring(keyValue.indexOf(INTENT_WIZARD_DATA_STRING_ARRAY_SEPARATOR) + INTENT_WIZARD_DATA_STRING_ARRAY_SEPARATOR.length());
                        wizardData.put(key, value);
                    }
                }
            }

            if (args.containsKey(REPORT_POINT)) {
                String geom = args.getString(REPORT_POINT);
                Log.d("mandela", geom);
                // The argument holds geometry JSON parsed with ArcGIS Geometry.fromJson;
                // getReportGeometry exposes the result.
                reportGeometry = Geometry.fromJson(geom);
                Log.d("Elson mandela", reportGeometry.toJson());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Both onAttach overloads check the host, so a host without CloseWizardInterface fails
        // with an exception at attach time.
        verifyActivity(activity);
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        verifyActivity(context);
        super.onAttach(context);
    }

    private void verifyActivity(Context context) {
        if (!(context instanceof CloseWizardInterface))
            throw new RuntimeException("Activity should implement " + CloseWizardInterface.class);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();

        // Passes isShowInWindow so the host knows which presentation was closed.
        if (activity instanceof CloseWizardInterface)
            ((CloseWizardInterface) activity).onCloseWizard(isShowInWindow);
    }

    protected void initWizardHandler() {
        // Built from the fields initData just set; url and wizardId stay null if the arguments
        // lacked either of them.
        mWizardHandler = new WizardHandler(url, wizardId, this);
        if (wizardBlobUrl != null) {
            mWizardHandler.setBlobUrl(wizardBlobUrl);
        }
        // Initializes only a handler that reports itself as not yet initialized, seeding it with
        // wizardData when the arguments supplied any.
        if (!mWizardHandler.isInitialized()) {
            if (wizardData == null)
                mWizardHandler.initialize();
            else {
                mWizardHandler.initializeWithData(wizardData);
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public String getClientId() {
        String deviceName = "Android/" + Build.VERSION.RELEASE;
        // Produces "Android/" + OS release + "/" + the display size code that Utils reports for
        // the current activity.
        return deviceName + "/" + Utils.getInstance().getDisplaySize(getActivity()).getSizeCode();
    }

    @Override
    public void attachActionToBack(String actionId, String actionComponentId) {
        backActionId = actionId;
        backActionComponentId = actionComponentId;
    }

    /**
     * Not a framework override, so the host must route back presses here; with a registered action
     * the handler decides, and otherwise the dialog is dismissed.
     */
    public void onBackPressed() {
        if (backActionId != null) {
            mWizardHandler.sendAction(backActionId, backActionComponentId);
        } else
            closeWizard();
    }

    @Override
    public void updateTitle(String title) {
    }

    @Override
    public void closeWizard() {
        // Dismissal reaches onDismiss, which notifies the host activity.
        dismissAllowingStateLoss();
    }

    @Override
    public void updateDescription(String description) {
    }

    @Override
    public void setWizardContentView(WizardComponent view) {
        // Only one wizard step is shown at a time: the previous view is removed before the new one
        // is added.
        wizardContainer.removeAllViews();
        currentView = view;
        wizardContainer.addView(currentView.getView());
    }

    @Override
    public WizardComponent getWizardContentView() {
        return currentView;
    }

    @Override
    public MapActionInterface getMapActionInterface() {
        // The cast requires the host activity to also implement MapActionInterface; verifyActivity
        // checks only CloseWizardInterface.
        return ((MapActionInterface) getActivity());
    }

    @Override
    public Geometry getReportGeometry() {
        return reportGeometry;
    }

    @Override
    public Fragment getResultContext() {
        // The fragment itself serves as the result context, matching onActivityResult, which hands
        // results to the handler.
        return this;
    }
}
