/*
 * Shows a label and a Spinner filled from the state values, each item displayed by its description
 * or, failing that, by its raw value. The entry whose value equals the state value is preselected.
 * The spinner is disabled when the component has no return targets. getValue unwraps the selected
 * Value's inner value.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;
import pl.welvero.wizard.model.event.showComponent.Value;

public class SelectOneComponent extends WizardComponent<LinearLayout> {

    private LinearLayout layout;
    private Spinner view;


    public SelectOneComponent(Component component, Context context, WizardHandler wizardHandler) {
        super(component, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView() {
        if (layout == null) {

            layout = (LinearLayout) getInflater().inflate(R.layout.wizard_select_one_component, null, false);
            TextView textView = (TextView) layout.findViewById(R.id.wsocTextView);
            view = (Spinner) layout.findViewById(R.id.wsocSpinner);
            ComponentState componentState = getDefinition().getComponentState();
            textView.setText(componentState.getAlias());

            List<Value> values = componentState.getValues();

            // A null list is replaced by an empty one, so the adapter always has a list to back
            // it.
            if(values == null) {
                values = new ArrayList<>();
            }
            ValueSpinnerArrayAdapter adapter = new ValueSpinnerArrayAdapter(getContext(), values);
            view.setAdapter(adapter);

            if (componentState.getValue() != null) {
                for (int i = 0; i < values.size(); ++i) {
                    // The first entry equal to the state value wins, because of the break. If none
                    // matches, the spinner keeps its default selection.
                    if (componentState.getValue().equals(values.get(i).getValue())) {
                        view.setSelection(i, true);
                        break;
                    }
                }
            }
            if(getDefinition().getReturns() == null || getDefinition().getReturns().isEmpty()) {
                view.setEnabled(false);
            }
        }

        return layout;
    }

    @Override
    public Object getValue() {
        // With an empty adapter, getSelectedItem is null, and so the result is null.
        Object selectedItem = view.getSelectedItem();
        if(selectedItem instanceof Value) {
            return ((Value)selectedItem).getValue();
        }
        else {
            return null;
        }
    }

    /**
     * Item views come from ArrayAdapter's own inflation of wizard_select_one_item, which must have
     * a TextView root; ArrayAdapter enforces this, and the casts in getView and getDropDownView
     * rely on it. Only the text is replaced.
     */
    private class ValueSpinnerArrayAdapter extends ArrayAdapter<Value> {

        public static final String EXTRA_DESCRIPTION = "extraDescription";
        private final List<Value> values;

        public ValueSpinnerArrayAdapter(Context context, List<Value> values) {
            super(context, R.layout.wizard_select_one_item, values);
            this.values = values;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // No drop-down resource is set, so drop-down rows use the same item layout and text
            // logic as the closed spinner.
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            updateTextView(view, position);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            updateTextView(view, position);
            return view;
        }

        private void updateTextView(TextView textView, int position) {
            Value value = values.get(position);

            if (value != null) {
                Object description = value.getDescription();
                if(description != null) {
                    textView.setText(description.toString());
                }
                else {
                    // With no description, the raw value is shown; a null value becomes the text
                    // "null" through string concatenation.
                    textView.setText("" + value.getValue());
                }
            }
        }
    }
}
