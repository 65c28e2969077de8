/*
 * Shows a single EditText with the alias as its hint, an input validator, and the state value as
 * its initial text. The field is disabled when the component is disabled. getValue returns the
 * current text, so getMainView must run first.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.EditTextInputValidator;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class TextComponent extends WizardComponent<LinearLayout>{

    private TextView label;
    private EditText view;
    private LinearLayout layout;

    public TextComponent(Component component, Context context, WizardHandler wizardHandler) {
        super(component, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView() {
        if(layout  == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.wizard_text_component, null,false);
            view = (EditText) layout.findViewById(R.id.wtcEditText);
            // Added before the initial setText, so the starting value is seen by the validator as
            // well.
            view.addTextChangedListener(new EditTextInputValidator(getDefinition().getComponentState(), view));
            final ComponentState componentState = getDefinition().getComponentState();
            view.setHint(componentState.getAlias());
            if(isDisabled()) {
                view.setEnabled(false);
            }

            // The type "phone", in any letter case, switches the keyboard to the phone class, which
            // offers "+" and separators.
            if(getDefinition().getType().equalsIgnoreCase("phone")) {
                view.setInputType(InputType.TYPE_CLASS_PHONE);
            }

            // A null value leaves the field empty, and the alias hint then shows.
            view.setText(componentState.getValue() != null ?
                    componentState.getValue().toString() : null);
        }
        return layout;
    }

    @Override
    public Object getValue() {
        return view.getText().toString();
    }
}
