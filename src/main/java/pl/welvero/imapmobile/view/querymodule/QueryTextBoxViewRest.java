/*
 * Text suggestion field identical to QueryTextBoxView, reusing its feature query request, URL
 * handling and JSON parsing unchanged.
 */
package pl.welvero.imapmobile.view.querymodule;

import android.content.Context;

import pl.welvero.imapmobile.model.data.querymodules.QueryModule;

public class QueryTextBoxViewRest extends QueryTextBoxView{
	public QueryTextBoxViewRest(Context context, QueryModule queryModule, String queryParamId) {
		super(context, queryModule, queryParamId);
	}
}
