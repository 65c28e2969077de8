/*
 * Dialog that lists the graphics from the "graphics" extra by their OPIS attribute. Tapping a row
 * returns that graphic and an editable flag with RESULT_OK, and cancel finishes without setting a
 * result. listedGraphics grows in step with the adapter's strings, so a row position finds the
 * matching graphic even when graphics without a non-null OPIS are skipped. Whether the pick is
 * editable depends on the blockEditingField params of the "gpWidget" extra.
 */
package pl.welvero.imapmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.esri.arcgisruntime.mapping.view.Graphic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.Icon;
import pl.welvero.imapmobile.model.data.GPWidget;

public class SelectFeatureToEditActivity extends GPActivityDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String GRAPHICS_KEY = "graphics";
    public static final String SELECTED_FEATURE_KEY = "selectedFeature";
    public static final String IS_REPORT_EDITABLE_KEY = "isReportEditable";

    private Button btnCancel;
    private ListView lvSelectFeatures;
    private GPWidget gpWidget;
    private List<Graphic> graphics;
    private List<Graphic> listedGraphics = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.select_feature_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // initData must run before initListView, which iterates graphics, and the views must be
        // found before listeners are attached.
        super.onCreate(savedInstance);
        initData();
        initViews();
        initListeners();
        initListView();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setGraphics(extras);
            setGPWidget(extras);
        }
    }

    private void setGraphics(Bundle extras) {
        if (extras.containsKey(GRAPHICS_KEY)) {
            // Unchecked cast; the extra must hold a list of Graphic.
            graphics = (List<Graphic>) extras.get(GRAPHICS_KEY);
        }
    }

    private void setGPWidget(Bundle extras) {
        if (extras.containsKey("gpWidget")) {
            gpWidget = (GPWidget) extras.get("gpWidget");
        }
    }

    private void initViews() {
        btnCancel = findViewById(R.id.btnCancel);
        lvSelectFeatures = findViewById(R.id.lvSelectFeature);
    }

    private void initListView() {
        // Each row shows one OPIS string.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, getListItems());
        lvSelectFeatures.setAdapter(arrayAdapter);
    }

    private List<String> getListItems() {
        List<String> items = new ArrayList<>();
        // Needs the graphics extra, since the loop dereferences the list.
        for (Graphic g : graphics) {
            addGraphicsListItem(items, g);
        }

        return items;
    }

    private void addGraphicsListItem(List<String> items, Graphic g) {
        Map<String, Object> attrs = g.getAttributes();
        // Only graphics with a non-null OPIS get a row, and each is added to listedGraphics at the
        // same index as its string.
        if (attrs != null && attrs.containsKey("OPIS")) {
            Object opis = attrs.get("OPIS");
            if (opis != null) {
                items.add(opis.toString());
                listedGraphics.add(g);
            }
        }
    }

    private void initListeners() {
        btnCancel.setOnClickListener(this);
        lvSelectFeatures.setOnItemClickListener(this);
    }

    @Override
    public Icon getDefaultIcon() {
        return Icon.reportError_reverse;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            // Finishing without setResult returns the activity's default canceled result.
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        closeActivityWithSelectedFeature(i);
    }

    private void closeActivityWithSelectedFeature(int position) {
        Intent intent = new Intent();
        // The clicked position is used as an index into the graphics shown as rows.
        Graphic g = listedGraphics.get(position);
        boolean isReportErrorEditable = checkIsReportErrorEditable(g.getAttributes());
        intent.putExtra(SELECTED_FEATURE_KEY, g);
        // Lets the caller know whether the picked graphic may be edited.
        intent.putExtra(IS_REPORT_EDITABLE_KEY, isReportErrorEditable);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns false when the attribute named by blockEditingField equals, ignoring case, one of
     * the comma-separated blockEditingFieldValues. For example, field "STATUS" with values
     * "closed,done" and STATUS "Done" gives false. Values are compared as split, without trimming.
     * Missing params, a missing field or a null value keep true. gpWidget must have been passed in
     * the extras.
     */
    private boolean checkIsReportErrorEditable(Map<String, Object> attributes) {
        boolean result = true;

        if (gpWidget.getParams().containsParam("blockEditingField") &&
                gpWidget.getParams().containsParam("blockEditingFieldValues")) {
            String fieldTitle = gpWidget.getParams().getParamValue("blockEditingField");
            String[] values = gpWidget.getParams().getParamValue("blockEditingFieldValues").split(",");
            if (attributes.containsKey(fieldTitle)) {
                Object fieldValue = attributes.get(fieldTitle);
                String fieldValueText = fieldValue != null ? fieldValue.toString() : null;
                for (String value : values) {
                    if (fieldValueText != null && fieldValueText.equalsIgnoreCase(value)) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String getIconId() {
        return null;
    }
}
