/*
 * Fills a map button container with one floating action button per command configured for the
 * mapButtons toolbar. Config supplies the toolbar's actions, and GpActionFactory turns them into
 * commands bound to the options panel interface. Each button runs its command when tapped. All of
 * this happens once in the constructor, which also makes the container visible.
 */
package pl.welvero.imapmobile.view.panel;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.Icon;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.common.gpaction.GpActionFactory;
import pl.welvero.imapmobile.common.utils.ImageUtils;
import pl.welvero.imapmobile.model.data.gp.GPAction;
import pl.welvero.imapmobile.model.data.toolbar.Toolbar;
import pl.welvero.imapmobile.model.data.toolbar.ToolbarId;

public class MapToolbar {


    private OptionsPanelInterface optionsPanelInterface;
    private ViewGroup toolbar;



    public MapToolbar(OptionsPanelInterface optionsPanelInterface, ViewGroup toolbar) {
        this.optionsPanelInterface = optionsPanelInterface;
        this.toolbar = toolbar;
        this.toolbar.setVisibility(View.VISIBLE);
        initButtons();
    }




    private void initButtons() {
        // Clears whatever the container already holds so that only configured buttons remain;
        // buttons are then added in command list order.
        this.toolbar.removeAllViews();
        Toolbar mapButtonsToolbar = Config.getInstance().getToolbar(ToolbarId.mapButtons);
        List<GPAction> gpActions = Config.getInstance().getToolbarActions(mapButtonsToolbar.getElements());
        List<CommandInterface> commands = GpActionFactory.getInstance().createCommandImplList(gpActions, optionsPanelInterface);
        for(CommandInterface ci : commands){
            addButton(ci);
        }
    }

    private void addButton(CommandInterface ci){
        FloatingActionButton fab = new FloatingActionButton(optionsPanelInterface.getActivity());
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        // Anchors each button to the top start corner of anchor_panel in the CoordinatorLayout.
        lp.anchorGravity = Gravity.START | Gravity.TOP;
        lp.setAnchorId( R.id.anchor_panel);
        fab.setLayoutParams(lp);
        fab.setCompatElevation(ImageUtils.dpToPx(10));
        fab.setSize(FloatingActionButton.SIZE_AUTO);
        fab.setScaleType(ImageView.ScaleType.CENTER);
        // The action's icon name must match an Icon constant exactly; otherwise valueOf throws
        // IllegalArgumentException.
        fab.setImageResource(Icon.valueOf(ci.getGPAction().getIcon()).getIconDrawableId());
        // The button itself is passed to run as the view the command was started from.
        fab.setOnClickListener(v -> ci.run(optionsPanelInterface, fab));
        toolbar.addView(fab);
    }
}
