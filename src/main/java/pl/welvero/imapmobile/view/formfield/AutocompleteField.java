/*
 * Form field whose value is generated rather than entered. The autoc_type parameter selects the
 * current username, the current date or the autoc_constans parameter, and any input passed to
 * setValue is ignored.
 */
package pl.welvero.imapmobile.view.formfield;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import pl.welvero.imapmobile.common.config.UserSettings;
import pl.welvero.imapmobile.model.data.Field;
import pl.welvero.imapmobile.view.FieldView;

public class AutocompleteField extends FieldView {
    public AutocompleteField(Context context, Field field) {
        super(context, field);
    }

    public AutocompleteField(Context context) {
        super(context);
    }

    @Override
    public Object getValue() {
        // The autoc_type parameter must be present, because equalsIgnoreCase is called on it.
        // Types are matched without regard to case, and any other type gives null.
        String type = getField().getParams().getParamValue("autoc_type");
        Object value = null;
        if(type.equalsIgnoreCase("user")){
            value = UserSettings.getInstance().getUsername();
        }else if(type.equalsIgnoreCase("create_date")){
            // A new Date is made on every getValue call, so the value is the time of reading, not
            // of form creation.
            value = getCurrentDate();

        }else if(type.equalsIgnoreCase("constans")){
            value = getConstantValue();

        }
        return value;
    }

    @Override
    public View initValueView() {
        return new TextView(getContext());
    }

    @Override
    public void setValue(Object value) {//NOP - this is autocomplete - only fill from defaults

    }

    private Date getCurrentDate(){
        return new Date();
    }

    private String getConstantValue(){
        return getField().getParams().getParamValue("autoc_constans");
    }
}
