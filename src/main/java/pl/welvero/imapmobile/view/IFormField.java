/*
 * Contract used by FieldView and form code: label, validation, value access, value widget creation
 * and enabling.
 */
package pl.welvero.imapmobile.view;

import android.view.View;

public interface IFormField {

    String getLabel();

    boolean validate();

    Object getValue();

    View initValueView();

    void setValue(Object value);

    void setFieldEnabled(boolean enabled);
}
