package pl.welvero.imapmobile.activity.ar;

/**
 * Interfejs do powiadamiania o zmianie widoku kamery AR.
 * Implementowany przez komponenty zainteresowane aktualizacją widoków.
 */
public interface CameraViewChangeListener {

    /**
     * Wywoływana gdy widok kamery się zmienił.
     */
    void onViewChanged();
}
