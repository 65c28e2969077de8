/*
 * Builds the wizard component for a server-described component by matching its type string, then
 * calls updateWizard on it before handing it back. Matching is exact and case-sensitive, and any
 * type not listed falls back to a plain text component. Every component gets the same activity and
 * wizard handler held by the factory, and the simple form also receives the factory itself.
 */
package pl.welvero.imapmobile.view.wizard;

import android.app.Activity;

import pl.welvero.imapmobile.view.wizard.component.ActionButtonComponent;
import pl.welvero.imapmobile.view.wizard.component.AutoButtonComponent;
import pl.welvero.imapmobile.view.wizard.component.BooleanComponent;
import pl.welvero.imapmobile.view.wizard.component.ButtonComponent;
import pl.welvero.imapmobile.view.wizard.component.DateComponent;
import pl.welvero.imapmobile.view.wizard.component.DescriptionComponent;
import pl.welvero.imapmobile.view.wizard.component.DeviceIdComponent;
import pl.welvero.imapmobile.view.wizard.component.FlowListComponent;
import pl.welvero.imapmobile.view.wizard.component.GeometryJSONTypeComponent;
import pl.welvero.imapmobile.view.wizard.component.GeometryJsonComponent;
import pl.welvero.imapmobile.view.wizard.component.ImageBlobIdComponent;
import pl.welvero.imapmobile.view.wizard.component.ImageUrlComponent;
import pl.welvero.imapmobile.view.wizard.component.ListComponent;
import pl.welvero.imapmobile.view.wizard.component.MultiSelectComponent;
import pl.welvero.imapmobile.view.wizard.component.ReadOnlyTextComponent;
import pl.welvero.imapmobile.view.wizard.component.SearchComponent;
import pl.welvero.imapmobile.view.wizard.component.SelectOneComponent;
import pl.welvero.imapmobile.view.wizard.component.SimpleFormComponent;
import pl.welvero.imapmobile.view.wizard.component.TextAreaComponent;
import pl.welvero.imapmobile.view.wizard.component.TextComponent;
import pl.welvero.imapmobile.view.wizard.component.TitleComponent;
import pl.welvero.imapmobile.view.wizard.component.UserLoginComponent;
import pl.welvero.imapmobile.view.wizard.component.ViewJsonComponent;
import pl.welvero.imapmobile.view.wizard.component.WizardComponent;
import pl.welvero.wizard.model.event.showComponent.Component;

public class WizardComponentFactory {

    /**
     * Shared by every component this factory builds; the factory holds no other state.
     */
    private final Activity activity;
    private final WizardHandler wizardHandler;

    public WizardComponentFactory(Activity activity, WizardHandler wizardHandler) {
        this.activity = activity;
        this.wizardHandler = wizardHandler;
    }

    /**
     * Example: type "multiselect" yields a MultiSelectComponent, while "multiSelect" matches no
     * branch and yields a TextComponent.
     */
    public WizardComponent create(Component component) {
        WizardComponent wizardComponent;
        String componentType = component.getType();
        if ("simpleForm".equals(componentType)) {
            // The form is the one component handed this factory.
            wizardComponent = new SimpleFormComponent(component, activity, wizardHandler, this);
        } else if ("text".equals(componentType)) {
            wizardComponent = new TextComponent(component, activity, wizardHandler);
        } else if ("textArea".equals(componentType)) {
            wizardComponent = new TextAreaComponent(component, activity, wizardHandler);
        } else if ("boolean".equals(componentType)) {
            wizardComponent = new BooleanComponent(component, activity, wizardHandler);
        } else if ("readOnlyText".equals(componentType)) {
            wizardComponent = new ReadOnlyTextComponent(component, activity, wizardHandler);
        } else if ("description".equals(componentType)) {
            wizardComponent = new DescriptionComponent(component, activity, wizardHandler);
        } else if ("list".equals(componentType)) {
            wizardComponent = new ListComponent(component, activity, wizardHandler);
        } else if("flowList".equals(componentType)) {
            wizardComponent = new FlowListComponent(component, activity, wizardHandler);
        } else if ("title".equals(componentType)) {
            wizardComponent = new TitleComponent(component, activity, wizardHandler);
        } else if ("search".equals(componentType)) {
            wizardComponent = new SearchComponent(component, activity, wizardHandler);
        } else if ("selectOne".equals(componentType)) {
            wizardComponent = new SelectOneComponent(component, activity, wizardHandler);
        } else if ("multiselect".equals(componentType)) {
            wizardComponent = new MultiSelectComponent(component, activity, wizardHandler);
        } else if ("button".equals(componentType)) {
            wizardComponent = new ButtonComponent(component, activity, wizardHandler);
        } else if ("actionButton".equals(componentType)) {
            wizardComponent = new ActionButtonComponent(component, activity, wizardHandler);
        } else if ("autoButton".equals(componentType)) {
            wizardComponent = new AutoButtonComponent(component, activity, wizardHandler);
        } else if ("geometryJson".equals(componentType)) {
            wizardComponent = new GeometryJsonComponent(component, activity, wizardHandler);
        } else if ("geometryJsonType".contentEquals(componentType)) {
            wizardComponent = new GeometryJSONTypeComponent(component, activity, wizardHandler);
        } else if ("deviceId".equals(componentType)) {
            wizardComponent = new DeviceIdComponent(component, activity, wizardHandler);
        } else if ("userLogin".equals(componentType)) {
            wizardComponent = new UserLoginComponent(component, activity, wizardHandler);
        } else if ("imageBlobId".equals(componentType)) {
            wizardComponent = new ImageBlobIdComponent(component, activity, wizardHandler);
        } else if ("imageUrl".equals(componentType)) {
            wizardComponent = new ImageUrlComponent(component, activity, wizardHandler);
        } else if ("date".equals(componentType)) {
            wizardComponent = new DateComponent(component, activity, wizardHandler);
        } else if ("viewJson".equals(componentType)) {
            wizardComponent = new ViewJsonComponent(component, activity, wizardHandler);
        } else {
            wizardComponent = new TextComponent(component, activity, wizardHandler);
        }
        // Runs after every branch, including the fallback, so each returned component has already
        // had updateWizard called.
        wizardComponent.updateWizard();
        return wizardComponent;
    }

}
