/*
 * Asks for a name and description for the recorded tracking points and saves them as a KML
 * document. The arguments carry the geometry type and the recording start and end times. The
 * points themselves are read each time from the application's location service. onResume chooses
 * which controls to show: a line type with fewer than two points gets a message and a button that
 * resumes tracking through MainActivity, and every other case gets the name, description and save
 * controls. Saving builds a KMLDocument with one Placemark, hands it to KMLProcessor and reports
 * the outcome in a toast.
 */
package pl.welvero.imapmobile.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.arcgisruntime.geometry.Point;

import java.util.List;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.common.userdata.KMLProcessor;
import pl.welvero.imapmobile.model.data.kml.KMLDocument;
import pl.welvero.imapmobile.model.data.kml.Placemark;
import pl.welvero.imapmobile.model.data.kml.UserDataType;

public class KmlRouteFormDialog extends DialogFragment {

    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String TYPE_OF_KML = "typeOfKml";
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    public String TAG = getClass().getSimpleName();
    private EditText nameWidget, descriptionWidget;
    private Button saveKml, mClose, mRecordMore;
    private View layout;
    private TextView mInfo;

    /**
     * initView must run here, before setView, because it fills the widget fields that onResume and
     * the click handlers later read.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initView();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setTitle(getString(R.string.save));
        return builder.create();
    }

    /**
     * Runs on every resume, so coming back after recording more points can switch the dialog from
     * the message view to the save form.
     */
    @Override
    public void onResume() {
        super.onResume();
        // True for zero or one point. For example, two LineString points show the form, while one
        // shows the message. For any other type the form is always shown, even with no points.
        boolean isTooFewPoints = getTrackingPoints().size() > 1 ? false : true;
        Log.d(TAG, "file type: " + getType());
        if (isTooFewPoints && getType() == UserDataType.LineString) {
            mInfo.setText("Zapisano tylko jeden punkt, nie można utworzyć z nich pliku trasy.");
            mInfo.setVisibility(View.VISIBLE);
            mRecordMore.setVisibility(View.VISIBLE);
            saveKml.setVisibility(View.GONE);
            nameWidget.setVisibility(View.GONE);
            descriptionWidget.setVisibility(View.GONE);
        } else {
            mInfo.setVisibility(View.GONE);
            mRecordMore.setVisibility(View.GONE);
            saveKml.setVisibility(View.VISIBLE);
            nameWidget.setVisibility(View.VISIBLE);
            descriptionWidget.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("InflateParams")
    private void initView() {
        layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_save_kml_route, null);
        nameWidget = layout.findViewById(R.id.kmlRouteName);
        descriptionWidget = layout.findViewById(R.id.kmlRouteDescription);
        mInfo = layout.findViewById(R.id.tv_info);
        mRecordMore = layout.findViewById(R.id.recordMore);
        mClose = layout.findViewById(R.id.closeDialog);

        saveKml = layout.findViewById(R.id.saveKmlRoute);
        saveKml.setOnClickListener(view -> saveKML());
        mRecordMore.setOnClickListener(view -> recordMore());
        mClose.setOnClickListener(view -> dismiss());
    }

    /**
     * Switches tracking back on and closes the dialog so the user can record further points before
     * saving.
     */
    private void recordMore() {
        MainActivity.instance().setTrackingState(true);
        dismiss();
    }

    /**
     * Static helper that wraps the points in a document with a single placemark. It sets no name,
     * type, times or description.
     */
    public static KMLDocument getKmlDocument(List<Point> points) {
        KMLDocument document = new KMLDocument();
        Placemark placemark = new Placemark();
        placemark.setCoordinates(points);
        document.getPlacemarks().add(placemark);
        return document;
    }

    /**
     * An empty name shows a toast and keeps the dialog open. With a name, a single LineString
     * point only shows a warning and also keeps the dialog open. A non-empty list is saved and the
     * dialog is dismissed whether or not the save worked. An empty list is reported and the dialog
     * is dismissed too.
     */
    private void saveKML() {
        if (validate()) {
            List<Point> trackingPoints = getTrackingPoints();
            if (trackingPoints.size() == 1 && getType() == UserDataType.LineString) {
                Toast.makeText(getActivity(), "Zapisano tylko i wyłącznie jeden punkt", Toast.LENGTH_LONG).show();
            } else if (trackingPoints != null && trackingPoints.size() > 0) {
                KMLDocument document = new KMLDocument();

                document.setStartTime(getStartTime());
                document.setEndTime(getEndTime());

                // The name from the form is used both for the placemark and, below, for the
                // document.
                Placemark placemark = new Placemark();
                placemark.setName(nameWidget.getText().toString());
                placemark.setType(getType());
                placemark.setCoordinates(trackingPoints);
                document.getPlacemarks().add(placemark);

                document.setName(nameWidget.getText().toString());
                document.setDescription(descriptionWidget.getText().toString());

                KMLProcessor kmlProcessor = new KMLProcessor(getActivity());
                if (kmlProcessor.saveKML(document, getType())) {
                    Toast.makeText(getActivity(), R.string.pathSaved, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), R.string.pathNotSaved, Toast.LENGTH_LONG).show();
                }
                this.dismiss();
            } else {
                Toast.makeText(getActivity(), R.string.kmlTrackingPointsEmpty, Toast.LENGTH_LONG).show();
                this.dismiss();
            }

        } else {
            Toast.makeText(getActivity(), R.string.kmlNameIsEmpty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only checks for an empty string, so a name made only of spaces passes.
     */
    private boolean validate() {
        return (nameWidget.getText() != null && !nameWidget.getText().toString().isEmpty());
    }

    private List<Point> getTrackingPoints() {
        return ((Application) getActivity().getApplication()).getGpLocationService().getTrackingPoints();
    }

    /**
     * Returns null when there are no arguments or the key is absent. In that case the LineString
     * checks in onResume and saveKML never match.
     */
    private UserDataType getType() {
        if (getArguments() != null && getArguments().containsKey(TYPE_OF_KML)) {
            return (UserDataType) getArguments().getSerializable(TYPE_OF_KML);
        } else {
            return null;
        }
    }

    /**
     * -1 stands for a missing start time, and getEndTime uses the same convention for the end
     * time.
     */
    private long getStartTime() {
        if (getArguments() != null && getArguments().containsKey(START_TIME)) {
            return getArguments().getLong(START_TIME);
        } else {
            return -1;
        }
    }

    private long getEndTime() {
        if (getArguments() != null && getArguments().containsKey(END_TIME)) {
            return getArguments().getLong(END_TIME);
        } else {
            return -1;
        }
    }
}
