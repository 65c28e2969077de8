package pl.welvero.imapmobile.activity.ar;

import android.util.Log;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.mapping.view.Graphic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.welvero.imapmobile.common.layers.LayerWrapper;

/**
 * Reprezentuje warstwę mapy w widoku AR.
 * Przechowuje listę obiektów AR z przypisanej warstwy.
 */
public class ARLayer {
    /**
     * Holds the objects of one map layer in a CopyOnWriteArrayList, so iterating over it never
     * sees a concurrent change.
     */
    private final LayerWrapper layerWrapper;
    private List<ARObject> allObjects;
    private static int nextObjectId = 0;

    /**
     * Konstruktor warstwy AR.
     *
     * @param layerWrapper opakowanie warstwy mapowej
     */
    public ARLayer(LayerWrapper layerWrapper) {
        this.layerWrapper = layerWrapper;
        this.allObjects = new CopyOnWriteArrayList<>();
    }

    /**
     * Wczytuje obiekty warstwy: każdy obiekt z tabeli warstwy staje się grafiką z kolejnym
     * z-index, który jest identyfikatorem obiektu AR.
     */
    public void loadObjects() {
        final ListenableFuture<FeatureQueryResult> future = ((FeatureLayer) layerWrapper.getLayer()).getFeatureTable().queryFeaturesAsync(new QueryParameters());
        future.addDoneListener(() -> {
            try {
                for (Feature feature : future.get()) {
                    Graphic graphic = new Graphic(feature.getGeometry(), feature.getAttributes());
                    graphic.setZIndex(nextObjectId++);
                    allObjects.add(new ARObject(graphic, layerWrapper));
                }
            } catch (Exception e) {
                Log.e(ARLayer.class.getName(), "Blad pobierania obiektow warstwy " + layerWrapper, e);
            }
        });
    }

    /**
     * Zwraca obiekty AR w zakresie kątowym widoku.
     * Używane do filtrowania obiektów widocznych na ekranie.
     *
     *
     * @param from początek zakresu kątowego
     * @param to koniec zakresu kątowego
     * @param posX pozycja X użytkownika
     * @param posY pozycja Y użytkownika
     * @return lista obiektów w zakresie widoku
     */
    public List<ARObject> getObjects(float from, float to, double posX, double posY) {
        // A new list is built on every call, so the caller owns it and may change it freely.
        List<ARObject> retlist = new ArrayList<ARObject>();

        for (ARObject arObject : allObjects) {
            if (isBetween(arObject.getDegPosition(posX, posY), from, to)) {
                retlist.add(arObject);

            }
        }

        return retlist;
    }

    /**
     * Sprawdza czy kąt mieści się w zakresie widoku.
     * Obecnie każdy kąt jest uznawany za mieszczący się w zakresie.
     *
     * @param degrees test kąt
     * @param from początek zakresu
     * @param to koniec zakresu
     * @return zawsze true
     */
    private boolean isBetween(float degrees, float from, float to) {
        return true;
    }
}
