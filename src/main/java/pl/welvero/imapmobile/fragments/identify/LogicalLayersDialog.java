/*
 * Shows a dialog listing logical layers for an identify point and, when one is tapped, asks the
 * identify service for that layer's full details. The point, map extent, scale, spatial reference
 * id and title come from the fragment arguments, read once in onCreateDialog before the list is
 * built. A tap shows a progress dialog and sends a GET request. The response is parsed, the
 * progress dialog hidden, the detail dialog opened with the layer's name as its title, and this
 * dialog dismissed.
 */
package pl.welvero.imapmobile.fragments.identify;

import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.identify.FullIdentifyResultRow;
import pl.welvero.imapmobile.common.identify.IdentifyUtils;
import pl.welvero.imapmobile.common.identify.LogicalLayer;
import pl.welvero.imapmobile.dialog.ProgressDialogFragment;
import pl.welvero.imapmobile.fragments.FragmentManager;
import pl.welvero.imapmobile.view.adapter.LogicalLayersAdapter;

public class LogicalLayersDialog extends DialogFragment {
    /**
     * Argument key for the serializable list of layers shown as rows; the other argument keys are
     * written inline in initDataFromArguments.
     */
    public static final String LOGICAL_LAYERS_KEY = "logicalLayers";

    private List<LogicalLayer> logicalLayers;
    /**
     * Extent and point arrive as JSON strings and are parsed into geometry. Like the numeric
     * fields, they keep their defaults (null or zero) when their key is missing.
     */
    private Polygon extent;
    private Point currentPoint;
    private double scale;
    private int spatialReferenceId;
    private String title;

    private View layout;
    private ProgressDialogFragment progressDialog;

    public LogicalLayersDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Order matters: initView hands logicalLayers to the adapter, so the arguments must be
        // read first, and createDialog needs the layout that initView inflated.
        initDataFromArguments();
        initView();
        return createDialog();
    }

    private Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setTitle(title);

        return builder.create();
    }

    private void initView() {
        layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_logical_layers, null);
        ListView lv = (ListView) layout.findViewById(R.id.lvLogicalLayers);
        lv.setAdapter(createListViewAdapter());
        // The clicked row is fetched from the adapter by position, so the identify call uses the
        // layer shown at that row.
        lv.setOnItemClickListener((parent, view, position, id) -> doFullIdentify((LogicalLayer) parent.getAdapter().getItem(position)));
    }

    private void doFullIdentify(LogicalLayer logicalLayer) {
        showProgressDialog();
        // Each tap builds the URL from the configured serviceUrl plus two path segments. For a
        // layer id "7" the path ends in "/7/FullIdentify", with the id escaped by Uri.Builder.
        Uri uri = Uri.parse(Config.getInstance().getIdentifyConfig().getParams().getParamValue("serviceUrl"))
                .buildUpon()
                .appendPath(logicalLayer.getId())
                .appendPath("FullIdentify")
                .build();
        Log.d(LogicalLayersDialog.class.getName(), "Logical layers dialog url: " + uri.toString());

        // Request data combines the point, a spatial reference built from the stored id, the
        // extent and the scale. The instance is not kept; the response is handled only in
        // afterExecute.
        new HttpAsyncRequest<String>(IdentifyUtils.getInstance().createFullIdentifyRequestData(
                getActivity(), currentPoint, SpatialReference.create(spatialReferenceId), extent, scale, null),
                uri.toString(), "GET") {
            @Override
            public void afterExecute(String fullIdentifyResult) {
                // Result rows are parsed with the same spatial reference id, then copied into an
                // ArrayList because showFullIdentifyDialog takes that type.
                List<FullIdentifyResultRow> dataToDisplay = IdentifyUtils
                        .getInstance()
                        .parseFullIdentifyResults(fullIdentifyResult, spatialReferenceId);
                hideProgressDialog();
                showFullIdentifyDialog(new ArrayList<>(dataToDisplay), logicalLayer.getName());
                // Dismissed only after the next dialog has been requested. Allowing state loss
                // lets the dismissal go through even when the response arrives after the activity
                // saved its state.
                LogicalLayersDialog.this.dismissAllowingStateLoss();
            }
        };
    }

    /**
     * Goes through the app's FragmentManager singleton, which requires the host activity to be a
     * FragmentActivity.
     */
    private void showFullIdentifyDialog(ArrayList<FullIdentifyResultRow> data, String title) {
        FragmentManager
                .getInstance()
                .showFullIdentifyDialog((FragmentActivity) getActivity(), data, title);
    }

    private LogicalLayersAdapter createListViewAdapter() {
        return new LogicalLayersAdapter(getActivity(), R.layout.row_logicallayer, logicalLayers);
    }

    private void initDataFromArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(LOGICAL_LAYERS_KEY)) {
                logicalLayers = (List<LogicalLayer>) arguments.getSerializable(LOGICAL_LAYERS_KEY);
            }
            if (arguments.containsKey("extent")) {
                String strExtent = (String) arguments.getSerializable("extent");
                extent = (Polygon) Polygon.fromJson(strExtent);
            }
            if (arguments.containsKey("currentPoint")) {
                String strPoint = (String) arguments.getSerializable("currentPoint");
                currentPoint = (Point) Point.fromJson(strPoint);
            }
            if (arguments.containsKey("scale")) {
                scale = arguments.getDouble("scale");
            }
            if (arguments.containsKey("spatialReferenceId")) {
                spatialReferenceId = arguments.getInt("spatialReferenceId");
            }
            if (arguments.containsKey("name")) {
                title = arguments.getString("name");
            }
        }
    }

    private void showProgressDialog() {
        // A fresh progress fragment is created for each request and kept so hideProgressDialog can
        // dismiss it. A failure to show it is ignored, so the request still goes out.
        progressDialog = new ProgressDialogFragment();
        try {
            progressDialog.show(getActivity().getFragmentManager());
        } catch (Exception e) {
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            // The null check covers the case where no request has been made yet.
            progressDialog.dismissAllowingStateLoss();
        }
    }

}
