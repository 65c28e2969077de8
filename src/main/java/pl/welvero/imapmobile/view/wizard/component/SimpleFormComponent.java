/*
 * Builds a form screen from the nested component definitions. Each definition is turned into a
 * WizardComponent by the factory, and any form view it has is stacked into the contents area. The
 * contents sit inside a NestedScrollView unless a child type names a list. Bottom actions from the
 * wizard handler are placed in a separate actions bar. Every created child is kept, so
 * populateFormDate can pass the form data map to each in creation order.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardComponentFactory;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class SimpleFormComponent extends WizardComponent<ViewGroup> {

    /**
     * Creates the child components; its create may return null for a definition, in which case
     * that definition is skipped.
     */
    private final WizardComponentFactory componentFactory;
    private RelativeLayout view;
    /**
     * Holds every created child, including those that have no form view.
     */
    private List<WizardComponent> innerComponents;

    public SimpleFormComponent(Component component, Context context, WizardHandler wizardHandler, WizardComponentFactory componentFactory) {
        super(component, context, wizardHandler);
        this.componentFactory = componentFactory;
        innerComponents = new ArrayList<>();
    }

    @Override
    public ViewGroup getMainView() {
        if(view == null) {
            ComponentState componentState = getDefinition().getComponentState();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = (RelativeLayout) inflater.inflate(R.layout.wizard_simple_form, null,false);
            ViewGroup formContentsViewGroup = (ViewGroup)
                    view.findViewById(R.id.wsfContents);
            LinearLayout actionsViewGroup = (LinearLayout) view.findViewById(R.id.wsfActions);


            // A list component scrolls by itself, so the form only gets a scroll view without one
            boolean isScrollViewNeeded = true;
            for (Component component : componentState.getComponents()) {
                String type = component.getType();
                // The match is a case-insensitive substring, so types such as "List" and
                // "checklist" both turn the scroll view off.
                if (type != null && type.toLowerCase().contains("list")) {
                    isScrollViewNeeded = false;
                    break;
                }
            }

            if (isScrollViewNeeded) {
                NestedScrollView scrollView =
                        (NestedScrollView) inflater.inflate(R.layout.wizard_simple_form_scroll_contents, view, false);
                formContentsViewGroup =
                        (LinearLayout) scrollView.findViewById(R.id.wsfscContents);
                ((ViewGroup) view.findViewById(R.id.wsfContents)).addView(scrollView);
            }


            LinearLayout.LayoutParams params;
            for(Component component : componentState.getComponents()) {
                // Children that the factory cannot build are left out of both the layout and
                // innerComponents.
                WizardComponent wizardComponent = componentFactory.create(component);
                if(wizardComponent != null) {
                    if(wizardComponent.hasFormView()) {
                        View view = wizardComponent.getView();
                        boolean componentVisible = component.getComponentState().isVisible();
                        // Hidden children are GONE, so they take no space but are still kept for
                        // populateFormDate.
                        view.setVisibility(componentVisible ? View.VISIBLE : View.GONE);
                        params = wizardComponent.getLayoutParams();
                        // Components that give no params fall back to the container's default
                        // layout params.
                        if(params != null) {
                            formContentsViewGroup.addView(view, params);
                        }
                        else {
                            formContentsViewGroup.addView(view);
                        }
                    }
                    // Added whether or not it has a form view, so components such as title or
                    // search still receive form data.
                    innerComponents.add(wizardComponent);
                }
            }

            List<WizardComponent> bottomComponents = getWizardHandler().getBottomActions();
            // With no bottom actions, the contents lose their padding and the actions bar is
            // hidden.
            if(bottomComponents.isEmpty()) {
                formContentsViewGroup.setPadding(0, 0, 0, 0);
                actionsViewGroup.setVisibility(View.INVISIBLE);
            } else {
                for (WizardComponent wizardComponent : bottomComponents) {
                    params = wizardComponent.getLayoutParams();
                    View wView = wizardComponent.getView();
                    if(params != null) {
                        actionsViewGroup.addView(wView, params);
                    } else {
                        actionsViewGroup.addView(wView);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public void populateFormDate(Map<String, Object> formData) {
        // Each child writes into the same map, so a later child with the same key overwrites an
        // earlier one.
        for(WizardComponent component : innerComponents) {
            component.populateFormDate(formData);
        }
    }

}
