/*
 * Shows a label and an EditText filled with the logged-in user from the app's Application object.
 * getValue reads that user again on every call, so it never returns text typed into the field. The
 * layout is built once and then reused.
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

public class UserLoginComponent extends WizardComponent<LinearLayout> {

    private LinearLayout layout;

    public UserLoginComponent(Component component, Context context, WizardHandler wizardHandler) {
        super(component, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView() {
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.wizard_user_login_component, null, false);

            TextView textView = layout.findViewById(R.id.wulcTextView);
            EditText view = layout.findViewById(R.id.wulcEditText);

            textView.setText(getDefinition().getComponentState().getAlias());
            // The logged user is expected to be a String; any other type throws ClassCastException
            // here.
            view.setText((String) getValue());
        }
        return layout;
    }

    @Override
    public Object getValue() {
        // The handler's context is asked for its Application, which is cast to this app's
        // Application class to read the logged user.
        return ((Application) getWizardHandler().getContext().getApplication()).getLoggedUser();
    }
}
