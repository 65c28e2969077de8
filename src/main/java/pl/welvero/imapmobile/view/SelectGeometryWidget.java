/*
 * Drives a toolbar in which the user picks a geometry, either drawn with DrawToolsView or taken
 * from the application's last known location, and hands it on through SelectGeometryListener. show
 * must be called first: it wires the container's buttons and creates the draw tools, whose
 * callbacks then set or clear the selected geometry. Every change to that geometry enables the
 * Next button only when the geometry is non-null. Next passes the current geometry to the
 * listener, while Cancel and the navigation icon close the draw tools, clear the map, hide the
 * container and report the cancel.
 */
package pl.welvero.imapmobile.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.List;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.MapActionInterface;
import pl.welvero.imapmobile.view.adapter.DrawingToolsAdapter;

public class SelectGeometryWidget implements DrawToolsView.DrawToolsListener, View.OnClickListener {
    private Context context;
    private MapActionInterface mapActionInterface;
    private List<DrawingToolsAdapter.MeasureTool> tools;
    private ViewGroup container;
    private DrawToolsView drawToolsView;
    private SelectGeometryListener selectGeometryListener;
    private Button btnNext;
    private Geometry selectedGeometry;
    private String graphicsLayerName;

    public SelectGeometryWidget(Context context, MapActionInterface mapActionInterface, String channelKey, String graphicsLayerName) {
        this.context = context;
        this.mapActionInterface = mapActionInterface;
        // The tool list is built once here from channelKey and reused when show creates the draw
        // tools.
        tools = DrawingToolsAdapter.createGeometryToolsList(context, channelKey);
        this.graphicsLayerName = graphicsLayerName;
    }

    public void show(ViewGroup container) {
        this.container = container;
        initWidgets();
        initDrawTools();
    }

    private void initDrawTools() {
        drawToolsView = new DrawToolsView(context, tools, mapActionInterface, graphicsLayerName);
        drawToolsView.setDrawToolsListener(this);
        drawToolsView.show(container);
    }

    private void initWidgets() {
        // The container must hold these three buttons and also be a Toolbar, as the cast below
        // requires.
        btnNext = container.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        Button btnCancel = container.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        ImageButton imgBtnGetLocation = container.findViewById(R.id.btnGeometryFromLocation);
        imgBtnGetLocation.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) container;
        toolbar.setNavigationOnClickListener(view -> {
            closeToolbar();
        });
    }

    @Override
    public void afterDrawing() {
        setGeometryFromDrawing();
    }

    @Override
    public void afterClearGraphics() {
        clearSelectedGeometry();
    }

    /**
     * Picking another tool discards the current selection, so Next stays disabled until a new
     * drawing finishes.
     */
    @Override
    public void onMeasureToolSelected(DrawingToolsAdapter.MeasureTool selectedMeasureTool) {
        clearSelectedGeometry();
    }

    @Override
    public void onLongPressSelected(MotionEvent event) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                closeToolbar();
                break;
            case R.id.btnNext:
                if (selectGeometryListener != null) {
                    // The listener receives whatever geometry was last set; the widget neither
                    // hides nor closes itself here.
                    selectGeometryListener.onNextClicked(selectedGeometry);
                }
                break;
            case R.id.btnGeometryFromLocation:
                setGeometryFromLocation();
                break;
        }
    }

    private void clearSelectedGeometry() {
        setSelectedGeometry(null);
    }

    private void setGeometryFromLocation() {
        Application app = ((Application) context.getApplicationContext());
        // The location is used as is; a null result clears the selection and disables Next.
        Geometry location = app.getLastKnownLocation();
        setSelectedGeometry(location);
    }

    private void setGeometryFromDrawing() {
        Geometry geometry = drawToolsView.getGeometry();
        setSelectedGeometry(geometry);
    }

    private void setSelectedGeometry(Geometry selectedGeometry) {
        this.selectedGeometry = selectedGeometry;
        setBtnNextState();
    }

    private void setBtnNextState() {
        if (selectedGeometry == null) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    /**
     * Only hides the container; unlike closeToolbar, it leaves the draw tools open and the map
     * graphics in place, and it does not call the listener.
     */
    public void hideToolbar() {
        container.setVisibility(View.GONE);
    }

    public void closeToolbar() {
        // The draw tools are closed first, then the map is cleared and the container hidden, and
        // the listener, if set, is told last.
        drawToolsView.close();
        mapActionInterface.clearMap();
        container.setVisibility(View.GONE);
        if(null != selectGeometryListener){
            selectGeometryListener.onCancelClicked();
        }
    }

    public void setSelectGeometryListener(SelectGeometryListener selectGeometryListener) {
        this.selectGeometryListener = selectGeometryListener;
    }

    public interface SelectGeometryListener {
        void onNextClicked(Geometry geometry);
        void onCancelClicked();
    }
}
