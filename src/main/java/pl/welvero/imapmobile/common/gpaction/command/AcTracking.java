/*
 * Starts and stops GPS track recording from a button. run remembers the button and, on a
 * RunTracking panel, opens TrackingDialog with the current tracking flag and the serialized
 * points, registering itself as the dialog's tracking callback and show listener. When the dialog
 * appears, onShow asks for GPS and, if recording is off, presses the dialog's positive button and
 * closes it, so one tap starts recording. The ITrackingDialog callbacks onRecordingStart and
 * onRecordingStop start or stop the foreground service, record timestamps and restyle the button.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.TrackingUtils;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunTracking;
import pl.welvero.imapmobile.common.Icon;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.common.utils.LocationUtils;
import pl.welvero.imapmobile.dialog.ITrackingDialog;
import pl.welvero.imapmobile.dialog.TrackingDialog;
import pl.welvero.imapmobile.model.data.gp.GPAction;
import pl.welvero.imapmobile.services.ForegroundService;

public class AcTracking extends GPActionCommandBase implements ITrackingDialog, DialogInterface.OnShowListener {

    private RunTracking mRunTracking;
    private TrackingDialog mTrackingDialog;
    /**
     * Wall-clock times from Date.getTime, set in onRecordingStart and onRecordingStop; each stays
     * 0 until its callback has run.
     */
    private long startTime, endTime; // in millisec

    /**
     * Widok przycisku, ktory uruchamia ta akcje
     */
    private View buttonView;

    public AcTracking(GPAction gpAction) {
        super(gpAction);
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    @Override
    public SettingsInterface getSettings() {
        return null;
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View view) {
        // Stored before the type check, so the button is remembered even when the panel is not a
        // RunTracking.
        setButtonView(view);
        if (optionsPanelInterface instanceof RunTracking) {
            RunTracking runTracking = (RunTracking) optionsPanelInterface;
            showTrackingDialog(runTracking);
        }
    }

    private void showTrackingDialog(RunTracking runTracking) {
        mRunTracking = runTracking;

        Bundle arguments = new Bundle();
        arguments.putBoolean("isTracking", runTracking.isTracking());
        // The points are copied into an ArrayList before TrackingUtils.serialize, so the dialog
        // gets them as they were when it opened.
        arguments.putSerializable("trackingPoints", TrackingUtils.serialize(
                new ArrayList<>(runTracking.getTrackingPoints())));

        mTrackingDialog = new TrackingDialog();
        mTrackingDialog.setArguments(arguments);
        mTrackingDialog.setTrackingInterface(this);
        // The show listener is set before show(), so onShow is in place when the dialog appears.
        mTrackingDialog.setOnShowListner(this);
        mTrackingDialog.show(runTracking.getActivity().getFragmentManager(), "TrackingDialog");
    }

    /**
     * Nasluchuje wyswietlenia DialogFragment, dzieki temu uruchamiamy rozpoczecie nagrywania dopiero po tym :-)
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // askForGps returns whether location is on; when it is off the dialog is closed at once.
        // When recording is already on, the dialog stays open for the user.
        boolean enabled = LocationUtils.askForGps(mRunTracking.getActivity());

        if (enabled) {
            if (!mRunTracking.isTracking()) {
                mTrackingDialog.onPositiveButtonClicked();
                mTrackingDialog.dismiss();
            }
        } else {
            mTrackingDialog.dismiss();
        }
    }

    /**
     * Ikona uzywana w funkcji changeIcon
     */
    private Icon getTrackingIcon(boolean isTracking) {
        return isTracking ? Icon.rec_on : Icon.rec;
    }

    public void setButtonView(View v) {
        buttonView = v;
    }

    @Override
    public void onRecordingStart(Context context) {
        // The foreground service starts before the button is restyled; onRecordingStop undoes each
        // step in the same order.
        ForegroundService.startForeground(context);

        startTime = getCurrentTimeInMilliseconds();

        changeIcon(buttonView, getTrackingIcon(true));
        changeText(buttonView, getRecordingOnButtonText());

        // While recording, the background is the selector drawable, and in the stopped state it is
        // the plain primary colour; the text colour is the same in both states.
        changeBackground(buttonView, R.drawable.button_selector);
        changeTextColor(buttonView, context.getResources().getColor(R.color.colorPrimaryText));
    }

    private long getCurrentTimeInMilliseconds() {
        return new Date().getTime(); // Returns a Date object which represents the time when it is instantiated.
    }

    @Override
    public boolean canAutoRun() {
        // Kept out of automatic runs, so recording starts only through run.
        return false;
    }

    @Override
    public void onRecordingStop(Context context) {
        ForegroundService.stopForeground(context);
        endTime = getCurrentTimeInMilliseconds();
        changeIcon(buttonView, getTrackingIcon(false));
        changeText(buttonView, getRecordingOffButtonText());
        changeBackground(buttonView, R.color.colorPrimary);
        changeTextColor(buttonView, context.getResources().getColor(R.color.colorPrimaryText));
    }

    public String getRecordingOffButtonText() {
        // The labels come from the action's recordingOffLabel and recordingOnLabel parameters, and
        // whatever getParamValue returns is passed straight to changeText.
        return getGPAction().getParams().getParamValue("recordingOffLabel");
    }

    public String getRecordingOnButtonText() {
        return getGPAction().getParams().getParamValue("recordingOnLabel");
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean isMapRequired() {
        return true;
    }

}
