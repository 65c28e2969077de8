/*
 * Caps the length of an EditText's text at the component state's max, cutting off anything typed
 * or pasted beyond it; with no max the text is left alone.
 */
package pl.welvero.imapmobile.view.wizard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class EditTextInputValidator implements TextWatcher {
    private final ComponentState componentState;
    private final EditText component;

    public EditTextInputValidator(ComponentState componentState, EditText component) {
        this.componentState = componentState;
        this.component = component;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: with max 5, "abcdefgh" becomes "abcde"; setText runs this watcher again, but
        // the length then equals max, so it stops.
        if (componentState.getMax() != null && s.length() > componentState.getMax().intValue()) {
            component.setText(s.subSequence(0, componentState.getMax().intValue()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
