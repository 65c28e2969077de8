/*
 * Has no form view of its own. When updateWizard runs, it registers itself with the wizard
 * handler. Its value is whatever search query the handler currently holds, so the search input
 * lives outside this component and is read only when getValue is called.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SearchView;

import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;

public class SearchComponent extends WizardComponent<SearchView> {
    private SearchView searchView;
    private EditText editText;
    private ImageButton submitButton;

    public SearchComponent(Component component, Context context, WizardHandler wizardHandler) {
        super(component, context, wizardHandler);
    }


    @Override
    public void updateWizard() {
        getWizardHandler().setSearchComponent(this);
    }

    @Override
    public Object getValue() {
        return getWizardHandler().getSearchQuery();
    }

    @Override
    public SearchView getMainView() {
        return null;
    }

    @Override
    public boolean hasFormView() {
        return false;
    }
}
