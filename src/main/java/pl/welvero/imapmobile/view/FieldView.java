/*
 * Base for form fields shown in a RelativeLayout. The two-argument constructor stores the Field,
 * asks the subclass for its value widget through initValueView, sizes it full width and hides it
 * when the field's "visible" parameter is false. Label, visibility and the required flag come from
 * the Field's params, and validate combines them with getValue to demand a value only from visible
 * required fields.
 */
package pl.welvero.imapmobile.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import pl.welvero.imapmobile.model.data.Field;

@SuppressWarnings("unused")
public abstract class FieldView extends RelativeLayout implements IFormField {

    private Field field;
    private View valueView;

    /**
     * Leaves field and value view unset; setField must be called before getLabel is used.
     */
    public FieldView(Context context) {
        super(context);
    }

    public FieldView(Context context, Field field) {
        super(context);
        setField(field);
        initView();
    }

    private void initView() {
        View valView = initValueView();

        if (valView != null) {
            setValueView(valView);
            valView.setVisibility(isVisible() ? VISIBLE : GONE);
            valView.setLayoutParams(createLayoutParams());
            addView(valView);
        }
    }

    private RelativeLayout.LayoutParams createLayoutParams() {
        return new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public String getLabel() {
        return getField().getParams().getParamValue("label");
    }

    /**
     * Visible by default when the param is absent; parseBoolean gives true only for "true" in any
     * case, so "yes" hides the field, while an exception keeps it visible.
     */
    private boolean isVisible() {
        boolean visible = true;
        try {
            if (getField().getParams().containsParam("visible")) {
                visible = Boolean.parseBoolean(getField().getParams().getParamValue("visible"));
            }
        } catch (Exception ex) {
            Log.w(FieldView.class.getName(),
                    "Wrong value for visible field", ex);
        }
        return visible;
    }

    @Override
    public boolean validate() {
        Object value = getValue();
        boolean valid = true;
        // With no value view the field always validates, and the short-circuit means isVisible and
        // isRequired are never read.
        if (valueView != null && isVisible() && isRequired()) {
            // Only emptiness is tested, so a value of "  " passes while null or "" fails.
            valid = value != null && !value.toString().isEmpty();
        }
        return valid;
    }

    /**
     * Any text other than "true" in any case, or an exception, makes the field optional.
     */
    private boolean isRequired() {
        try {
            return Boolean.parseBoolean(getField().getParams().getParamValue("required"));
        } catch (Exception ex) {
            Log.w(FieldView.class.getName(),
                    "Wrong value for required field", ex);
        }
        return false;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public View getValueView() {
        return valueView;
    }

    public void setValueView(View valueView) {
        this.valueView = valueView;
    }

    @Override
    public void setFieldEnabled(boolean enabled) {
        if(this.valueView != null) {
            this.valueView.setEnabled(enabled);
        }
    }
}
