/*
 * Keeps the number typed into an EditText at or below the component state's max, replacing the
 * text with the max when it is exceeded.
 */
package pl.welvero.imapmobile.view.wizard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class EditTextNumberInputValidator implements TextWatcher {
    private final ComponentState componentState;
    private final EditText component;

    public EditTextNumberInputValidator(ComponentState componentState, EditText component) {
        this.componentState = componentState;
        this.component = component;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Przecinek traktowany jak kropka dziesietna
        if (componentState.getMax() != null) {
            // Text that is not a number, such as an empty field or a lone minus sign, is left as
            // typed.
            try {
                // A comma is read as a decimal point, so "12,5" parses as 12.5 and, with max 10,
                // the text is replaced by the max's string form.
                Double value = Double.valueOf(s.toString().replace(',', '.'));
                if (value > componentState.getMax()) {
                    component.setText(componentState.getMax().toString());
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
