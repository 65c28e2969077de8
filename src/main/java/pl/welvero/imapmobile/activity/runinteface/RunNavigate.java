/*
 * Contract for a screen that supplies a point to navigate to and can show navigation.
 */
package pl.welvero.imapmobile.activity.runinteface;

import com.esri.arcgisruntime.geometry.Point;

public interface RunNavigate extends OptionsPanelInterface{

    String NAVIGATE_POINT_KEY = "navigatePoint" ;

    void showNavigation();

    Point getNavigatePoint();
}
