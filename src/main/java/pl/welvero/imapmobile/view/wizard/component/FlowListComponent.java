/*
 * Renders the component state's values as a two-column grid of tiles, each with a description and
 * an optional icon, and records which tile was tapped. getMainView builds a click listener from
 * the state's "select" action and passes it, with the values, to ValueArrayAdapter, whose holders
 * call it on tap. The listener stores the tapped Value in selectedValue and sends the action to
 * the wizard handler; after that, getValue returns that value's payload. When the state has no
 * values, the grid is returned empty and without an adapter.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.goodow.realtime.json.impl.JreJsonObject;
import com.squareup.picasso.Picasso;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentAction;
import pl.welvero.wizard.model.event.showComponent.ComponentState;
import pl.welvero.wizard.model.event.showComponent.Value;

/**
 * Component showing list of objects
 */
public class FlowListComponent extends WizardComponent<RecyclerView>
{
    /**
     * Set only by the select listener; it stays null until a tile is tapped, and getValue returns
     * null until then.
     */
    private Value selectedValue;

    public FlowListComponent(final Component definition, final Context context, WizardHandler wizardHandler)
    {
        super(definition, context, wizardHandler);
    }

    @Override
    public RecyclerView getMainView()
    {
        final ComponentState state = getDefinition().getComponentState();
        LayoutInflater inflater = getInflater();
        // A new grid is inflated on every call, and this view is not cached, although
        // selectedValue survives between calls.
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.wizard_flow_list_component, null, false);

        if (state.getValues() != null) {
            // If several actions have type "select", the last one in the list wins; if there is
            // none, the listener stays null and taps do nothing.
            FlowListComponent.Listener listener = null;
            for (final ComponentAction action : state.getActions()) {

                if ("select".equals(action.getType())) {
                    listener = new Listener() {
                         @Override
                         public void onItemClick(Value value, View view) {
                             // Stored before the action is sent, so getValue already returns the
                             // tapped item when the handler receives the action.
                             selectedValue = value;
                             getWizardHandler().sendAction(action.getActionId(), getDefinition().getComponentId());
                         }
                     };
                }
            }

            // Two columns, with the wizard activity as the layout manager's context.
            grid.setLayoutManager(new GridLayoutManager(getWizardHandler().getWizardActivity().getActivity(), 2));
            grid.setAdapter(new ValueArrayAdapter(getContext(), state.getValues(), listener));
        }

        return grid;
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams()
    {
        // Lets the grid fill its parent in both directions instead of wrapping its content.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
    }

    private int getSize()
    {
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.heightPixels * 2;
    }

    @Override
    public Object getValue()
    {
        // Returns the payload of the tapped Value, not the Value object itself.
        return selectedValue != null ? selectedValue.getValue() : null;
    }

    /**
     * Binds the state's list as given; every holder gets the same listener, so any tile reports to
     * one select action.
     */
    private class ValueArrayAdapter extends RecyclerView.Adapter<ValueArrayHolder>
    {
        private final List<Value> values;
        private Context context;
        private int itemResource;
        private Listener listener;

        public ValueArrayAdapter(Context context, List<Value> values, Listener listener)
        {
            this.values = values;
            this.context = context;
            this.itemResource = R.layout.wizard_flow_list_item;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ValueArrayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemResource, parent, false);
            return new ValueArrayHolder(context, view, listener);
        }

        @Override
        public void onBindViewHolder(@NonNull ValueArrayHolder holder, int position)
        {
            final Value value = values.get(position);
            holder.bind(value);
        }

        @Override
        public int getItemCount()
        {
            return values.size();
        }
    }

    /**
     * Callback for a tapped tile, given the Value bound to it and the item view that was clicked.
     */
    public interface Listener
    {
        void onItemClick(Value value, View view);
    }

    private class ValueArrayHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        /**
         * Keys looked up in a Value's extra map; when both are present, the image URL branch is
         * taken and the data branch is ignored.
         */
        private static final String EXTRA_IMAGE_DATA = "imageData";
        private static final String EXTRA_IMAGE_URL = "imageUrl";

        private TextView name;
        private ImageView valueIconView;
        /**
         * The item bound last, handed to the listener on click; holders are reused, so it changes
         * with every bind.
         */
        private Value value;
        private Listener listener;

        public ValueArrayHolder(Context context, @NonNull View itemView, Listener listener) {
            super(itemView);
            this.name = itemView.findViewById(R.id.wfliValueName);
            this.valueIconView = itemView.findViewById(R.id.wfliValueIcon);
            this.listener = listener;
            // The whole item view is clickable, not only the icon or text.
            itemView.setOnClickListener(this);
        }

        public void bind(final Value p_value) {
            this.value = p_value;
            if (p_value != null) {
                name.setText(p_value.getDescription() != null ? p_value.getDescription().toString() : "");
                name.setVisibility(View.VISIBLE);
                // Holders are recycled, so any pending load into this view is cancelled and the
                // icon is cleared and hidden before the new item decides whether to show one;
                // otherwise a late load for a previous item could appear here.
                Picasso.with(getContext()).cancelRequest(valueIconView);
                valueIconView.setImageDrawable(null);
                valueIconView.setVisibility(View.GONE);
                if (p_value.getExtra() != null) {
                    if (p_value.getExtra().containsKey(EXTRA_IMAGE_URL)) {
                        try {
                            // The "imageUrl" entry is itself a JSON object holding the URL under
                            // the same key, as in {imageUrl: {imageUrl: url}}; any other shape
                            // throws here and falls into the catch.
                            String iconUrl = (String) ((JreJsonObject)p_value.getExtra().get(EXTRA_IMAGE_URL)).get("imageUrl");
                            valueIconView.setVisibility(View.VISIBLE);
                            // Resized to the default icon size and center-cropped so that all
                            // tiles match, with the info icon shown while loading.
                            Picasso.with(getContext())
                                    .load(iconUrl)
                                    .placeholder(R.drawable.info)
                                    .resize(getImageDefualtWidth(), getImageDefaultHeight())
                                    .centerCrop()
                                    .into(valueIconView);
                        } catch (Exception e) {
                            // Fallback for any failure while reading the URL: the bundled info
                            // icon is shown at the default minimum size.
                            Bitmap icon = BitmapFactory.decodeResource(getWizardHandler().getContext().getResources(), R.drawable.info);
                            valueIconView.setImageBitmap(icon);
                            valueIconView.setVisibility(View.VISIBLE);
                            valueIconView.setMinimumHeight(getImageDefaultHeight());
                            valueIconView.setMinimumWidth(getImageDefualtWidth());
                        }
                    } else if (p_value.getExtra().containsKey(EXTRA_IMAGE_DATA)) {
                        String base64EncodedImage = (String) p_value.getExtra().get(EXTRA_IMAGE_DATA);

                        // Missing data leaves the icon view hidden.
                        if (base64EncodedImage != null) {
                            // The Base64 text is decoded to bytes, then to a bitmap;
                            // decodeByteArray gives null for bytes that are not an image, which
                            // leaves the view visible but empty.
                            byte[] imageBytes = Base64.decode(base64EncodedImage, Base64.DEFAULT);
                            Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            valueIconView.setImageBitmap(image);
                            valueIconView.setVisibility(View.VISIBLE);
                            valueIconView.setMinimumHeight(getImageDefaultHeight());
                            valueIconView.setMinimumWidth(getImageDefualtWidth());
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View view)
        {
            // With no select action the listener is null, and taps are ignored.
            if (listener != null) {
                listener.onItemClick(this.value, view);
            }
        }
    }
}
