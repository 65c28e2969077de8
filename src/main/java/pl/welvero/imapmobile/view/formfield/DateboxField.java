/*
 * Date-box field type in which getValue and initValueView return null and setValue does nothing,
 * so it supplies no view and no value.
 */
package pl.welvero.imapmobile.view.formfield;

import android.content.Context;
import android.view.View;

import pl.welvero.imapmobile.model.data.Field;
import pl.welvero.imapmobile.view.FieldView;

public class DateboxField extends FieldView {

    public DateboxField(Context context, Field field) {
        super(context, field);
    }

    public DateboxField(Context context) {
        super(context);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public View initValueView() {
        return null;
    }

    @Override
    public void setValue(Object value) {

    }
}
