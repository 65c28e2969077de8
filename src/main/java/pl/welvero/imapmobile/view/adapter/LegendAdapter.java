/*
 * Builds the swipeable rows of a map layer legend from two parallel lists: MapService items supply
 * the labels, and GPMapService entries hold each layer's state, such as visibility, load failure
 * and whether it is an additional layer. getView fills each row with a label, a top, middle or
 * bottom icon and a colour state, then wires tap, touch and swipe-menu handlers for that position.
 * Tapping a row flips the layer's visibility, repaints the row and reports the change through
 * ILegendAdapterContextOperations, which also receives the edit and delete actions from the swipe
 * menu. Both lists are read by the same index, so they must hold the same layers in the same
 * order.
 */
package pl.welvero.imapmobile.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

public class LegendAdapter extends ArraySwipeAdapter<MapService> implements View.OnCreateContextMenuListener {

    /**
     * Held as Object and cast to LayoutInflater in getView, so callers must pass a LayoutInflater
     * or row inflation fails with a ClassCastException.
     */
    private Object layoutInflater;
    private List<GPMapService> gpMapServices;
    private List<MapService> items;
    /**
     * Receives the visibility toggle, edit and delete events raised from the rows.
     */
    private ILegendAdapterContextOperations contextOperations;

    public LegendAdapter(@NonNull final Context context, final int textViewResourceId, final Object layoutInflater,
                         final List<MapService> items, final List<GPMapService> gpMapServices, final ILegendAdapterContextOperations contextOperations) {
        super(context, textViewResourceId, items);
        setItems(items);
        setGpMapServices(gpMapServices);
        this.layoutInflater = layoutInflater;
        this.contextOperations = contextOperations;
    }

    @SuppressLint("InflateParams")
    @NonNull
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        View itemCurrentView = convertView;

        // A recycled row arrives already inflated; its icon, state, swipe menu and listeners are
        // still reset below for this position, so no previous row's handlers or colours survive.
        if (itemCurrentView == null) {
            itemCurrentView = ((LayoutInflater) layoutInflater).inflate(R.layout.row_layer, null);
        }

        final MapService item = this.getItems().get(position);

        if (item != null) {
            final TextView textView = getTextView(itemCurrentView);
            if (textView != null) {
                textView.setText(item.getLabel());
            }
        }

        setIcon(itemCurrentView, position);
        setState(itemCurrentView, position);
        // The delete button's visibility depends on the GPMapService at the same position, as do
        // the colour state and the click handlers.
        setSwipeMenu(itemCurrentView, gpMapServices.get(position));
        initTouchEvent(itemCurrentView, position);
        initContextClickHandlers(itemCurrentView, position);

        return itemCurrentView;
    }

    private void initTouchEvent(final View itemCurrentView, final int position) {

        final SwipeLayout swipeLayout = itemCurrentView.findViewById(R.id.swipeLayerLayout);
        // The listener captures this row's view and position; a reused row gets a new listener on
        // its next bind.
        itemCurrentView.findViewById(R.id.rlLayer).setOnClickListener(v -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            changeLayerVisiblity(itemCurrentView, position);
        });
        // This listener returns true and so consumes every event, but it forwards each one to
        // view.onTouchEvent, which keeps the click listener above working.
        itemCurrentView.findViewById(R.id.rlLayer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                SwipeLayout.Status status = swipeLayout.getOpenStatus();

                // While the swipe menu is open or being dragged, the parent is told not to
                // intercept from ACTION_DOWN until ACTION_UP, so the gesture stays with this row
                // instead of scrolling the list; with the menu closed the parent may intercept as
                // usual.
                if (status == SwipeLayout.Status.Open || status == SwipeLayout.Status.Middle) {

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        swipeLayout.getParent()
                                .requestDisallowInterceptTouchEvent(true);
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        swipeLayout.getParent()
                                .requestDisallowInterceptTouchEvent(false);
                    }
                }
                view.onTouchEvent(event);
                return true;
            }
        });

    }

    @Override
    public int getSwipeLayoutResourceId(final int position) {
        // The same id for every position tells the swipe adapter which child of each row is the
        // SwipeLayout.
        return R.id.swipeLayerLayout;
    }

    private void changeLayerVisiblity(final View itemCurrentView, final int position) {

        final GPMapService gpMapService = getGpMapServices().get(position);

        // The new value is written into the shared GPMapService, so both the next getView and the
        // callback below see it.
        final boolean nextVisibility = !gpMapService.isVisible();
        gpMapService.setVisible(nextVisibility);

        gpMapService.setOnScaleChangeActive(false); //wylaczam jak uzytkownik cokolwiek zrobi

        // The row is repainted at once rather than waiting for a list refresh.
        setState(itemCurrentView, position);
        contextOperations.onLayerVisibilityChanged(getItems().get(position), gpMapService);
    }

    private ImageView getIconView(final View itemCurrentView) {
        return itemCurrentView.findViewById(R.id.imgRowIcon);
    }

    private TextView getTextView(final View itemCurrentView) {
        return itemCurrentView.findViewById(R.id.tvLayer);
    }

    private void setIcon(final View itemCurrentView, final int position) {
        final ImageView imageView = getIconView(itemCurrentView);

        imageView.setImageResource(getImageDrawable(position));
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {

    }

    /**
     * Metoda zwraca zasób drawable do ikony na podstawie indeksu warstwy - inna ikona dla czesci srodkowej i końcowej
     *
     * @param position - indeks pozycji
     * @return - skojarzony z odpowiednia czescia plik graficzny
     */
    private int getImageDrawable(final int position) {
        // Example with three layers: position 0 gives the top icon, 2 (size - 1) the bottom icon
        // and 1 the middle one. With a single layer, position 0 is both first and last and gets
        // the top icon, because that check comes first.
        return (position == 0 ? R.drawable.layer_top_reverse : position == this.items.size() - 1
                ? R.drawable.layer_bottom_reverse
                : R.drawable.layer_middle_reverse);
    }

    private void initContextClickHandlers(final View itemCurrentView, final int position) {

        final GPMapService gpMapService = getGpMapServices().get(position);
        final MapService mapService = getItems().get(position);

        // Delete reports the objects captured at bind time and leaves the swipe layout as it is;
        // edit closes it after notifying.
        itemCurrentView.findViewById(R.id.deleteRow).setOnClickListener(v -> contextOperations.onDeleteClick(mapService, gpMapService));

        itemCurrentView.findViewById(R.id.editLayerContextMenu).setOnClickListener(v -> {
            contextOperations.onEditClick(mapService, gpMapService);
            getSwipeLayout(itemCurrentView).close();
        });
    }

    private SwipeLayout getSwipeLayout(final View itemCurrentView) {
        return itemCurrentView.findViewById(R.id.swipeLayerLayout);
    }

    private void setSwipeMenu(final View itemCurrentView, final GPMapService gpMapService) {
        // Both branches are needed because rows are recycled: without the GONE branch, a reused
        // row could keep the delete button shown for an earlier additional layer.
        if (gpMapService.isAdditionalLayer()) {
            itemCurrentView.findViewById(R.id.deleteRow).setVisibility(View.VISIBLE);
        } else {
            itemCurrentView.findViewById(R.id.deleteRow).setVisibility(View.GONE);
        }
    }

    private void setState(final View itemCurrentView, final int position) {

        final ImageView imageView = getIconView(itemCurrentView);
        final TextView textView = getTextView(itemCurrentView);
        final GPMapService gpMapService = gpMapServices.get(position);

        // There are three states. A hidden layer gives a greyed, half-transparent icon and
        // disabled text. A visible layer that failed to load gives an error-tinted icon and error
        // text. A visible, loaded layer gives the plain icon and normal text. Load failure is
        // shown only while the layer is visible.
        if (gpMapService.isVisible()) {

            if (gpMapService.isFailedToLoad()) {
                setError(imageView);
                textView.setTextColor(getContext().getResources().getColor(R.color.error));
            } else {
                setUnlocked(imageView);
                textView.setTextColor(getContext().getResources().getColor(R.color.layerText));
            }
        } else {
            setLocked(imageView);
            textView.setTextColor(getContext().getResources().getColor(R.color.disabledLayerText));
        }
    }

    private void setLocked(final ImageView layerImage) {
        layerImage.setColorFilter(getGreyScaleColorMatrix());
        // Alpha 128 of 255 draws the icon at about half opacity.
        layerImage.setImageAlpha(128);

    }

    private void setUnlocked(final ImageView layerImage) {
        // Clearing the filter and restoring full alpha undoes both setLocked and setError on a
        // recycled row.
        layerImage.setColorFilter(null);
        layerImage.setImageAlpha(255);

    }

    private void setError(final ImageView layerImage) {
        layerImage.setColorFilter(getContext().getResources().getColor(R.color.error));
        layerImage.setImageAlpha(255);
    }

    private ColorMatrixColorFilter getGreyScaleColorMatrix() {
        final ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 removes all colour, so the icon renders in greys.
        colorMatrix.setSaturation(0);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    public List<GPMapService> getGpMapServices() {
        return gpMapServices;
    }

    private void setGpMapServices(final List<GPMapService> gpMapServices) {
        this.gpMapServices = gpMapServices;
    }

    public List<MapService> getItems() {
        return items;
    }

    public void setItems(final List<MapService> items) {
        this.items = items;
    }

}
