/*
 * Contract for a screen that runs a search: it gives the current scale, extent and EPSG id, and
 * the list of search results.
 */
package pl.welvero.imapmobile.activity.runinteface;

import com.esri.arcgisruntime.geometry.Polygon;

import java.util.List;

import pl.welvero.imapmobile.model.SearchResult;

public interface RunSearchActivity extends OptionsPanelInterface {


        double getScale();

        Polygon getExtent();

        List<SearchResult> getSearchResultList();

        int getEpsgId();
}
