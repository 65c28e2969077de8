/*
 * Turns XML elements describing search fields into query module data objects, choosing the type
 * from the element name. createQueryModules walks only the direct children of one element, in
 * document order, and keeps those it recognises.
 */
package pl.welvero.imapmobile.view.querymodule;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.model.data.querymodules.QueryCheckbox;
import pl.welvero.imapmobile.model.data.querymodules.QueryList;
import pl.welvero.imapmobile.model.data.querymodules.QueryModule;
import pl.welvero.imapmobile.model.data.querymodules.QueryTextbox;

public class QueryModuleFactory {

	public static QueryModule create(Element moduleElement) {
		// Names are compared ignoring case, so Query-List and query-list both build a QueryList.
		String elementName = moduleElement.getNodeName();
		if (elementName.equalsIgnoreCase("query-textbox")) {
			return new QueryTextbox(moduleElement);
		} else if (elementName.equalsIgnoreCase("query-checkbox")) {
			return new QueryCheckbox(moduleElement);
		} else if (elementName.equalsIgnoreCase("query-list")) {
			return new QueryList(moduleElement);
		}
		// Unknown element names yield null, which createQueryModules drops instead of adding.
		return null;
	}

	public static List<QueryModule> createQueryModules(Element queryModuleAsElement) {
		List<QueryModule> queryModules = new ArrayList<QueryModule>();

		NodeList queryModulesNodes = queryModuleAsElement.getChildNodes();
		int queryModulesNodesSize = queryModulesNodes.getLength();
		for (int j = 0; j < queryModulesNodesSize; j++) {
			Node node = queryModulesNodes.item(j);
			// Text and comment nodes between the field elements are skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element queryModuleElement = (Element) node;
				QueryModule queryModule = QueryModuleFactory.create(queryModuleElement);
				if (queryModule != null) {
					queryModules.add(queryModule);
				}
			}
		}

		return queryModules;
	}

}
