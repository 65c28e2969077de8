package pl.welvero.imapmobile.activity.runinteface;

import android.app.Activity;

import java.io.Serializable;

/**
 * Base contract for every option handler; extends Serializable, so implementations can be written
 * into serialized state.
 */
public interface OptionsPanelInterface extends Serializable {

    /**
     * Metoda wywolywana przed wykonaniem akcji
     */
    void beforeOptionRun();


    /**
     * Metoda sprawdza czy mapa zostala juz  zaladowana
     */
    boolean  isMapLoaded();

    Activity getActivity();
}
