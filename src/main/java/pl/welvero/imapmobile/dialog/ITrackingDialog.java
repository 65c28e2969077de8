/*
 * Contract for a dialog that starts and stops recording and reports the start and end times.
 */
package pl.welvero.imapmobile.dialog;

import android.content.Context;

public interface ITrackingDialog {

    void onRecordingStart(Context context);

    void onRecordingStop(Context context);

    long getStartTime();

    long getEndTime();
}
