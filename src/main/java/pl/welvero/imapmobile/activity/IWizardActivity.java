/*
 * Contract a wizard host activity implements. Through it, wizard steps can change the host's
 * title, description and content component, reach the map actions, report geometry and client id,
 * and close the wizard. They also get a result context of type T.
 */
package pl.welvero.imapmobile.activity;

import android.app.Activity;

import com.esri.arcgisruntime.geometry.Geometry;

import pl.welvero.imapmobile.activity.runinteface.MapActionInterface;
import pl.welvero.imapmobile.view.wizard.component.WizardComponent;

public interface IWizardActivity<T> {

    void updateTitle(String title);

    void updateDescription(String description);

    void setWizardContentView(WizardComponent view);

    WizardComponent getWizardContentView();

    void closeWizard();

    Activity getActivity();

    MapActionInterface getMapActionInterface();

    Geometry getReportGeometry();

    String getClientId();

    T getResultContext();

    void attachActionToBack(String username, String password);

}
