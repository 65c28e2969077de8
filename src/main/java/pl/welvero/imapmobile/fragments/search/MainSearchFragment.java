/*
 * Empty fragment with only a no-argument constructor and no view of its own.
 */
package pl.welvero.imapmobile.fragments.search;

import android.app.Fragment;

public class MainSearchFragment extends Fragment {

    public MainSearchFragment() {

    }

}
