/*
 * Shows a label and a button that opens a MultiSelectDialog, passing a copy of the selectable
 * elements, the alias as title, and this component as listener through a Bundle. The element list
 * is built from the state values the first time the dialog opens, and it then holds the selection
 * state. onClose replaces it with the list the dialog returns and writes the chosen values onto
 * the button. getValue turns the selection into a comma list or, for style "bitmask", an integer
 * sum.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.dialog.MultiSelectDialog;
import pl.welvero.imapmobile.model.MultiSelectElement;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;
import pl.welvero.wizard.model.event.showComponent.Value;

public class MultiSelectComponent extends WizardComponent<LinearLayout> implements MultiSelectDialog.MultiSelectListener {


    private LinearLayout layout;
    private List<MultiSelectElement> elements;
    private Button valuesButton;

    public MultiSelectComponent(Component component, Context context, WizardHandler wizardHandler) {
        super(component, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView() {

        if(layout == null) {


            layout = (LinearLayout) getInflater().inflate(R.layout.wizard_select_multi_component, null, false);
            TextView textView = (TextView) layout.findViewById(R.id.selectMultiLabel);
            valuesButton = (Button) layout.findViewById(R.id.selectMultiValues);

            final ComponentState componentState = getDefinition().getComponentState();
            textView.setText(componentState.getAlias());
            // With no return targets, the row and its button are disabled.
            if(getDefinition().getReturns() == null || getDefinition().getReturns().isEmpty()) {
                layout.setEnabled(false);
                valuesButton.setEnabled(false);
            }

            valuesButton.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("elements", getMultiSelectElements(componentState.getValues()));
                bundle.putString("title", componentState.getAlias());
                bundle.putSerializable("listener", MultiSelectComponent.this);

                MultiSelectDialog multiSelectDialog = new MultiSelectDialog();
                multiSelectDialog.setArguments(bundle);

                multiSelectDialog.show(getWizardHandler().getWizardActivity().getActivity().getFragmentManager(), componentState.getAlias());
            });
        }


        return layout;
    }

    /**
     * Elements are built only once, and later calls return a new list holding the same element
     * objects. Every value needs a non-null description, or this throws NullPointerException.
     */
    private ArrayList<MultiSelectElement> getMultiSelectElements(List<Value> values) {
        if(elements == null) {
            elements = new ArrayList<>();
            for (Value value : values) {
                elements.add(new MultiSelectElement(value.getValue(), value.getDescription().toString()));
            }
        }

        return new ArrayList<>(elements);
    }

    @Override
    public Object getValue() {
        String style = this.getDefinition().getComponentState().getStyle();
        // Until the dialog has been opened, elements is null, so the list path runs and yields
        // null.
        if(elements == null || style == null || !style.contentEquals("bitmask")) {
            return getListOfValues();
        }
        else {
            return getBitmaskValue();
        }
    }

    private Object getBitmaskValue() {
        int bitmask = 0;

        for(MultiSelectElement element : elements) {
            if(element.isSelected()) {
                // Values are added as decimal integers. For example, selecting "1" and "4" gives
                // 5. A value that is not numeric throws NumberFormatException.
                bitmask += Integer.valueOf(element.getValue().toString());
            }
        }
        // An empty selection sums to 0 and is reported as null rather than 0.
        return bitmask > 0 ? bitmask : null;
    }

    private Object getListOfValues() {
        StringBuilder stringBuffer = new StringBuilder();
        if(elements != null) {
            for (MultiSelectElement element : elements) {
                if (element.isSelected()) {
                    // Each selected value is followed by a comma, so "a" and "b" become "a,b,"
                    // with a trailing comma.
                    stringBuffer.append(element.getValue().toString()).append(",");
                }
            }
        }
        return stringBuffer.length() == 0 ? null : stringBuffer.toString();
    }

    @Override
    public void onClose(List<MultiSelectElement> elements) {
        // The dialog's list becomes the source for every later getValue call.
        this.elements = elements;

        Object values = getListOfValues();
        // When nothing is selected, the button keeps its previous text.
        if(values != null) {
         valuesButton.setText(values.toString());
        }
    }
}
