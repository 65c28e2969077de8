/*
 * Chooses the ISearch implementation for a widget by its id: three known ids map to their own
 * search classes and every other id falls back to RestSearch. The id must not be null, because a
 * switch on a null String throws NullPointerException.
 */
package pl.welvero.imapmobile.common.gpwidgets.search;

import pl.welvero.imapmobile.common.gpwidgets.search.plot.PlotSearch;
import pl.welvero.imapmobile.model.ISearch;
import pl.welvero.imapmobile.model.data.GPWidget;

public class SearchFactory {
	public static ISearch create(GPWidget gpWidget,int spatialReference){
		ISearch result = null;
		String id = gpWidget.getId();
		switch (id) {
		case "wgDzialkiSearchHtml":
			result = new PlotSearch(gpWidget, spatialReference);
            break;
        case "wgSearch":
        	result = new WgSearch(gpWidget, spatialReference);
            break;
		case "wgQuery":
			result = new AddressSearch(gpWidget, spatialReference);
			break;
		default:
        	result = new RestSearch(gpWidget, spatialReference);			
			break;
		}
		return result;
	}
}
