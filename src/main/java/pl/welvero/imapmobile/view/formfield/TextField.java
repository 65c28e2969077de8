/*
 * Free-text form field backed by an EditText whose hint shows the field label; its value is the
 * entered text as a String.
 */
package pl.welvero.imapmobile.view.formfield;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import pl.welvero.imapmobile.model.data.Field;
import pl.welvero.imapmobile.view.FieldView;

public class TextField extends FieldView {
    public TextField(Context context, Field field) {
        super(context, field);
    }

    public TextField(Context context) {
        super(context);
    }

    @Override
    public Object getValue() {
        return ((EditText)getValueView()).getText().toString();
    }

    @Override
    public View initValueView() {
        EditText et =  new EditText(getContext());
        et.setHint(getLabel());
        et.setMinLines(1);
        return et;
    }

    /**
     * Calls toString on the argument, so the value must not be null; a null throws
     * NullPointerException.
     */
    @Override
    public void setValue(Object value) {
        ((EditText)getValueView()).setText(value.toString());
    }
}
