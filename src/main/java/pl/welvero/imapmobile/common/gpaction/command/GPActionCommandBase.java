/*
 * Common base for action commands; it holds the GPAction they run and keeps it in step with the
 * command's option row view. Each change method updates both the action's data (icon, label) and
 * the matching child view found by id. The row passed in must therefore contain imgOptionIcon and
 * tvElementName. By default a subclass can auto-run and is supported everywhere unless it
 * overrides isSupported.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.Icon;
import pl.welvero.imapmobile.common.config.HasSettings;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public abstract class GPActionCommandBase implements CommandInterface, HasSettings {
    private GPAction gpaction;

    public GPActionCommandBase(GPAction gpaction){
        setGpaction(gpaction);
    }

    @Override
    public GPAction getGPAction() {
        return gpaction;
    }

    private void setGpaction(GPAction gpaction) {
        this.gpaction = gpaction;
    }

    @Override
    public void changeIcon(View v, Icon icon)
    {
        // The icon's string form is stored on the action, then its drawable is shown in the row.
        GPAction gpAction = getGPAction();
        gpAction.setIcon(icon.toString());
        ImageView imgOption = (ImageView) v.findViewById(R.id.imgOptionIcon);
        imgOption.setImageResource(icon.getIconDrawableId());
    }

    @Override
    public void changeText(View v, String value) {
        getGPAction().setLabel(value);
        getTextView(v).setText(value);
    }

    @Override
    public void changeBackground(View v, int colorId) {
        v.setBackgroundResource(colorId);
    }

    @Override
    public void changeTextColor(View v, int colorId) {
        getTextView(v).setTextColor(colorId);
    }

    private TextView getTextView(View v){
        return (TextView)v.findViewById(R.id.tvElementName);
    }

    /**
     * Uses the action's label, so changeText also changes what this returns.
     */
    @Override
    public String toString(){
        return getGPAction().getLabel();
    }

    @Override
    public boolean canAutoRun() {
        return true;
    }

    @Override
    public boolean isSupported(OptionsPanelInterface optionsPanelInterface) {
        return true;
    }

}
