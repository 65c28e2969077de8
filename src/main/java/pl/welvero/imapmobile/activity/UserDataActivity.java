package pl.welvero.imapmobile.activity;

import android.os.Bundle;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.fragments.FragmentManager;

/**
 * Hosts the user data (saved KML files) list and details in myDataContainer. The "show on map"
 * option of those fragments sets this activity's result and finishes it.
 */
public class UserDataActivity extends GPActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            FragmentManager.getInstance().showMyDataListFragment(this, null);
        }
    }
}
