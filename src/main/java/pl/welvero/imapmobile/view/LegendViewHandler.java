/*
 * Drives a legend panel that lists eligible map layers in a spinner and, for the selected layer,
 * fills a list with one swatch row per unique value or class break of its renderer. Event bus
 * subscriptions feed it: LayerListChanged rebuilds the layer list through buildLegend, which
 * filters with isSupported, restores the previous selection by map id and hides the panel when
 * nothing remains, while LayersVisibilityChanged only redraws the current legend. Swatches are
 * drawn asynchronously, so rows appear in the list as each bitmap future completes. The
 * constructor reads the include and exclude filters before registering on the bus and binding the
 * views.
 */
package pl.welvero.imapmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.symbology.ClassBreaksRenderer;
import com.esri.arcgisruntime.symbology.Renderer;
import com.esri.arcgisruntime.symbology.Symbol;
import com.esri.arcgisruntime.symbology.UniqueValueRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.event.LayerListChanged;
import pl.welvero.imapmobile.common.event.LayersVisibilityChanged;
import pl.welvero.imapmobile.common.layers.LayerWrapper;
import pl.welvero.imapmobile.common.map.IGPMapView;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.data.GPWidget;

public class LegendViewHandler {
    public static final String WIDGET_ID = "wgLayersLegend";

    /**
     * Widget parameter names holding comma-separated service ids; when both are set, includes
     * takes precedence and excludes is ignored (see isSupported).
     */
    private static final String P_EXCLUDES = "excludes";
    private static final String P_INCLUDES = "includes";

    private final View legendView;
    private final GPWidget gpWidget;
    private final IGPMapView gpMapView;
    /**
     * Backing list shared with layersAdapter; buildLegend edits it in place and then notifies the
     * adapter, so the field must keep pointing at this same list.
     */
    private final List<LayerWrapper> layers = new ArrayList<>();
    private Spinner layerSpinner;
    private TextView descriptionView;
    private ListView symbolList;
    private LayerWrapperAdapter layersAdapter;
    /**
     * Swatch edge in pixels; the constructor replaces the 64 default with 24 dp converted for the
     * screen density.
     */
    private int symbolSize = 64;
    private Set<String> includes = new HashSet<>();
    private Set<String> excludes = new HashSet<>();

    /**
     * Map id of the layer selected before the last rebuild, used by getSelectedLayerIndex to keep
     * that selection; show() clears it so opening the panel starts at index 0.
     */
    private String lastSelectedMapId = null;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    public LegendViewHandler(View legendView, GPWidget gpWidget, IGPMapView gpMapView) {
        this.legendView = legendView;
        this.gpWidget = gpWidget;
        this.gpMapView = gpMapView;
        readWidgetConfig();
        GPEventBus.getInstance().register(this);
        symbolSize = Utils.getInstance().dpToPx(24,legendView.getContext());

        initViews();
    }

    /**
     * Splits each parameter on commas and trims the entries, e.g. "a, b" yields {"a", "b"}; a
     * missing parameter leaves its set empty, which means no filtering by that set.
     */
    private void readWidgetConfig() {
        String includesParam = gpWidget.getParams().getParamValue(P_INCLUDES);
        if (includesParam != null) {
            for (String m : includesParam.split(",")) {
                includes.add(m.trim());
            }
        }
        String excludesParam = gpWidget.getParams().getParamValue(P_EXCLUDES);
        if (excludesParam != null) {
            for (String m : excludesParam.split(",")) {
                excludes.add(m.trim());
            }
        }
    }

    private void initViews() {

        layerSpinner = legendView.findViewById(R.id.lvwLayerSpinner);
        symbolList = legendView.findViewById(R.id.lvwListView);
        descriptionView = legendView.findViewById(R.id.lvwDescription);
        ImageView closeBtn = legendView.findViewById(R.id.lvwCloseButton);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LegendViewHandler.this.hide();
            }
        });

        layersAdapter = new LayerWrapperAdapter(legendView.getContext(), R.layout.legend_view_layer_select, layers);
        layerSpinner.setAdapter(layersAdapter);
        layerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                updateLegendView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateLegendView();
            }
        });
    }

    /**
     * Uses the service's "description" parameter as the text, hides the symbol list, and for
     * feature layers builds a fresh adapter with one row per unique value or class break. Tiled
     * and map image layers keep the list hidden and show only the description; with no selection
     * nothing changes.
     */
    private void updateLegendView() {
        Object selectedItem = layerSpinner.getSelectedItem();
        if (selectedItem instanceof LayerWrapper) {
            LayerWrapper selectedLayer = (LayerWrapper) selectedItem;
            Layer layer = selectedLayer.getLayer();
            descriptionView.setText(selectedLayer.getMapService().getParams().getParamValue("description"));
            // Hidden first so a non-feature layer does not keep showing the previous layer's
            // symbols.
            symbolList.setVisibility(View.INVISIBLE);
            if (layer instanceof FeatureLayer) {
                Renderer renderer = ((FeatureLayer) layer).getRenderer();
                // A new adapter on every call means swatches still pending from an earlier call
                // are added to that call's detached adapter, not this one.
                LegendItemAdapter items = new LegendItemAdapter(legendView.getContext(), new ArrayList<LegendItem>());
                if (renderer instanceof UniqueValueRenderer) {
                    for (UniqueValueRenderer.UniqueValue value : ((UniqueValueRenderer) renderer).getUniqueValues()) {
                        addLegendItem(items, value.getSymbol(), value.getLabel(), null);
                    }
                } else if (renderer instanceof ClassBreaksRenderer) {
                    for (ClassBreaksRenderer.ClassBreak classBreak : ((ClassBreaksRenderer) renderer).getClassBreaks()) {
                        addLegendItem(items, classBreak.getSymbol(), classBreak.getLabel(), classBreak.getDescription());
                    }
                }
                symbolList.setAdapter(items);
                symbolList.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Adds the symbol's row once its swatch is drawn; a class break's description goes second. */
    private void addLegendItem(LegendItemAdapter items, Symbol symbol, String label, String description) {
        // Square swatch of symbolSize pixels on a transparent background, drawn at screen scale 1.
        ListenableFuture<Bitmap> swatch = symbol.createSwatchAsync(symbolSize, symbolSize, 1, Color.TRANSPARENT);
        // Runs when the future completes; if get throws, the row is only logged and skipped, so a
        // symbol that fails to draw leaves no row.
        swatch.addDoneListener(() -> {
            try {
                items.add(new LegendItem(swatch.get(), label, description, null));
            } catch (Exception e) {
                Log.e(LegendViewHandler.class.getName(), "Blad rysowania symbolu legendy " + label, e);
            }
        });
    }

    /**
     * Returns the index of the first wrapper whose map id equals lastSelectedMapId, else 0, also
     * when the id is null or no longer listed; e.g. layers [A, B, C] with B's id remembered gives
     * 1.
     */
    private int getSelectedLayerIndex() {
        if (lastSelectedMapId != null) {
            for (int i = 0; i < layers.size(); i++) {
                LayerWrapper p = layers.get(i);
                if (lastSelectedMapId.equals(p.getGpMapService().getMapId())) {
                    return i;
                }
            }
        }
        return 0;
    }


    @Subscribe
    public void onEvent(LayerListChanged event) {
        buildLegend(event.getLayerWrappers());
    }

    /**
     * Only redraws the selected layer's legend; isSupported is not rerun, so the spinner contents
     * change only on the next LayerListChanged.
     */
    @Subscribe
    public void onEvent(LayersVisibilityChanged event) {
        updateLegendView();
    }

    public boolean isVisible() {
        return legendView != null && legendView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing when no layer passed the filter. Because lastSelectedMapId is cleared, the
     * panel opens on index 0, the last supported wrapper in the map's iteration order since
     * buildLegend inserts at the front.
     */
    public void show() {
        if (!layers.isEmpty()) {
            legendView.setVisibility(View.VISIBLE);
            lastSelectedMapId = null;
            layerSpinner.setSelection(getSelectedLayerIndex());
            updateLegendView();
        }
    }

    public void hide() {
        legendView.setVisibility(View.GONE);
    }

    /**
     * is supported check, if can build legend;<br/>
     * the wrapper visibility is also checked
     */
    private boolean isSupported(LayerWrapper wrapper) {
        // E.g. includes {a} and excludes {a} still accepts service a, because the excludes branch
        // is reached only when includes is empty.
        if (!includes.isEmpty()) {
            if (!includes.contains(wrapper.getMapService().getId())) {
                return false;
            }
        } else if (!excludes.isEmpty()) {
            if (excludes.contains(wrapper.getMapService().getId())) {
                return false;
            }
        }
        // Invisible layers are dropped, so the spinner lists only layers visible when the list was
        // last rebuilt.
        Layer layer = wrapper.getLayer();
        if (!layer.isVisible()) {
            return false;
        }
        // Feature layers qualify only with a class-break or unique-value renderer, the two kinds
        // updateLegendView can list; tiled and map image layers qualify and show only their
        // description.
        boolean supported = false;
        if (layer instanceof FeatureLayer) {
            Renderer renderer = ((FeatureLayer) layer).getRenderer();
            supported = (renderer instanceof ClassBreaksRenderer
                    || renderer instanceof UniqueValueRenderer);
        } else if (layer instanceof ArcGISTiledLayer) {
            supported = true;
        } else if (layer instanceof ArcGISMapImageLayer) {
            supported = true;
        }
        return supported;
    }

    private void buildLegend(Map<Long, LayerWrapper> layerWrapperMap) {
        // The selection is captured by map id before clearing, since the cleared list no longer
        // holds the selected wrapper.
        Object selectedItem = layerSpinner.getSelectedItem();
        if (selectedItem instanceof LayerWrapper) {
            LayerWrapper selectedLayer = (LayerWrapper) selectedItem;
            lastSelectedMapId = selectedLayer.getGpMapService().getMapId();
        }
        layers.clear();
        for (LayerWrapper wrapper : layerWrapperMap.values()) {
            if (isSupported(wrapper)) {
                // Inserting at the front reverses the map's iteration order: values A, B, C give
                // the list C, B, A.
                layers.add(0, wrapper);
            }
        }
        // The spinner must see the new item count before setSelection picks an index in it.
        layersAdapter.notifyDataSetChanged();

        layerSpinner.setSelection(getSelectedLayerIndex());
        // setSelection may not fire onItemSelected when the position is unchanged, so the legend
        // is refreshed explicitly.
        updateLegendView();

        if (layers.isEmpty()) {
            hide();
        }
    }


    /**
     * Immutable row data: a swatch bitmap and up to three text lines, the first also returned by
     * toString.
     */
    private static class LegendItem {

        private final Bitmap image;
        private final String description;
        private final String description2;
        private final String description3;

        public LegendItem(Bitmap image, String description) {
            this(image, description, null, null);
        }

        public LegendItem(Bitmap image, String description, String description2, String description3) {
            this.image = image;
            this.description = description;
            this.description2 = description2;
            this.description3 = description3;
        }

        public Bitmap getImage() {
            return image;
        }

        public String getDescription() {
            return description;
        }

        public String getDescription2() {
            return description2;
        }

        public String getDescription3() {
            return description3;
        }

        @NonNull
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Adapter over the shared layers list; the spinner shows each wrapper's toString in the given
     * row layout.
     */
    private static class LayerWrapperAdapter extends ArrayAdapter<LayerWrapper> {

        public LayerWrapperAdapter(Context context, int textViewResourceId, List<LayerWrapper> wrapperList) {
            super(context, textViewResourceId, wrapperList);
        }

    }

    private static class LegendItemAdapter extends ArrayAdapter<LegendItem> {

        private final List<LegendItem> items;

        public LegendItemAdapter(Context context, List<LegendItem> objects) {
            super(context, R.layout.legend_view_item, objects);
            this.items = objects;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the rowView
            View rowView = inflater.inflate(R.layout.legend_view_item, parent, false);
            LegendItem item = items.get(position);
            if (item != null) {
                ImageView icon = rowView.findViewById(R.id.lviSymbol);
                TextView txt = rowView.findViewById(R.id.lviDescription);
                txt.setText(item.getDescription());
                icon.setImageBitmap(item.getImage());

                if (item.getDescription2() != null) {
                    TextView descr2 = rowView.findViewById(R.id.lviDescription2);
                    descr2.setVisibility(View.VISIBLE);
                    descr2.setText(item.getDescription2());
                }
                if (item.getDescription3() != null) {
                    TextView descr3 = rowView.findViewById(R.id.lviDescription3);
                    descr3.setVisibility(View.VISIBLE);
                    descr3.setText(item.getDescription3());
                    // When a third text line is present, the main label is aligned to the end.
                    txt.setGravity(Gravity.END);
                }
            }
            return rowView;
        }
    }
}
