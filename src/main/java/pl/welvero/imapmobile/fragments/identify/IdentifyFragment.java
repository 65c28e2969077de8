/*
 * Fills the bottom sheet that shows the identify result for a map point, together with a list of
 * configured actions. onCreateView reads the point, name, content, scale, extent and attributes,
 * then builds the commands from the identifyOptions toolbar. It sizes the collapsed sheet to fit
 * two name lines, an optional content line, a margin taken from the map toolbar and the ellipsis.
 * The host activity, checked in onAttach, owns the AnchorSheetBehavior and receives the close,
 * navigation and state-change calls. The commands then read the stored values through the Run*
 * getters.
 */
package pl.welvero.imapmobile.fragments.identify;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.RunFullIdentify;
import pl.welvero.imapmobile.activity.runinteface.RunNavigate;
import pl.welvero.imapmobile.activity.runinteface.RunSavePoint;
import pl.welvero.imapmobile.activity.runinteface.RunSharePosition;
import pl.welvero.imapmobile.activity.runinteface.RunWithFeatureAttributes;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.common.gpaction.GpActionFactory;
import pl.welvero.imapmobile.fragments.GPMapFragment;
import pl.welvero.imapmobile.model.data.gp.GPAction;
import pl.welvero.imapmobile.model.data.toolbar.Toolbar;
import pl.welvero.imapmobile.model.data.toolbar.ToolbarId;
import pl.welvero.imapmobile.view.AnchorSheetBehavior;
import pl.welvero.imapmobile.view.adapter.OptionsRecyclerAdapter;

public class IdentifyFragment extends Fragment implements RunNavigate, RunSavePoint, RunWithFeatureAttributes, RunSharePosition,
        View.OnClickListener, RunFullIdentify, OptionsRecyclerAdapter.Listener
{

    public static final String CURRENT_POINT_KEY = "currentPoint";
    public static final String SPATIAL_REFERENCE_ID_KEY = "spatialReferenceId";
    public static final String CONTENT_KEY = "content";
    public static final String NAME_KEY = "name";
    public static final String SCALE_KEY = "scale";
    private ViewGroup basicIdentifyTextContainer;
    private TextView basicIdentifyText;
    private TextView extraIdentifyText;
    private RecyclerView lvOptions;
    /**
     * Kept in spatial reference 2180 after setCurrentPoint projects it, whatever reference the
     * stored JSON used.
     */
    private Point currentPoint;
    /**
     * Taken as stored in the bundle; it is not updated when currentPoint is projected.
     */
    private int spatialReferenceId;
    private String name;
    private String content;
    private FullIdentifyFragmentListener listener;
    /**
     * Defaults to visible and is overridden only by setIdentifyEllipsisVisibility.
     */
    private boolean ivIdentifyEllipsisVisibility = true;
    /**
     * Starts as an empty map, so getFeautureAttributes returns a map even when the bundle has no
     * attributes.
     */
    private Map<String, Object> featureAttributes = new HashMap<>();
    private Polygon extent;
    private double scale;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // attachToRoot is false because the fragment transaction adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.bottom_identifiaction_options, container, false);
        // Must run before initWidgets and initAdapterForCommandList, since they read the ellipsis
        // flag and the point loaded here.
        getDataFromExtras(savedState);
        initWidgets(view);
        initAdapterForCommandList();
        setTextValue(name);
        setExtraText();
        // The margin feeds the peek height, so it is computed first. The same peek value then
        // sizes both the text container and the sheet, which makes the collapsed sheet show
        // exactly the text area.
        int topMargin = getTopMarginForText(container);
        int peekHeight = getPeekHeightInDp(topMargin);
        setMainTextTopMargin(topMargin);
        setTextContainerHeight(peekHeight);
        listener.getBottomSheetBehavior().setPeekHeight(peekHeight);
        // 4: collapsed
        listener.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
        return view;
    }

    private void setMainTextTopMargin(int topMargin) {
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)basicIdentifyText.getLayoutParams();
        // The top margin is replaced, the left and right margins are kept and the bottom margin is
        // reset to 0.
        textParams.setMargins(textParams.leftMargin, topMargin, textParams.rightMargin, 0);
        basicIdentifyText.setLayoutParams(textParams);
    }

    private void setTextContainerHeight(int height) {
        RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams)basicIdentifyTextContainer.getLayoutParams();
        textContainerParams.height = height;
        basicIdentifyTextContainer.setLayoutParams(textContainerParams);
    }

    /**
     * Every term is in pixels, because getLineHeight and getDimension both return pixels. Example:
     * a line height of 40, no content, a top margin of 56 and an ellipsis dimension of 24 give
     * 40*2 + 0 + 56 + 24 = 160.
     */
    private int getPeekHeightInDp(int topTextMargin) {
        return (basicIdentifyText.getLineHeight() * 2)
                + (content == null ? 0 : extraIdentifyText.getLineHeight())
                + topTextMargin
                + (int) (this.getActivity().getResources().getDimension(R.dimen.identifyEllipsisHeight));
    }

    private int getTopMarginForText(ViewGroup container) {
        // Walks two parents up from the container to find the map toolbar. If the toolbar is not
        // there the margin stays 0; otherwise it is half the toolbar height with integer division,
        // so a height of 113 gives 56.
        View mainToolbarLayout = ((View) container.getParent().getParent()).findViewById(R.id.mapToolbar);
        int topTextMargin = 0;
        if (mainToolbarLayout != null) {
            topTextMargin = mainToolbarLayout.getHeight() / 2;
        }
        return topTextMargin;
    }

    @Override
    public void onAttach(Context context) {
        // Checked before super.onAttach, so an unsuitable host fails before attaching; the cast
        // then stores the host as listener.
        verifyActivity(context);
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        verifyActivity(activity);
        super.onAttach(activity);
    }

    private void verifyActivity(Context activity) {
        if (!(activity instanceof GPMapFragment.GPMapFragmentListener))
            throw new RuntimeException("Activity should implement " + FullIdentifyFragmentListener.class);
        listener = (FullIdentifyFragmentListener)activity;
    }

    private void initWidgets(View view) {
        lvOptions = view.findViewById(R.id.lvIdentifyOptions);
        ((ImageView)view.findViewById(R.id.ivCloseIdentify)).setOnClickListener(this);
        basicIdentifyText = view.findViewById(R.id.basicIdentifyText);
        extraIdentifyText = view.findViewById(R.id.basicIdentifyExtraText);
        View.OnClickListener showMoreClickListener = getShowMoreClickListener();
        basicIdentifyTextContainer = view.findViewById(R.id.basicIdentifyTextContainer);
        basicIdentifyTextContainer.setOnClickListener(showMoreClickListener);
        ImageView identifyElipsis = view.findViewById(R.id.identifyElipsis);
        identifyElipsis.setOnClickListener(showMoreClickListener);
        // Registered each time the view is created. Every state change is forwarded to the host
        // along with the current point, and a new layout is requested when the sheet settles
        // expanded or collapsed.
        listener.getBottomSheetBehavior().setAnchorSheetCallback(new AnchorSheetBehavior.AnchorSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                listener.onBottomSheetStateChanged(newState, getNavigatePoint());
                // 3: expanded, 4: collapsed
                if (newState == BottomSheetBehavior.STATE_EXPANDED
                        || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Posted rather than called directly, so the layout request runs after this
                    // callback returns.
                    bottomSheet.post(bottomSheet::requestLayout);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // The ellipsis follows the flag loaded earlier in getDataFromExtras.
        identifyElipsis.setVisibility(ivIdentifyEllipsisVisibility ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener getShowMoreClickListener() {
        return (view) -> {
            // Only collapsed and half-expanded are swapped. From any other state, such as
            // expanded, the current state is set back unchanged.
            int state = listener.getBottomSheetBehavior().getState();
            // toggles between the collapsed state (4) and state 6
            switch (state) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    state = BottomSheetBehavior.STATE_HALF_EXPANDED;
                    break;
                case BottomSheetBehavior.STATE_HALF_EXPANDED:
                    state = BottomSheetBehavior.STATE_COLLAPSED;
                    break;
            }
            listener.getBottomSheetBehavior().setState(state);
        };
    }

    private Bundle initBundle(Bundle savedInstanceState) {
        // The arguments survive recreation and take precedence over the saved state. With neither
        // present, all fields keep their defaults.
        Bundle arguments = getArguments();
        return arguments != null ? arguments : savedInstanceState;
    }

    private void getDataFromExtras(Bundle savedInstanceState) {
        Bundle bundle = initBundle(savedInstanceState);
        if (bundle != null) {
            setCurrentPoint(bundle);
            setSpatialReferenceId(bundle);
            setName(bundle);
            setScale(bundle);
            setExtent(bundle);
            setFeatureAttributes(bundle);
            setContent(bundle);
            setIdentifyEllipsisVisibility(bundle);
        }
    }

    private void setIdentifyEllipsisVisibility(Bundle bundle) {
        // The flag is read only when the bundle also holds feature attributes, so without them the
        // default of true stands even if "ivIdentifyEllipsis" is present. When that key is
        // missing, true is used.
        if (bundle.containsKey("feature_attributes")) {
            ivIdentifyEllipsisVisibility = bundle.getBoolean("ivIdentifyEllipsis", true);
        }
    }

    private void setFeatureAttributes(Bundle bundle) {
        if (bundle.containsKey("feature_attributes")) {
            // Unchecked cast of the serialized attribute map stored under "feature_attributes".
            featureAttributes = (Map<String, Object>) bundle.getSerializable("feature_attributes");
        }
    }

    private void setExtent(Bundle bundle) {
        if (bundle.containsKey("extent")) {
            // The extent is stored as ArcGIS JSON text; String.valueOf accepts whatever object
            // type the key holds.
            extent = (Polygon) Polygon.fromJson(String.valueOf(bundle.get("extent")));
        }
    }

    private void setScale(Bundle bundle) {
        if (bundle.containsKey(SCALE_KEY)) {
            scale = bundle.getDouble(SCALE_KEY);
        }
    }

    private void setName(Bundle bundle) {
        if (bundle.containsKey(NAME_KEY)) {
            name = bundle.getString(NAME_KEY);
        }
    }

    private void setContent(Bundle bundle) {
        if (bundle.containsKey(CONTENT_KEY)) {
            content = bundle.getString(CONTENT_KEY);
        }
    }

    private void setTextValue(String name) {
        basicIdentifyText.setText(name);
    }

    private void setExtraText() {
        // Null content hides the extra line, and getPeekHeightInDp also leaves its line height out
        // of the peek.
        if (content != null) {
            extraIdentifyText.setVisibility(View.VISIBLE);
            extraIdentifyText.setText(content);
        } else {
            extraIdentifyText.setVisibility(View.GONE);
            extraIdentifyText.setText("");
        }
    }

    private void setSpatialReferenceId(Bundle bundle) {
        if (bundle.containsKey(SPATIAL_REFERENCE_ID_KEY)) {
            spatialReferenceId = bundle.getInt(SPATIAL_REFERENCE_ID_KEY);
        }
    }

    private void setCurrentPoint(Bundle bundle) {
        if (bundle.containsKey(CURRENT_POINT_KEY)) {
            // Parsed from JSON and then projected to spatial reference 2180. Navigation, saving,
            // sharing and reporting all receive this projected point.
            currentPoint = (Point) Point.fromJson(bundle.getString(CURRENT_POINT_KEY));
            if (currentPoint != null) {
                currentPoint = (Point)GeometryEngine.project(currentPoint, SpatialReference.create(2180));
            }
        }
    }

    private List<GPAction> getActions() {
        Toolbar toolbar = Config.getInstance().getToolbar(ToolbarId.identifyOptions);
        return Config.getInstance().getToolbarActions(toolbar.getElements());
    }

    private List<CommandInterface> getCommandList() {
        // The fragment is passed as the object the created commands run against, which gives them
        // its Run* getters.
        return GpActionFactory.getInstance().createCommandImplList(getActions(), this);
    }

    private void initAdapterForCommandList() {
        List<CommandInterface> commandList = getCommandList();
        if (commandList != null) {
            // A lone command that allows auto-run is executed at once and no list is built, so
            // lvOptions keeps no adapter.
            if (commandList.size() == 1) {
                CommandInterface command = commandList.get(0);
                if (command.canAutoRun()) {
                    // This runs inside onCreateView, before the view has been returned or
                    // attached.
                    command.run(this, null);
                    return;
                }
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(lvOptions.getContext(), layoutManager.getOrientation());
            lvOptions.addItemDecoration(itemDecoration);
            lvOptions.setLayoutManager(layoutManager);
            lvOptions.setAdapter(new OptionsRecyclerAdapter(commandList, this, R.layout.row_option_identify));
            lvOptions.setItemAnimator(new DefaultItemAnimator());
        }
    }

    @Override
    public void onItemClick(CommandInterface command, View view) {
        ((Application)getActivity().getApplication()).setReportGeometry(currentPoint);
        command.run(this, view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivCloseIdentify) {
            // The host is notified first, and the sheet is hidden afterwards.
            listener.onCloseBottomSheet();
            // 5: hidden
            listener.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Point getNavigatePoint() {
        return currentPoint;
    }

    @Override
    public void showNavigation() {
        // Hands the host the same projected point that getNavigatePoint returns.
        listener.showNavigation(getNavigatePoint());
    }

    @Override
    public Point getPointToSave() {
        return currentPoint;
    }

    @Override
    public int getEpsgId() {
        // Returns the id read from the bundle, not the 2180 reference of currentPoint;
        // getSpatialReferenceId returns the same value.
        return spatialReferenceId;
    }

    @Override
    public Point getPositionToShare() {
        return currentPoint;
    }

    @Override
    public String getPostitionTitle() {
        return name;
    }

    @Override
    public String getPositionDeatil() {
        return content;
    }

    @Override
    public Map<String, Object> getFeautureAttributes() {
        return featureAttributes;
    }

    @Override
    public int getSpatialReferenceId() {
        return spatialReferenceId;
    }

    @Override
    public Point getIdentifyPoint() {
        return currentPoint;
    }

    @Override
    public Polygon getExtent() {
        return extent;
    }

    @Override
    public double getScale() {
        return scale;
    }

    /**
     * Contract the host activity fulfils: it provides the sheet behaviour and receives the
     * closing, navigation, map-refresh and sheet-state callbacks.
     */
    public interface FullIdentifyFragmentListener {
        AnchorSheetBehavior<View> getBottomSheetBehavior();
        void hidePin();
        void showNavigation(Point navPoint);
        void onCloseBottomSheet();
        void refreshMap();
        void onBottomSheetStateChanged(int newState, Point navPoint);
    }

    @Override
    public void showReportPoint(Point pointToReport, boolean useCommonPage) {
        // Report requests are forwarded only when the activity implements
        // RunWithFeatureAttributes; otherwise the call does nothing.
        if (getActivity() instanceof RunWithFeatureAttributes) {
            ((RunWithFeatureAttributes)getActivity()).showReportPoint(pointToReport, useCommonPage);
        }
    }

    @Override
    public void showFullIdentifyResult(Geometry geometry, String title) {

    }

    @Override
    public boolean isMapLoaded() {
        return true;
    }

    @Override
    public void beforeOptionRun() {

    }
}
