/*
 * Shows a labelled text area holding the state value, with an input validator attached. The
 * one-line layout is chosen only when the value is empty and the component has no return targets;
 * otherwise the multi-line layout is used. A disabled component cannot be focused or edited, but
 * links in its text stay tappable. getValue returns the current text.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.EditTextInputValidator;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class TextAreaComponent extends WizardComponent<LinearLayout> {

    private LinearLayout layout;
    private EditText view;

    public TextAreaComponent(Component component, Context context, WizardHandler wizardHandler) {
        super(component, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView() {


        if(layout  == null) {
            ComponentState componentState = getDefinition().getComponentState();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // For example, an empty value with no return targets gets the one-line layout, an
            // empty value with returns gets the multi-line layout, and any non-empty value gets
            // the multi-line layout.
            if(componentState.getValue() == null
                    || componentState.getValue().toString().length() == 0) {
                if(getDefinition().getReturns() == null || getDefinition().getReturns().isEmpty()) {
                    layout = (LinearLayout) inflater.inflate(R.layout.wizard_textarea_one_line_component, null, false);
                }
                else {
                    layout = (LinearLayout) inflater.inflate(R.layout.wizard_textarea_component, null, false);
                }
            }
            else {
                layout = (LinearLayout) inflater.inflate(R.layout.wizard_textarea_component, null, false);
            }

            TextView textView = (TextView) layout.findViewById(R.id.label);
            textView.setText(componentState.getAlias());
            view = (EditText) layout.findViewById(R.id.wtacEditText);
            // The validator is attached before the initial text is set, so that text also passes
            // through it.
            view.addTextChangedListener(new EditTextInputValidator(getDefinition().getComponentState(), view));
            if(componentState.getValue() != null
                    && componentState.getValue().toString().length() > 0) {
                view.setText(componentState.getValue().toString());
            }
            // Instead of disabling the field, this removes focus and the cursor while keeping it
            // clickable, so LinkMovementMethod can still open links in read-only text.
            if(isDisabled()) {
                view.setCursorVisible(false);
                view.setClickable(true);
                view.setFocusableInTouchMode(false);
                view.setFocusable(false);
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        return layout;
    }

    @Override
    public Object getValue() {
        return view.getText().toString();
    }
}
