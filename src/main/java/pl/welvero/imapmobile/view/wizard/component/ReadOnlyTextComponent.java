/*
 * Shows a label and a disabled EditText holding the state value as text. The text field is removed
 * from the layout when the state has no value. getValue returns the field's text, so getMainView
 * must run first to create the field.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class ReadOnlyTextComponent extends WizardComponent<LinearLayout> {

    private LinearLayout layout;
    private EditText view;

    public ReadOnlyTextComponent(Component component, Context context, WizardHandler wizardHandler) {
        super(component, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView() {
        if(layout  == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.wizard_read_only_text_component, null,false);
            TextView textView = (TextView) layout.findViewById(R.id.wlcLabelView);
            view = (EditText) layout.findViewById(R.id.wlcValueView);
            ComponentState componentState = getDefinition().getComponentState();

            textView.setText(componentState.getAlias());
            view.setText(componentState.getValue() != null ?
                    componentState.getValue().toString() : null);
        	// GONE rather than INVISIBLE, so an empty value takes no space in the form.
        	view.setVisibility(componentState.getValue() == null ? View.GONE : View.VISIBLE);
            view.setEnabled(false);
        }
        return  layout;
    }

    @Override
    public Object getValue() {
        // When the value was null, setText(null) left the field empty, so this returns "" and not
        // null.
        return view.getText().toString();
    }
}
