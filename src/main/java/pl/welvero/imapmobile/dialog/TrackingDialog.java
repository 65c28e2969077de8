/*
 * Asks the user to start or end route tracking, based on the tracking flag and point list passed
 * in the arguments. Ending calls onRecordingStop on the ITrackingDialog and opens
 * KmlRouteFormDialog with the serialized points and the interface's start and end times. Starting
 * clears the points, warns when the GPS provider is off and calls onRecordingStart. The local flag
 * flips on each positive click and is pushed to MainActivity on dismiss. So the host must be a
 * MainActivity, and setTrackingInterface must be called before any button is used.
 */
package pl.welvero.imapmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.esri.arcgisruntime.geometry.Point;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.TrackingUtils;
import pl.welvero.imapmobile.common.utils.LocationUtils;
import pl.welvero.imapmobile.model.data.kml.UserDataType;

public class TrackingDialog extends DialogFragment{
    /**
     * Read as a boolean from the arguments, and also written into the KmlRouteFormDialog
     * arguments.
     */
    public static final String IS_TRACKING_KEY = "isTracking";
    public static final String TRACKING_POINTS_KEY = "trackingPoints";
    private boolean isTracking = false;
    /**
     * Null on a fresh instance unless the arguments contain TRACKING_POINTS_KEY. Both branches of
     * onPositiveButtonClicked use it.
     */
    private List<Point> trackingPoints;
    private ITrackingDialog trackingInterface;
    private DialogInterface.OnShowListener mOnShowListner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run first, because the message and the button set below depend on isTracking.
        parseArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getMessageId());

        AlertDialog dialog;
        if (isTracking) {
            dialog = builder.setNeutralButton(R.string.exit, (dialogInterface, id) -> onNeutralButtonClicked())
                    .setPositiveButton(getPositiveButtonTextId(), (dialogInterface, id) -> onPositiveButtonClicked())
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, id) -> onNegativeButtonClicked())
                    .create();
        } else {
            // When not tracking, the dialog is built with the message only and no buttons.
            dialog = builder.create();
        }

        // The listener is null unless setOnShowListner was called.
        dialog.setOnShowListener(mOnShowListner);
        return dialog;
    }

    private void onNeutralButtonClicked(){
        trackingInterface.onRecordingStop(getActivity());
        Toast.makeText(getActivity(), R.string.trackingHasBeenEnded, Toast.LENGTH_SHORT).show();
        // Clearing the flag makes onDismiss report "not tracking" to MainActivity.
        isTracking = false;
    }

    public void onPositiveButtonClicked(){
        if(isTracking) {
            trackingInterface.onRecordingStop(getActivity());
            Bundle data = new Bundle();
            // The points are copied into a new ArrayList before serializing, so the form dialog
            // receives a separate list.
            data.putSerializable(TRACKING_POINTS_KEY, TrackingUtils.serialize(new ArrayList<>(trackingPoints)));
            data.putSerializable(IS_TRACKING_KEY, true);
            data.putSerializable("typeOfKml",UserDataType.LineString);
            data.putLong("startTime", trackingInterface.getStartTime());
            data.putLong("endTime", trackingInterface.getEndTime());
            DialogFragment dialogFragment = new KmlRouteFormDialog();
            dialogFragment.setArguments(data);
            dialogFragment.show(getFragmentManager(), "KmlDialog");
            ((MainActivity)getActivity()).setTrackingState(isTracking);
        } else{
            // The same list object is cleared and handed to MainActivity, so both refer to the
            // emptied list.
            trackingPoints.clear();
            MainActivity activity = (MainActivity)getActivity();
            activity.setTrackingPoints(trackingPoints);

            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only warns with LocationAlertDialog. Recording still starts below.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                showLocationAlertDialog();

            trackingInterface.onRecordingStart(getActivity());
            Toast.makeText(getActivity(), R.string.trackingHasBeenStarted, Toast.LENGTH_SHORT).show();
        }
        // Runs after either branch. For example, true becomes false after saving, and false
        // becomes true after starting.
        isTracking = !isTracking;
    }

    private void onNegativeButtonClicked(){
        if(isTracking) {
            Toast.makeText(getActivity(), R.string.trackingHasBeenEnded, Toast.LENGTH_SHORT).show();
        }
        // Cancelling leads to dismissal, so onDismiss reports the unchanged flag.
        getDialog().cancel();
    }

    @StringRes
    private int getPositiveButtonTextId() {
        // When askForGps returns false, the "enable GPS" label is used regardless of the tracking
        // state.
        if (!LocationUtils.askForGps(getActivity())) {
            return R.string.pleaseEnableGPS;
        } else if (!isTracking) {
            return android.R.string.ok;
        }
        return R.string.saveAndExit;
    }

    private int getMessageId(){
        if(!isTracking) {
            return R.string.askStartTracking;
        } else {
            return R.string.askEndTracking;
        }
    }

    private void showLocationAlertDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("infoId", R.string.gpsNotEnabledTracking);
        DialogFragment newFragment = new LocationAlertDialog();
        newFragment.setArguments(bundle);

        newFragment.show(getFragmentManager(), "ALERT");
    }

    private void parseArguments(){
        Bundle dataFromMain = getArguments();
        // A missing key leaves the current field value, which is false for isTracking and null for
        // trackingPoints on a new instance.
        if(dataFromMain.containsKey(IS_TRACKING_KEY))
            isTracking = dataFromMain.getBoolean(IS_TRACKING_KEY);
        if(dataFromMain.containsKey(TRACKING_POINTS_KEY))
            trackingPoints = TrackingUtils.unserialize((List)dataFromMain.getSerializable(TRACKING_POINTS_KEY));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MainActivity mainActivity = (MainActivity)getActivity();
        // The activity is null once the fragment is detached, so the state update is skipped then.
        if(mainActivity!=null) {
            mainActivity.setTrackingState(isTracking);
        }
        super.onDismiss(dialog);
    }

    public void setTrackingInterface(ITrackingDialog trackingInterface) {
        this.trackingInterface = trackingInterface;
    }

    public void setOnShowListner(DialogInterface.OnShowListener listner) {
        this.mOnShowListner = listner;
    }
}
