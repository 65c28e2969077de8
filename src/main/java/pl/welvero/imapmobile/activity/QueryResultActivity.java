/*
 * Queries a feature service using the URL, where clause and output fields passed in the intent
 * extras, then lists the attributes of the first returned feature as label/value rows. onCreate
 * attaches the adapter to the shared queryResultData list before loadData starts the request. The
 * reply callback therefore only refills that list and calls notifyDataSetChanged. Each row shows a
 * field's alias, or its name when the alias is empty, next to its value, which is formatted for
 * the locale when it is a number.
 */
package pl.welvero.imapmobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.HttpAsyncRequest;

public class QueryResultActivity extends GPActivity {

    /**
     * Intent extra keys read by loadData. The URL is the layer address, and "query" is appended to
     * it as a path segment.
     */
    public static final String INTENT_QUERY_SERVICE_URL = "url";
    public static final String INTENT_QUERY_SERVICE_WHERE = "whereClause";
    public static final String INTENT_QUERY_SERVICE_OUTFIELDS = "outFields";

    private static final String TAG = "QueryResultActivity";

    /**
     * Backing list shared with listViewAdapter. It is cleared and refilled in place, so the
     * adapter must keep working on this same instance.
     */
    private List<QueryResultData> queryResultData = new ArrayList<>();

    private StatisticsListViewAdapter listViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_results_view);
        ListView listView = (ListView) findViewById(R.id.qrvListView);
        // ArrayAdapter keeps the given list itself, so later changes to queryResultData show up
        // after notifyDataSetChanged.
        listViewAdapter = new StatisticsListViewAdapter(this.getBaseContext(), queryResultData);
        listView.setAdapter(listViewAdapter);
        loadData();
    }

    private void loadData() {
        // Indeterminate progress dialog. The reply callback dismisses it after updating the list,
        // whether or not parsing succeeded.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.pleaseWait), getString(R.string.loadingData), true);

        Bundle extras = getIntent().getExtras();

        if(extras != null){
            // Parameters sent with the GET request: f=json asks for a JSON reply, and where and
            // outFields come straight from the extras.
            Map<String, String> params = new HashMap<>();
            params.put("f", "json");
            params.put("where", extras.getString(INTENT_QUERY_SERVICE_WHERE));
            params.put("outFields", extras.getString(INTENT_QUERY_SERVICE_OUTFIELDS));

            // Example: a URL ending in /layers/0 becomes one ending in /layers/0/query.
            Uri uri = Uri.parse(extras.getString(INTENT_QUERY_SERVICE_URL)).buildUpon().appendPath("query").build();

            new HttpAsyncRequest<String>(params, uri.toString(), "GET") {
                @Override
                public void afterExecute(String result) {
                    try{
                        // A reply that fails to parse before any row is added leaves an empty list
                        // rather than rows from an earlier load.
                        queryResultData.clear();
                        JSONObject root = new JSONObject(result);

                        // The order of the "fields" array sets the row order, and aliases maps
                        // each field name to its display label.
                        JSONArray fields = root.getJSONArray("fields");
                        List<String> fieldsList = new ArrayList<>();
                        Map<String, String> aliases = new HashMap<>();
                        for(int i = 0; i < fields.length(); ++i){
                            JSONObject field = fields.getJSONObject(i);
                            String name = field.getString("name");
                            fieldsList.add(name);
                            aliases.put(name, field.getString("alias"));
                        }

                        JSONArray features = root.getJSONArray("features");

                        // Only the first feature is shown. Zero features leaves the list empty,
                        // and any extra features are ignored.
                        if(features.length() > 0){
                            JSONObject feature = features.getJSONObject(0);
                            if(feature != null){
                                JSONObject attributes = feature.getJSONObject("attributes");
                                if(attributes != null){
                                    for (String field : fieldsList) {
                                        String alias = aliases.get(field);
                                        if(alias == null || alias.isEmpty()){
                                            alias = field;
                                        }

                                        Object object = null;
                                        // isNull is true both for a missing key and for a JSON
                                        // null. Either case stores a null value, which the adapter
                                        // shows as statistics_no_data.
                                        if(!attributes.isNull(field)){
                                            object = attributes.get(field);
                                        }
                                        queryResultData.add(new QueryResultData(alias, object));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Błąd podczas parsowania odpowiedzi zapytania", e);
                        Toast.makeText(QueryResultActivity.this, "Błąd podczas parsowania odpowiedzi zapytania", Toast.LENGTH_LONG).show();
                    }

                    // Runs after both success and a caught parse error, so the list is refreshed
                    // and the dialog is closed in either case.
                    listViewAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                }
            };
        }
    }

    /**
     * One row: the display label and the raw attribute value, which may be null.
     */
    private static class QueryResultData {
        private String name;
        private Object value;

        public QueryResultData(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * Builds each row from query_result_list_item. The -1 resource id passed to super is never
     * used, because getView inflates its own layout.
     */
    private static class StatisticsListViewAdapter extends ArrayAdapter<QueryResultData> {

        private final List<QueryResultData> objects;

        public StatisticsListViewAdapter(Context context, List<QueryResultData> objects) {
            super(context, -1, objects);
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and convertView is not reused.
            View rowView = inflater.inflate(R.layout.query_result_list_item, parent, false);

            QueryResultData data = objects.get(position);
            if (data != null) {
                TextView nameTextView = (TextView) rowView.findViewById(R.id.qrliName);
                TextView valueTextView = (TextView) rowView.findViewById(R.id.qrliValue);

                nameTextView.setText(data.getName());

                Object val = data.getValue();
                if(val != null){
                    if (val instanceof Number) {
                        // Numbers use the default-locale NumberFormat. For example, 1234.5 shows
                        // as 1,234.5 in an English locale.
                        valueTextView.setText(NumberFormat.getInstance().format(val));
                    } else {
                        valueTextView.setText(val.toString());
                    }
                } else {
                    valueTextView.setText(R.string.statistics_no_data);
                }
            }
            return rowView;
        }
    }
}
