/*
 * Contract for a screen that reports geometry errors, giving a container for the report toolbar
 * and the track preview overlay.
 */
package pl.welvero.imapmobile.activity.runinteface;

import android.view.ViewGroup;

import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;

public interface RunReportGeometryError extends OptionsPanelInterface {

    ViewGroup getShowToolbarReportContainer();

    GraphicsOverlay getTrackPreviewLayer();
}
