/*
 * Base class for wizard form components. Each instance takes a sequential id from the handler,
 * renders through getView, and adds its value to the form result map under the definition's
 * returns key. Subclasses must provide getMainView and may override getValue, getDisabledView and
 * the layout defaults.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;

public abstract class WizardComponent<T extends View> {
    private final int id;
    private final Context context;
    private Component definition;
    private final WizardHandler wizardHandler;

    public WizardComponent(Component definition, Context context, WizardHandler wizardHandler) {
        this.definition = definition;
        this.context = context;
        this.wizardHandler = wizardHandler;
        // Each construction uses up the handler's next id, so creating a component that is never
        // shown still advances the sequence.
        id = wizardHandler.getNextComponentId();
    }

    abstract T getMainView();

    public int getId() {
        return id;
    }

    public Component getDefinition() {
        return definition;
    }

    public T getView() {
        if (isDisabled()) {
            return getDisabledView();
        }
        return getMainView();
    }

    T getDisabledView() {
        return getMainView();
    }

    public Context getContext() {
        return context;
    }

    public WizardHandler getWizardHandler() {
        return wizardHandler;
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The map is written only when the returns key is non-null and getValue gives a non-null
     * value, so with the base getValue of null nothing is added.
     */
    public void populateFormDate(Map<String, Object> result) {
        if(definition.getReturns() != null) {
            Object value = getValue();
            if(value != null){
                result.put(definition.getReturns(), value);
            }
        }

    }

    /**
     * A component with a null or empty returns key counts as disabled, and the default disabled
     * view is just the main view.
     */
    boolean isDisabled() {
        return getDefinition().getReturns()==null || getDefinition().getReturns().isEmpty();
    }

    public void updateWizard() {

    }

    public int getImageDefaultHeight() {
        return 60;
    }

    public int getImageDefualtWidth() {
        return 60;
    }

    public LinearLayout.LayoutParams getLayoutParams() {
        return null;
    }

    public Object getValue() {
        return null;
    }

    public boolean hasFormView() {
        return true;
    }
}
