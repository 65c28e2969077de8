/*
 * Builds the Android view for a form field or a query module by reading its configuration and
 * choosing one concrete view class. createFieldView reads the field's "autocomplete" and
 * "fieldType" params, and autocomplete takes precedence. createQueryModuleView chooses by the
 * module's runtime class and then by its type string.
 */
package pl.welvero.imapmobile.common;

import android.content.Context;

import pl.welvero.imapmobile.model.data.Field;
import pl.welvero.imapmobile.model.data.querymodules.QueryCheckbox;
import pl.welvero.imapmobile.model.data.querymodules.QueryList;
import pl.welvero.imapmobile.model.data.querymodules.QueryModule;
import pl.welvero.imapmobile.view.FieldView;
import pl.welvero.imapmobile.view.formfield.AutocompleteField;
import pl.welvero.imapmobile.view.formfield.DomainFromConfigField;
import pl.welvero.imapmobile.view.formfield.TextField;
import pl.welvero.imapmobile.view.querymodule.QueryCheckBoxView;
import pl.welvero.imapmobile.view.querymodule.QueryModuleView;
import pl.welvero.imapmobile.view.querymodule.QueryTextBoxViewRest;
import pl.welvero.imapmobile.view.querymodule.QueryTextBoxViewSolr;
import pl.welvero.imapmobile.view.querymodule.list.QueryListComboView;

public class FormViewFactory {

    /**
     * Returns null when the field is not autocomplete and has no fieldType param, or when its
     * fieldType is Datebox in any case. For example, "Textarea" and an unrecognised type such as
     * "Number" both end as TextField; only "domain_from_config" gets its own view.
     */
    public static FieldView createFieldView(final Context context, final Field field) {
        FieldView fieldView = null;
        String fieldType = field.getParams().getParamValue("fieldType");

        //fixme: co kiedy autocomplete jest true (nie ma fieldType)?? czy wtedy powinien byc lookup?
        if (isAutocomplete(field))
            fieldView = new AutocompleteField(context, field);
        else if (fieldType != null) {
            if (fieldType.equalsIgnoreCase("Textarea")) {
                fieldView = new TextField(context, field);
            } else if (!fieldType.equalsIgnoreCase("Datebox")) {
                // Datebox fields get no view
                if (fieldType.equalsIgnoreCase("domain_from_config"))
                    fieldView = new DomainFromConfigField(context, field);
                else fieldView = new TextField(context, field);
            }
        }
        return fieldView;
    }

    /**
     * A QueryList whose type is "suggest", in any case, gets a text-box view instead of a combo. A
     * QueryCheckbox gets a checkbox view. Any other module becomes a text box that is Solr-backed
     * only when its type is exactly "solr", which is case-sensitive, unlike the suggest check.
     */
    public static QueryModuleView createQueryModuleView(final Context context, final QueryModule queryModule, final String query) {
        QueryModuleView queryModuleView = null;

        if (queryModule instanceof QueryList) {
            if(queryModule.getType().equalsIgnoreCase("suggest"))
                if(queryModule.getType().contentEquals("solr"))
                    queryModuleView = new QueryTextBoxViewSolr(context, queryModule, query);
                else
                    queryModuleView = new QueryTextBoxViewRest(context, queryModule, query);
            else
                queryModuleView = new QueryListComboView(context, queryModule, query);
        } else if(queryModule instanceof QueryCheckbox){
            queryModuleView = new QueryCheckBoxView(context, queryModule, query);
        }
        else {
                if(queryModule.getType().contentEquals("solr")) queryModuleView = new QueryTextBoxViewSolr(context, queryModule, query);
                else queryModuleView = new QueryTextBoxViewRest(context, queryModule, query);
        }
        return queryModuleView;
    }

    /**
     * True only when the param reads "true" in any case; an absent param or other text, such as
     * "yes" or "1", gives false.
     */
    private static boolean isAutocomplete(final Field field) {
        String autocomplete = field.getParams().getParamValue("autocomplete");
        if (autocomplete != null)
            try {
                return Boolean.parseBoolean(autocomplete);
            } catch (Exception e) {
                return false;
            }
        else
            return false;
    }

}
