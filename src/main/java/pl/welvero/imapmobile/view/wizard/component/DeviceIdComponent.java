/*
 * Shows the device identifier reported by the Application object in a wizard step, with the
 * component's alias as its label. getMainView inflates the layout once and caches it, filling the
 * text field from getValue. getValue asks the application on every call, so it does not depend on
 * the view existing.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;

/**
 * Component showing the mobile device id
 */
public class DeviceIdComponent extends WizardComponent<LinearLayout>
{
    private LinearLayout layout;
    
    public DeviceIdComponent(final Component definition, final Context context, WizardHandler wizardHandler)
    {
        super(definition, context, wizardHandler);
    }
    
    @Override
    public LinearLayout getMainView()
    {
        // The layout is built on the first call only; later calls return the same view, and the
        // field text is not refreshed from getValue again.
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                                              Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.wizard_deviceid_component, null, false);
            
            TextView textView = layout.findViewById(R.id.wdidcTextView);
            final EditText text = layout.findViewById(R.id.wdidEditText);
            
            textView.setText(getDefinition().getComponentState().getAlias());
            text.setText((String) getValue());
            
        }
        return layout;
    }
    
    @Override
    public Object getValue()
    {
        // The cast assumes that the handler's context belongs to the app's own Application
        // subclass.
        final Application application = (Application) getWizardHandler().getContext().getApplication();
        return application.getDeviceId_2();
    }
    
}
