/*
 * Edits one map layer's display settings: opacity through a seek bar with a preview image, and
 * visibility through a switch. Each change is pushed to the host activity as it happens. The host
 * must implement LayerEditFragmentListener. onCreateView binds views, restores the MapService and
 * GPMapService from a bundle and fills the widgets, and only then registers listeners, so the
 * initial values are not reported back. Opacity and visibility are linked: dragging to zero hides
 * the layer, a positive value shows it again, and switching on a fully transparent layer resets it
 * to half opacity.
 */
package pl.welvero.imapmobile.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

public class LayerEditFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Bundle keys: GP_MAP_SERVICE_KEY holds a serialized GPMapService, and MAP_SERVICE_KEY holds
     * the MapService whose label is shown.
     */
    public static final String GP_MAP_SERVICE_KEY = "gpMapService";
    public static final String MAP_SERVICE_KEY = "mapService";
    public static final String GP_MAP_ID = "gpMapId";

    @BindView(R.id.sbOpacity)
    SeekBar sbOpacity;
    @BindView(R.id.tvLayerName)
    TextView tvLayerName;
    @BindView(R.id.ivTransparency)
    ImageView ivTransparency;
    @BindView(R.id.btnLayerEditSave)
    Button btnLayerEditSave;
    @BindView(R.id.btnRemove)
    Button btnRemove;
    @BindView(R.id.swVisibility)
    Switch swVisibility;

    /**
     * Layer settings, changed in place by the seek bar and the switch and passed with mapService
     * to every listener call.
     */
    private GPMapService gpMapService;
    private MapService mapService;

    private LayerEditFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_layer_edit, container, false);

        ButterKnife.bind(this, view);

        initData(savedInstanceState);
        // Runs before bind, so setting the seek bar here triggers no onProgressChanged and no
        // listener call.
        initProgress();
        initLabels();
        initVisibilitySwitch();
        bind();
        setRemoveFromListButtonVisibility();

        return view;
    }

    /**
     * Called from both onAttach overloads, so the listener is set whichever one runs; a host
     * lacking the interface throws.
     */
    public void verifyActivity(Context context) {
        if (!(context instanceof LayerEditFragmentListener)) {
            throw new RuntimeException("Activity should implement " + LayerEditFragmentListener.class);
        }
        this.listener = (LayerEditFragmentListener) context;
    }

    @Override
    public void onAttach(Context context) {
        verifyActivity(context);
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity context) {
        verifyActivity(context);
        super.onAttach(context);
    }

    private void initData(Bundle bundle) {
        Bundle initBundle = initBundle(bundle);
        setMapService(initBundle);
        setGPMapService(initBundle);
    }

    private void setGPMapService(Bundle bundle) {
        if(bundle.containsKey(GP_MAP_SERVICE_KEY)) {
            gpMapService = (GPMapService) bundle.getSerializable(GP_MAP_SERVICE_KEY);
        }
    }

    public void setMapService(Bundle bundle) {
        if(bundle.containsKey(MAP_SERVICE_KEY)) {
            mapService = (MapService) bundle.get(MAP_SERVICE_KEY);
        }
    }

    private Bundle initBundle(Bundle savedInstanceState) {
        // Saved state is used only if it holds a MapService; otherwise the arguments are read.
        return savedInstanceState == null || !savedInstanceState.containsKey(MAP_SERVICE_KEY) ? getArguments() : savedInstanceState;
    }

    private void initProgress() {
        if (gpMapService != null) {
            // Alpha from 0 to 1 becomes progress from 0 to 100, e.g. 0.5 gives 50; the cast drops
            // any fraction.
            Integer alfaValue = (int) (gpMapService.getAlpha() * 100);
            sbOpacity.setProgress(alfaValue);
            // The double is turned into the float the view needs by way of its string form.
            ivTransparency.setAlpha(Float.parseFloat(Double.toString(gpMapService.getAlpha())));
        } else {
            // With no layer settings the widgets show full opacity.
            sbOpacity.setProgress(100);
            ivTransparency.setAlpha(Float.parseFloat(Double.toString(1.0)));
        }
    }

    private void initLabels() {
        tvLayerName.setText(mapService.getLabel());
    }

    private void initVisibilitySwitch() {
        // Without settings the switch keeps its layout default.
        if (gpMapService != null) {
            swVisibility.setChecked(gpMapService.isVisible());
        }
    }

    public void bind() {
        sbOpacity.setOnSeekBarChangeListener(this);
        btnLayerEditSave.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
        swVisibility.setOnCheckedChangeListener(this);

        // Keep the parent from stealing touch events while the seek bar is dragged
        sbOpacity.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returning true consumes the event, so the seek bar's own handling is invoked here by
            // hand; without this call dragging would not move the thumb.
            v.onTouchEvent(event);
            return true;
        });
    }

    private double getAlphaValue() {
        // getProgress returns a double, so this divides without truncation: progress 37 gives
        // 0.37.
        return (getProgress() / 100);
    }

    private double getProgress() {
        return sbOpacity.getProgress();
    }

    private void onSaveClick() {
        // The host gets the current settings before this fragment is removed and the back stack
        // popped.
        listener.onSaveLayer(this.gpMapService, this.mapService);
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        getActivity().getFragmentManager().popBackStack();
    }

    private void setRemoveFromListButtonVisibility() {
        // The remove button is hidden in every case.
        btnRemove.setVisibility(View.GONE);
    }

    public void removeLayer() {
        listener.onRemoveLayer(mapService);
    }

    @Override
    public void onClick(View v) {
        if(v == btnLayerEditSave) {
            onSaveClick();
        } else if(v == btnRemove) {
            // After the removal is reported, the host is asked to close this screen.
            removeLayer();
            listener.close();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change, whether from the user or from setProgress, updates the preview, stores the
        // new alpha and tells the host.
        double alpha = getAlphaValue();
        ivTransparency.setAlpha((float)alpha);

        gpMapService.setAlpha(alpha);
        listener.onOpacityChanged(gpMapService, mapService);

        // Progress 0 turns the switch off and hides the layer. A positive value on a hidden layer
        // turns both back on, so a layer that is already visible is not reported again.
        if(getProgress() == 0) {
            swVisibility.setChecked(false);
            changeVisibility(false);

        } else if (getProgress() > 0 && !gpMapService.isVisible()) {
            swVisibility.setChecked(true);
            changeVisibility(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Turning visibility on at alpha 0 would leave the layer invisible, so alpha becomes 0.5
        // and initProgress moves the seek bar to 50; listeners are bound by then, so that move
        // also runs onProgressChanged.
        if(isChecked && gpMapService.getAlpha() == 0) {
            gpMapService.setAlpha(0.5);
            initProgress();
        }

        changeVisibility(isChecked);
    }

    private void changeVisibility(boolean isChecked) {
        // Also turns off the on-scale-change flag before the host is told about the new
        // visibility.
        gpMapService.setVisible(isChecked);
        gpMapService.setOnScaleChangeActive(false);
        listener.onVisibilityChanged(gpMapService, mapService);
    }


    /**
     * Callbacks the host activity must implement; each change passes the edited GPMapService
     * together with its MapService.
     */
    public interface LayerEditFragmentListener{
        void onOpacityChanged(GPMapService gpMapService, MapService mapService);

        void onSaveLayer(GPMapService gpMapService, MapService mapService);

        void onVisibilityChanged(GPMapService gpMapService, MapService mapService);

        void onRemoveLayer(MapService mapService);

        void close();
    }

}
