/*
 * Form field that offers the field's configured domain parameters in a Spinner and reports the id
 * of the chosen Parameter as its value.
 */
package pl.welvero.imapmobile.view.formfield;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import pl.welvero.imapmobile.model.data.Field;
import pl.welvero.imapmobile.model.data.Parameter;
import pl.welvero.imapmobile.view.FieldView;

public class DomainFromConfigField extends FieldView {


    public DomainFromConfigField(Context context, Field field) {
        super(context, field);

    }

    public DomainFromConfigField(Context context) {
        super(context);

    }


    @Override
    public Object getValue() {
        return getSelectedDomainFromConfigValue();
    }

    @Override
    public View initValueView() {
        Spinner spDomain = new Spinner(getContext());
        // Spinner labels come from each Parameter's toString through the simple spinner item
        // layout.
        ArrayAdapter<Parameter> spDomainAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, getField().getDomainParams().getParamsAsList());
        spDomain.setAdapter(spDomainAdapter);
        return spDomain;
    }

    private Object getSelectedDomainFromConfigValue(){
        // An empty domain list gives a null selection, which fails on getId.
        return ((Parameter)((Spinner)getValueView()).getSelectedItem()).getId();
    }

    @Override
    public void setValue(Object value) {
        if(value == null){
            return;
        }
        Spinner domain = (Spinner)getValueView();
        // Compares the value with each item's text, ignoring case. The loop does not stop at a
        // match, so the last match is selected; with no match, the selection stays as it was.
        for (int i = 0; i < domain.getCount(); i++) {
            if (domain.getItemAtPosition(i).toString().equalsIgnoreCase(value.toString())) {
                domain.setSelection(i);
            }
        }
    }
}
