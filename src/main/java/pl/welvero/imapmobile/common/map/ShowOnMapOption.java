/*
 * Implements a panel option that hands one object's geometry and label to the hosting activity for
 * display on the map. run acts only when the panel implements Listener and its activity implements
 * RunFullIdentify. It calls onBeforeShowOnMap first, then reads the geometry and text and passes
 * them to showFullIdentifyResult.
 */
package pl.welvero.imapmobile.common.map;

import android.view.View;

import com.esri.arcgisruntime.geometry.Geometry;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunFullIdentify;
import pl.welvero.imapmobile.common.Option;

public class ShowOnMapOption extends Option {

    public interface Listener {
        void onBeforeShowOnMap();
        String getText();
        Geometry getGeometry();
    }


    public ShowOnMapOption(String name) {
        super(name, null);
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View view) {

        // If either check fails, the option silently does nothing, unlike ShowDetailsOption, which
        // throws.
        if (optionsPanelInterface instanceof Listener && optionsPanelInterface.getActivity() instanceof RunFullIdentify) {
            ((Listener)optionsPanelInterface).onBeforeShowOnMap();
            finishAndShowResultOnMap((RunFullIdentify)optionsPanelInterface.getActivity(),
                    ((Listener)optionsPanelInterface).getGeometry(),
                    ((Listener)optionsPanelInterface).getText());
        }
    }

    /**
     * Wyświetla wynik na mapie
     *
     * @param context  activity wyświetlająca wynik identyfikacji
     * @param geometry geometria obiektu do wyświetlenia na mapie
     * @param label    opis wyświetlenia
     */
    private void finishAndShowResultOnMap(RunFullIdentify context, final Geometry geometry, final String label) {
        context.showFullIdentifyResult(geometry, label);
    }
}
