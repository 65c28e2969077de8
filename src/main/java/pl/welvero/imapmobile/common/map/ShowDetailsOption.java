/*
 * Implements a panel option that fetches all attributes of one identified map object and shows
 * them in a details fragment. run checks that the options panel implements Listener. getDetails
 * then builds a query URL from the configured queryServerUrl template and the row's service, layer
 * and object identifiers, and sends it with HttpAsyncRequest. The JSON reply becomes a
 * QueryObjectData, which FragmentManager displays.
 */
package pl.welvero.imapmobile.common.map;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.common.Option;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.identify.FullIdentifyResultRow;
import pl.welvero.imapmobile.fragments.FragmentManager;
import pl.welvero.imapmobile.model.QueryObjectData;
import pl.welvero.imapmobile.model.QueryObjectDataFactory;

public class ShowDetailsOption extends Option {

    public interface Listener {
        FullIdentifyResultRow getFullIdentifyResultRow();
    }

    public ShowDetailsOption(String name) {
        super(name, null);
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View view) {
        // The panel itself supplies the selected row, so it must implement Listener; otherwise
        // this throws at run time. The activity is cast to FragmentActivity without a check.
        if (optionsPanelInterface instanceof Listener) {
            getDetails((Listener) optionsPanelInterface, (FragmentActivity) optionsPanelInterface.getActivity());
        } else {
            throw new RuntimeException("Should implement " + Listener.class.getName());
        }
    }

    /**
     * Pobiera szczegóły obiektu
     *
     * @param context Activity wywołująca funkcjonalność
     * @param rowData dane o obiekcie (określony jest identyfikator obiektu, który zostanie przekazany
     *                do zapytania)
     */
    private void getDetails(final Listener rowData, final FragmentActivity context) {

        String url = Config.getInstance().getIdentifyConfig()
                .getParams().getParamValue("queryServerUrl");

        // With no queryServerUrl configured, nothing is requested and no dialog appears.
        if (null != url) {
            // Fills the template placeholders; for example, a template ending in /${layerId}/query
            // with layer id 3 becomes /3/query.
            url = url.replace("${serviceId}", rowData.getFullIdentifyResultRow().getServiceId());
            url = url.replace("${layerId}", rowData.getFullIdentifyResultRow().getLayerId());

            // Asks for attributes only: every field (outFields=*) of the single object id, without
            // geometry, in JSON form.
            Uri uri = Uri.parse(url).buildUpon()
                    .appendQueryParameter("objectIds", rowData.getFullIdentifyResultRow().getObjectId().getValue().toString())
                    .appendQueryParameter("spatialRel", "esriSpatialRelIntersects")
                    .appendQueryParameter("returnGeometry", Boolean.FALSE.toString())
                    .appendQueryParameter("outFields", "*")
                    .appendQueryParameter("f", "json")
                    .build();

            new HttpAsyncRequest<String>(uri.toString()) {
                @Override
                public void afterExecute(String result) {
                    // A null result skips the dialog, but a parse failure still shows it with an
                    // empty QueryObjectData.
                    if (result != null) {
                        QueryObjectData data = new QueryObjectData();
                        try {
                            data = QueryObjectDataFactory.create(new JSONObject(result));
                        } catch (Exception e) {
                            Log.e(ShowDetailsOption.class.getName(), "Cannot parse query result", e);
                        }
                        showDetailsDialog(context, data);
                    }
                }
            };
        }
    }

    private void showDetailsDialog(FragmentActivity context, QueryObjectData data) {
        FragmentManager.getInstance().showFullIdentifyDataDetailsFragment(context, data);
    }
}
