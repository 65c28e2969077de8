/*
 * Shows a query parameter as a spinner whose entries come either from a feature query service or
 * from values stored in the module's config. After the view is created, initData shows a progress
 * dialog and loads the list: the service path fills items asynchronously and the config path
 * synchronously. Both paths then prepend an optional "*" entry, rebuild the adapter and dismiss
 * the dialog. A view with a parent stays disabled until the parent holds a value, and selecting an
 * entry asks any children to refresh.
 */
package pl.welvero.imapmobile.view.querymodule.list;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.model.data.querymodules.QueryList;
import pl.welvero.imapmobile.model.data.querymodules.QueryModule;
import pl.welvero.imapmobile.model.data.querymodules.QueryValue;
import pl.welvero.imapmobile.view.querymodule.QueryModuleView;

@SuppressLint("ViewConstructor")
public class QueryListComboView extends QueryModuleView implements AdapterView.OnItemSelectedListener {

    private Spinner spinnerData;

    /**
     * Current entries, rebuilt on every load; the spinner's adapter is recreated from this list
     * each time.
     */
    private List<QueryValue> items;

    private ProgressDialog progressDialog;

    public QueryListComboView(Context context, QueryModule queryModule, String queryParamId) {
        super(context, queryModule, R.layout.query_list, queryParamId);

        // The spinner must be bound before setQueryViewEnabled touches it; a view with a parent
        // starts disabled until getWhereValue finds the parent set.
        initSpinner();
        setQueryViewEnabled(!checkHasParent());
    }


    @Override
    public String getValue() {
        String value = null;

        // Null before anything is loaded or when the list is empty; otherwise the selected entry's
        // value, which is "*" for the placeholder added by addAllItem.
        if(spinnerData != null && spinnerData.getAdapter() != null && spinnerData.getAdapter().getCount() > 0) {
            value = ((QueryValue) spinnerData.getSelectedItem()).getValue();
        }

        return value;
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public void afterViewCreated() {
        initData();
    }

    private void initAndShowProgressDialog() {
        // Reuses a dialog that is still showing, so a second load does not stack another one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getContext(), getContext().getString(R.string.loadingData),
                    getContext().getString(R.string.loadingData));
        }
    }

    private void initData() {
        initAndShowProgressDialog();

        String serviceUrl = getQueryModuleData().getParamValue("serviceUrl");

        // A serviceUrl parameter takes precedence; without it the list comes from the module's own
        // values, which requires the module data to be a QueryList.
        if (serviceUrl != null) {
            getListDataFromService(serviceUrl);
        } else {
            getListDataFromConfig();
        }
    }

    /**
     * Example: "a/b" and "a/b/" both become "a/b/query?", so the slash is never doubled.
     */
    private String addQuerySegmentToUrl(String serviceUrl) {
        String url = serviceUrl;
        if(!url.endsWith("/")) {
            url += "/";
        }

        url += "query?";

        return url;
    }

    private void getListDataFromService(String serviceUrl) {
        // Sends where, f=json, returnGeometry=false and outFields=* as a GET; the dialog stays up
        // until afterExecute runs.
        new HttpAsyncRequest<String>(createRequestData(), addQuerySegmentToUrl(serviceUrl), "GET") {
            @Override
            public void afterExecute(String response) {
                // Each answer starts from an empty list; parseFeature appends to it. Cleared here, not
                // when the request goes out, so two loads in flight don't add up.
                items = new ArrayList<>();
                parseResponse(response);
                addAllItem();
                refreshSpinner();
                progressDialog.dismiss();
            }
        };
    }

    public void getListDataFromConfig() {
        // Copies the configured values so that the placeholder inserted by addAllItem does not
        // change the module's own list.
        items = new ArrayList<>(((QueryList)getQueryModuleData()).getValues());
        addAllItem();
        refreshSpinner();
        progressDialog.dismiss();
    }

    public void addAllItem() {
        if(!getQueryModuleData().isRequired()) {
            QueryValue emptyItem = new QueryValue();
            emptyItem.setLabel(getQueryModuleData().getLabel());
            emptyItem.setValue("*");
            items.add(0, emptyItem);
        }
    }

    private void initSpinner() {
        spinnerData = (Spinner) findViewById(R.id.queryModuleList);

        spinnerData.setPrompt(getQueryModuleData().getLabel());
        spinnerData.setOnItemSelectedListener(this);
    }

    private void setSpinnerAdapter() {
        spinnerData.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, items));
    }

    private void refreshSpinner() {
        setSpinnerAdapter();
        spinnerData.invalidate();
    }

    /**
     * If building the where clause throws, the error is logged and the request is sent without a
     * where parameter.
     */
    private Map<String, String> createRequestData() {
        Map<String, String> params = new HashMap<>();

        try {
            params.put("where", getWhereValue());
        } catch (Exception e) {
            Log.e(QueryListComboView.class.getName(), "Blad kodowania parametru where w zapytaniu o liste", e);
        }
        params.put("f", "json");
        params.put("returnGeometry", "false");
        params.put("outFields", "*");

        return params;
    }

    /**
     * Besides returning the clause, this enables or disables the spinner to match the parent: a
     * set parent enables it and supplies the clause, while an empty parent or one on "*" disables
     * it and falls back to the configured listWhere.
     */
    public String getWhereValue() {
        if(checkHasParent()) {
            boolean parentHasValue = getParentModuleView().isValueNotNull();
            setQueryViewEnabled(parentHasValue);

            if(parentHasValue) {
                return getParentWhere();
            }
        }

         return getQueryModuleData().getParamValue("listWhere");
    }

    /**
     * Expects an object with a "features" array; a malformed response is logged and leaves items
     * with whatever was added before the failure.
     */
    private void parseResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            JSONArray features = jsonResponse.getJSONArray("features");

            String labelParamName = getQueryModuleData().getParamValue("labelFieldName");
            String valueParamName = getQueryModuleData().getParamValue("valueFieldName");

            for(int i = 0; i < features.length(); ++i) {
                parseFeature(features.getJSONObject(i), labelParamName, valueParamName);
            }

        } catch (Exception e) {
            Log.e("QueryListView", "Blad parsowania wartosci dla listy", e);
        }
    }

    /**
     * Reads label and value from the feature's attributes by the configured field names; features
     * lacking either field are skipped, and values are stringified, so a numeric 12 becomes "12".
     */
    private void parseFeature(JSONObject feature, String labelParamName, String valueParamName) {
        try {
            JSONObject attr = feature.getJSONObject("attributes");

            if (attr.has(labelParamName) && attr.has(valueParamName)) {
                QueryValue item = new QueryValue();

                item.setLabel(attr.get(labelParamName).toString());
                item.setValue(attr.get(valueParamName).toString());
                items.add(item);
            }
        } catch (Exception e) {
            Log.e("QueryListView", "Blad parsowania odpowiedzi", e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Only views with children act on a selection; a child of this type reads this view's
        // value through getWhereValue.
        if(checkHasChildView()) {
            refreshChildrenViews();
        }
    }

    @Override
    public void setQueryViewEnabled(boolean enabled) {
        spinnerData.setEnabled(enabled);
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public boolean isValueNotNull() {
        String value = getValue();
        // The "*" placeholder counts as no value, so a child of this type is disabled while it is
        // selected.
        return value != null && !value.contentEquals("*");
    }
}
