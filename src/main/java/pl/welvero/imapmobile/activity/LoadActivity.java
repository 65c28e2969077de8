/*
 * Splash screen that fetches the app configuration on every resume and reacts through the
 * ConfigLoader listener callbacks. On success it initialises licensing, saves the fetched config
 * and opens the map activity, passing a point, a title and a detail taken from the launching
 * intent's link. A connection error shows a non-cancelable dialog offering to leave the app or
 * open system settings. A missing config shows a dialog that can only leave the app. The
 * options-panel methods do little: no work before a run, the activity itself as host, and no map
 * ever loaded.
 */
package pl.welvero.imapmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.config.ConfigLoader;
import pl.welvero.imapmobile.common.utils.LicenseManager;
import pl.welvero.imapmobile.common.utils.Utils;

public class LoadActivity extends FragmentActivity implements OptionsPanelInterface, ConfigLoader.Listener {

    @BindView(R.id.splash_background)
    ImageView mSplashBackground;
    /**
     * Created in onCreate with this activity as both context and listener, then asked for the
     * config on every onResume.
     */
    private ConfigLoader configLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_load);
        ButterKnife.bind(this);

        // Fill the background with the color of the splash image's top-left pixel
        int pixel = ((BitmapDrawable) mSplashBackground.getDrawable()).getBitmap().getPixel(0, 0);
        mSplashBackground.setBackgroundColor(pixel);

        configLoader = new ConfigLoader(this, this);
    }

    private void showMapActivity() {
        ActivityManager.getInstance().showMapActivity(this, Utils.getInstance().getPointFromLink(getIntent()), Utils.getInstance().getPramFromLink(getIntent(), "title"), Utils.getInstance().getPramFromLink(getIntent(), "detail"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, not only once, so coming back from the settings screen requests the
        // config again.
        configLoader.getConfig();
    }

    @Override
    public void onConnectionError() {
        showConnectionErrorDialog();
    }

    @Override
    public void onSuccess(String configContent) {
        loadingConfigOperationSuccess(configContent);
    }

    @Override
    public void onConfigNotFound() {
        showDialogConfigNotFound();
    }


    private void loadingConfigOperationSuccess(String configContent) {
        // Licensing is initialised before the config is saved and before the map screen opens.
        initLicencse();

        configLoader.saveConfig(configContent);

        showMapActivity();
    }

    private void initLicencse() {
        LicenseManager.init();
    }


    private void showConnectionErrorDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.connectionError);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // OK dismisses the dialog and sends the whole task to the back instead of
                // finishing this activity.
                LoadActivity.this.moveTaskToBack(true);
            }
        }).setNeutralButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the general system settings screen; when the user returns, onResume
                // requests the config again.
                Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(dialogIntent);
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void showDialogConfigNotFound() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.configNotFound);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoadActivity.this.moveTaskToBack(true);
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void beforeOptionRun() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isMapLoaded() {
        // Always false, since this screen holds no map.
        return false;
    }
}
