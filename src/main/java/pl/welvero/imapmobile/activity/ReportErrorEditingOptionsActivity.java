/*
 * Fills a list with commands built from the configured actions of the error-report toolbar, and
 * returns the id of the tapped one as the activity result. The commands receive this activity as
 * their options panel, so the answers given here are what they see: the map is always reported as
 * loaded, and nothing is prepared before a run.
 */
package pl.welvero.imapmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.Icon;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.common.gpaction.GpActionFactory;
import pl.welvero.imapmobile.model.data.gp.GPAction;
import pl.welvero.imapmobile.model.data.toolbar.Toolbar;
import pl.welvero.imapmobile.model.data.toolbar.ToolbarId;
import pl.welvero.imapmobile.view.adapter.OptionsListAdapter;

/**
 * A dialog that lists the actions of the reportGeometryErrorTools toolbar as options. The commands
 * are created with this activity as their options panel; the chosen one is returned to run.
 */
public class ReportErrorEditingOptionsActivity extends GPActivityDialog implements OptionsPanelInterface {
    private ListView lvEditingOptions;
    public static final String GRAPHIC_KEY = "graphic";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initOptionsListAdapter();
    }

    private void initViews() {
        lvEditingOptions = (ListView) findViewById(R.id.lvEditOptions);
    }

    private void initOptionsListAdapter() {
        // Config must already hold the reportGeometryErrorTools toolbar, because getElements is
        // called directly on the returned toolbar.
        Toolbar editingOptionsToolbar =
                Config.getInstance().getToolbar(ToolbarId.reportGeometryErrorTools);
        List<GPAction> editingOptionsActions =
                Config.getInstance().getToolbarActions(editingOptionsToolbar.getElements());
        OptionsListAdapter optionsListAdapter = new OptionsListAdapter(this,
                GpActionFactory.getInstance().createCommandImplList(editingOptionsActions, this));
        lvEditingOptions.setAdapter(optionsListAdapter);
        // The chosen action goes back by id (request code 11) and runs on the map screen.
        lvEditingOptions.setOnItemClickListener((parent, view, position, id) -> {
            CommandInterface itm = (CommandInterface) parent.getItemAtPosition(position);
            // Returns RESULT_OK with the extra "gpaction", and finish closes the dialog right
            // after.
            setResult(RESULT_OK, new Intent().putExtra("gpaction", itm.getGPAction().getId()));
            finish();
        });
    }

    @Override
    public Icon getDefaultIcon() {
        return Icon.reportError_reverse;
    }

    @Override
    public String getIconId() {
        return null;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_report_error_edit;
    }

    @Override
    public void beforeOptionRun() {

    }

    @Override
    public boolean isMapLoaded() {
        // Always true, since this dialog has no map to wait for.
        return true;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
