package pl.welvero.imapmobile.common.gpwidgets.search;

import pl.welvero.imapmobile.common.gpwidgets.search.plot.PlotSearch;
import pl.welvero.imapmobile.model.ISearch;
import pl.welvero.imapmobile.model.data.GPWidget;

public class SearchFactory {
	/**
	 * Chooses the implementation by widget id and falls back to RestSearch for unmatched ids. A
	 * null id throws NullPointerException in the switch.
	 */
	public static ISearch create(GPWidget gpWidget,int i){
		ISearch result = null;
		String id = gpWidget.getId();
		switch (id) {
		case "wgDzialkiSearchHtml":
			result = new PlotSearch(gpWidget, i);
            break;
        case "wgSearch":
        	result = new WgSearch(gpWidget, i);
            break;
		case "wgQuery":
			result = new AddressSearch(gpWidget, i);
			break;
		default:
        	result = new RestSearch(gpWidget, i);			
			break;
		}
		return result;
	}
}
