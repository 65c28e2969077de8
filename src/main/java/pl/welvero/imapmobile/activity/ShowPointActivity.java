/*
 * Sets up the point-entry dialog in a fixed order: onCreate reads the map's spatial reference,
 * finds the views, fills the spinner and picks the starting reference, pre-fills the fields, and
 * only then attaches listeners. selectedSRID is the shared state that says which reference the
 * typed X and Y are in. getPoint builds points from the fields in that reference, and
 * setCoordinates writes points back. Changing the spinner reprojects the typed values, and OK
 * reprojects once more into the map's reference before returning.
 */
package pl.welvero.imapmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.AppConstants;
import pl.welvero.imapmobile.common.Icon;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.data.AppSRID;

/**
 * Lets the user type the X and Y of a point in one of the config's spatial references (appSRID
 * list) and returns it as "resultPoint" (point JSON in the map's spatial reference) with
 * "showPointLabel" (the typed coordinates) and "showPointDetail" (the spatial reference's label).
 * The fields start at "current_position" when it is given.
 */
public class ShowPointActivity extends GPActivityDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public static final String MAP_SPATIAL_REFERENCE_KEY = "mapSpatialReference";
    public static final String RESULT_POINT_KEY = "resultPoint";

    private static final int COORDINATE_DECIMALS = 6;

    private EditText etX;
    private EditText etY;
    private Spinner spSpatialReference;
    private Button btnCancel;
    private Button btnShowPoint;
    private List<AppSRID> appSRIDs;
    private AppSRID selectedSRID;
    private int mapSpatialReference;

    @Override
    public int getContentView() {
        return R.layout.activity_show_point;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing; then no appSRID matches in the loop below, and
        // the result point is not reprojected.
        mapSpatialReference = getIntent().getIntExtra(MAP_SPATIAL_REFERENCE_KEY, 0);
        initViews();
        initSpatialReferences();
        // Must run after initSpatialReferences, because the projection uses selectedSRID, which is
        // null until then.
        setCurrentPosition();
        // The spinner's first selection callback reports the position set in
        // initSpatialReferences, so it finds the same AppSRID and does not reproject the
        // pre-filled values.
        initListeners();
    }

    private void initViews() {
        etX = findViewById(R.id.etShowPointX);
        etY = findViewById(R.id.etShowPointY);
        spSpatialReference = findViewById(R.id.spShowPointSpatialReference);
        btnCancel = findViewById(R.id.btnCancel);
        btnShowPoint = findViewById(R.id.btnShowPoint);
    }

    /**
     * The config must list at least one appSRID. The map's own reference is chosen first, then the
     * default one, then the first.
     */
    private void initSpatialReferences() {
        appSRIDs = Config.getInstance().getAppSRIDs();
        ArrayAdapter<AppSRID> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, appSRIDs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpatialReference.setAdapter(adapter);

        // indexOf gives -1 when the default is not in the list. A matching EPSG then replaces it,
        // and the last match wins. With [2180, 4326] and map 4326 the position is 1.
        int position = appSRIDs.indexOf(Config.getInstance().getDefaultAppSRID(appSRIDs));
        for (int i = 0; i < appSRIDs.size(); i++) {
            if (appSRIDs.get(i).getEpsg() == mapSpatialReference) {
                position = i;
            }
        }
        // Clamps a -1 left after an unmatched default with no EPSG match to the first entry.
        position = Math.max(position, 0);
        selectedSRID = appSRIDs.get(position);
        spSpatialReference.setSelection(position);
    }

    /**
     * Without the extra the fields stay empty.
     */
    private void setCurrentPosition() {
        String currentPosition = getIntent().getStringExtra(AppConstants.CURRENT_POSITION);
        if (currentPosition != null) {
            Point point = (Point) Point.fromJson(currentPosition);
            if (point != null) {
                // Shows the current position in the spinner's reference, not in the one the JSON
                // carries.
                setCoordinates((Point) GeometryEngine.project(point, getSelectedSpatialReference()));
            }
        }
    }

    private void initListeners() {
        btnCancel.setOnClickListener(this);
        btnShowPoint.setOnClickListener(this);
        spSpatialReference.setOnItemSelectedListener(this);
    }

    private SpatialReference getSelectedSpatialReference() {
        return SpatialReference.create(selectedSRID.getEpsg());
    }

    /**
     * Null while either field is empty. Commas are read as decimal points.
     */
    private Point getPoint() {
        String x = etX.getText().toString().trim();
        String y = etY.getText().toString().trim();
        if (x.isEmpty() || y.isEmpty()) {
            return null;
        }
        return new Point(Utils.getInstance().getCoordinate(x), Utils.getInstance().getCoordinate(y),
                getSelectedSpatialReference());
    }

    private void setCoordinates(Point point) {
        if (point != null) {
            etX.setText(formatCoordinate(point.getX()));
            etY.setText(formatCoordinate(point.getY()));
        }
    }

    /**
     * Rounded to six decimals without trailing zeros, e.g. 21.0123456789 gives "21.012346".
     */
    private String formatCoordinate(double coordinate) {
        // stripTrailingZeros can produce an exponent form, such as 100.0 giving 1E+2.
        // toPlainString turns that back into "100".
        return BigDecimal.valueOf(coordinate).setScale(COORDINATE_DECIMALS, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * Coordinates already typed are converted into the newly chosen reference.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        AppSRID srid = appSRIDs.get(position);
        // Compares instances from the same list, so choosing the entry that is already selected
        // does nothing.
        if (srid != selectedSRID) {
            // Read before selectedSRID changes, so the point is built in the old reference and can
            // be projected into the new one.
            Point point = getPoint();
            selectedSRID = srid;
            if (point != null) {
                setCoordinates((Point) GeometryEngine.project(point, getSelectedSpatialReference()));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
        } else if (id == R.id.btnShowPoint) {
            closeActivityWithPoint();
        }
    }

    private void closeActivityWithPoint() {
        Point point = getPoint();
        if (point == null) {
            Toast.makeText(this, R.string.show_point_empty_coordinates, Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken from the typed text before projection, so it shows the coordinates in the chosen
        // reference.
        String label = etX.getText().toString().trim() + " " + etY.getText().toString().trim();
        // With no map reference the point is returned in the selected reference as typed.
        if (mapSpatialReference > 0) {
            point = (Point) GeometryEngine.project(point, SpatialReference.create(mapSpatialReference));
        }

        Intent intent = new Intent();
        // The JSON carries the point's spatial reference along with X and Y.
        intent.putExtra(RESULT_POINT_KEY, point.toJson());
        intent.putExtra(AppConstants.SHOW_POINT_LABEL, label);
        intent.putExtra(AppConstants.SHOW_POINT_DETAIL, selectedSRID.getLabel());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Icon getDefaultIcon() {
        return Icon.gotoIcon;
    }

    @Override
    public String getIconId() {
        return null;
    }
}
