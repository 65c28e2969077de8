/*
 * Builds a scrolling list from the component state's values, where each row shows a description
 * and, when its extras carry them, a second description and a Base64-encoded image. When the state
 * carries a "select" action, tapping a row checks it and sends that action's id, with this
 * component's id, to the wizard handler. getValue reads the checked row back and unwraps the
 * Value. The layout params give the list zero height and a 0.9 weight, so it takes its share of
 * the leftover height in a vertical LinearLayout.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentAction;
import pl.welvero.wizard.model.event.showComponent.ComponentState;
import pl.welvero.wizard.model.event.showComponent.Value;

public class ListComponent extends WizardComponent<ListView> {

    private LinearLayoutCompat linearLayoutCompat;
    private ListView listView;

    public ListComponent(Component component, Context context, WizardHandler wizardHandler) {
        super(component, context, wizardHandler);
    }

    @Override
    public ListView getMainView() {

        if(linearLayoutCompat == null) {

            final ComponentState componentState = getDefinition().getComponentState();
            // Inflated with no parent and not attached; the caller adds the returned list to its
            // own container.
            listView = (ListView) getInflater().inflate(R.layout.wizard_list_component, null,false);
            // With no values, neither an adapter nor a click listener is set, so the list stays
            // empty and inert.
            if(componentState.getValues() != null) {
                listView.setAdapter(new ValueArrayAdapter(getContext(), componentState.getValues()));

                // setOnItemClickListener replaces any earlier listener, so if several "select"
                // actions exist, only the last one's id is sent on a tap.
                for (final ComponentAction action : componentState.getActions()) {
                    if ("select".equals(action.getType())) {
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The row is checked before the action goes out, so
                                // getCheckedItemPosition already returns the tapped row while the
                                // action is being handled.
                                listView.setItemChecked(position, true);

                                getWizardHandler()
                                        .sendAction(action.getActionId(), getDefinition().getComponentId());
                            }
                        });
                    }
                }
            }
        }

        return listView;

    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams() {
        // Width fills the parent and height 0 with weight 0.9; for example, beside a sibling of
        // weight 0.1, the list gets 90% of the spare vertical space.
        return new LinearLayout.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                0, 0.9f);
    }

    @Override
    public Object getValue() {
        int position = listView.getCheckedItemPosition();
        // getCheckedItemPosition returns -1 when no row is checked, which maps to a null value.
        if(position > -1) {
            Object item = listView.getItemAtPosition(position);
            // Adapter items are Value objects, so the inner value is returned; any other item is
            // passed through as it is.
            return item instanceof Value ? ((Value) item).getValue() : item;
        }
        else {
            return null;
        }
    }


    /**
     * Renders each Value into a row layout of its own; the -1 resource given to the super
     * constructor is never used, because getView inflates the row itself.
     */
    private class ValueArrayAdapter extends ArrayAdapter<Value> {

        private static final String EXTRA_IMAGE_DATA = "imageData";
        public static final String EXTRA_DESCRIPTION = "extraDescription";
        private final List<Value> values;

        public ValueArrayAdapter(Context context, List<Value> values) {
            super(context, -1, values);
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.wizard_list_item, parent, false);

            Value value = values.get(position);

            if(value != null) {
                TextView textView = (TextView) view.findViewById(R.id.wliValueName);
                // A null description shows as empty text rather than the string "null".
                String description = value.getDescription() != null ? value.getDescription().toString() : "";
                textView.setText(Utils.getInstance().addNewLines(description));

                Map<String, Object> extras = value.getExtra();
                if(extras != null) {

                    // The second description is set only when the key is present with a non-null
                    // value; otherwise that TextView keeps its layout text.
                    if(extras.containsKey(EXTRA_DESCRIPTION)) {
                        Object desc = extras.get(EXTRA_DESCRIPTION);
                        if(desc != null) {
                            String valueDescription = Utils.getInstance().addNewLines(desc.toString());
                            TextView valueDescriptionTextView = (TextView) view.findViewById(R.id.wliValueDescription);
                            valueDescriptionTextView.setText(valueDescription);
                        }
                    }

                    if(extras.containsKey(EXTRA_IMAGE_DATA)) {
                        // The image extra must be a String; any other type throws
                        // ClassCastException at this cast.
                        String base64EncodedImage = (String) extras.get(EXTRA_IMAGE_DATA);
                        if(base64EncodedImage != null) {
                            // Base64.decode throws IllegalArgumentException on malformed input,
                            // and decodeByteArray returns null when the bytes are not a decodable
                            // image.
                            byte[] imageBytes = Base64.decode(base64EncodedImage, Base64.DEFAULT);
                            Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                            ImageView imageView = (ImageView) view.findViewById(R.id.wliValueIcon);
                            imageView.setImageBitmap(image);
                            // The icon is made visible here only for rows that carry image data,
                            // and it is given the default minimum size.
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setMinimumHeight(getImageDefaultHeight());
                            imageView.setMinimumWidth(getImageDefualtWidth());
                        }
                    }
                }
            }

            return view;
        }
    }
}
