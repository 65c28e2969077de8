/*
 * Base for panel options: the constructor writes the label and icon name into its own GPAction,
 * which getGPAction returns. Every other interface method here either does nothing or returns
 * false, so a subclass reports itself as unsupported, not needing a map and not auto-running
 * unless it overrides those methods.
 */
package pl.welvero.imapmobile.common;

import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public abstract class Option implements CommandInterface {


    private GPAction gpAction = new GPAction();

    public Option(String label, String icon){
        gpAction.setLabel(label);
        gpAction.setIcon(icon);
    }

    @Override
    public boolean isSupported(OptionsPanelInterface mainObjct) {
        return false;
    }

    @Override
    public void changeIcon(View view, Icon icon) {

    }

    @Override
    public void changeBackground(View view, int colorId) {

    }

    @Override
    public void changeText(View view, String text) {

    }

    @Override
    public void changeTextColor(View view, int color) {

    }

    @Override
    public GPAction getGPAction() {
        return gpAction;
    }

    @Override
    public boolean isMapRequired(){
        return false;
    }

    @Override
    public boolean canAutoRun() { return false; }
}
