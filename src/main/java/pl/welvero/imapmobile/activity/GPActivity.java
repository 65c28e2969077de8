/*
 * Base activity for the app's screens. It wraps the base context with ViewPump, tints the status
 * bar on Lollipop and later, and sets up the title from intent extras in onCreate. A "fullscreen"
 * extra set to true hides the title and action bar and sets fullscreen flags; otherwise the
 * "title" extra becomes the window title, or an empty string when that extra is absent. Subclasses
 * can call setTitleBackgroundAndTextColor once their content is set, to colour the title view and
 * its parent.
 */
package pl.welvero.imapmobile.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import pl.welvero.imapmobile.R;

public abstract class GPActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        // Runs after super.onCreate but before subclasses set their content, which matters because
        // requestWindowFeature in setTitleVisibility must come before content is added.
        setTitleText();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void setTitleText() {
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, nothing is changed and the default title stays.
        if (bundle != null) {
            if (isFullScreen(bundle)) {
                setTitleVisibility(false);
            } else {
                setTitle(getTitleText(bundle));
            }
        }
    }

    public boolean isFullScreen(Bundle bundle) {
        // A missing key, or a value that is not a boolean, gives false, so the screen is not
        // fullscreen.
        return bundle.containsKey("fullscreen") && bundle.getBoolean("fullscreen", false);
    }

    public void setTitleVisibility(boolean visible) {
        // Only hiding is handled; passing true leaves the window as it is.
        if (!visible) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }

    private String getTitleText(Bundle bundle) {
        if (bundle.containsKey("title")) {
            return bundle.getString("title");
        } else {
            return "";
        }
    }

    public void setTitleBackgroundAndTextColor() {
        View title = findViewById(android.R.id.title);
        if (null != title) {
            setParentBackgroundColor(title);
            setTitleTextColor(title);
        }
    }

    public void setTitleTextColor(View v) {
        // Casts the view to TextView, so callers must pass a text view such as the one with id
        // android.R.id.title.
        int color = this.getResources().getColor(R.color.colorPrimaryText);
        ((TextView) v).setTextColor(color);
    }

    public void setParentBackgroundColor(View v) {
        if (v.getParent() != null) {
            ((View) v.getParent()).setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
        }
    }
}
