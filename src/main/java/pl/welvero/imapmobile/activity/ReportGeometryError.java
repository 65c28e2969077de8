/*
 * Shows a form for reporting an error on a point, line or polygon, and saves it as a feature in
 * the service named by the chosen widget's serviceUrl. onCreate runs in a fixed order. First the
 * geometry and any existing graphic are read from the extras, the geometry type picks the widget
 * config, and the widget's block settings decide isEditable. Only then are the views, form fields
 * and save button set up. Saving validates the field views, builds a graphic from the geometry and
 * form values, adds or updates it, then applies the edits; a failure shows a toast and success
 * closes with RESULT_OK.
 */
package pl.welvero.imapmobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.FeatureEditResult;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.security.UserCredential;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.FormViewFactory;
import pl.welvero.imapmobile.common.Icon;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.dialog.ProgressDialogFragment;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.model.data.Field;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.model.data.querymodules.QueryModule;
import pl.welvero.imapmobile.view.FieldView;
import pl.welvero.imapmobile.view.querymodule.IQueryModuleView;
import pl.welvero.imapmobile.view.querymodule.QueryModuleView;

public class ReportGeometryError extends GPActivityDialog implements View.OnClickListener {

    /**
     * Widget config chosen by geometry type. The form fields, service URL, title, icon and block
     * settings all come from it.
     */
    private GPWidget gpWidget;
    private ProgressDialogFragment progressDialog;
    /**
     * False when the existing graphic's block field holds one of the listed block values. In that
     * case the fields are disabled and the save button only closes the dialog.
     */
    private boolean isEditable;

    private Button btnSave;

    /**
     * Geometry from the extras. When it is null, createGraphic falls back to the graphic's
     * geometry and stores the simplified result back here.
     */
    private Geometry reportErrorGeometry;
    /**
     * Existing graphic from the extras, if any; null means a new report. createGraphic replaces it
     * with the newly built graphic.
     */
    private Graphic graphic;
    private LinearLayout fieldsLayout;

    public static final String GEOMETRY_KEY = "GEOMETRY";
    public static final String GRAPHIC_KEY = "graphic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read first, because the widget choice depends on the geometry and
        // isEditable depends on both the widget and the graphic.
        initDataFromExtras();
        selectReportGeometryErrorGPWidget();
        initIsEditable();
        initViews();
        initListeners();
        // Runs after initViews because it fills fieldsLayout, and after initIsEditable because the
        // field views take their enabled state from it.
        initFormView();
        initSaveButton();
        setActivityTitle();

    }

    public void setActivityTitle() {
        setTitle(gpWidget.getLabel());
    }

    private void selectReportGeometryErrorGPWidget() {
        String wgId = getGpWidgetId();
        gpWidget = Config.getInstance().getGPWidget(wgId);
    }

    private void initListeners() {
        btnSave.setOnClickListener(this);
    }

    private void initViews() {
        btnSave = (Button)findViewById(R.id.btnSaveGeometryError);
        fieldsLayout = (LinearLayout)findViewById(R.id.llFieldsLayout);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_report_geometry_error;
    }

    /**
     * The graphic's geometry takes precedence over the GEOMETRY extra. Example: a polygon maps to
     * "wgReportErrorPolygon", while no geometry or any other type, such as multipoint, yields an
     * empty id.
     */
    private String getGpWidgetId(){

        Geometry geometry = null;
        if(null!=graphic){
            geometry = graphic.getGeometry();
        }else{
            geometry = reportErrorGeometry;
        }
        if(geometry!=null){
            GeometryType geometryType = geometry.getGeometryType();
            if(geometryType == GeometryType.POINT){
                return "wgReportErrorPoint";
            }else if(geometryType == GeometryType.POLYGON){
                return "wgReportErrorPolygon";
            }else if(geometryType == GeometryType.POLYLINE){
                return "wgReportErrorLine";
            }
        }
        return "";
    }

    private void initDataFromExtras() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            setReportGeometry(bundle);
            setGraphic(bundle);
        }
    }

    private void setGraphic(Bundle bundle) {
        if(bundle.containsKey(GRAPHIC_KEY)) {
            // Read with Bundle.get and cast, so the caller must put a Graphic object under
            // GRAPHIC_KEY.
            graphic = (Graphic) bundle.get(GRAPHIC_KEY);
        }
    }

    private void setReportGeometry(Bundle bundle) {
        if(bundle.containsKey(GEOMETRY_KEY)){
            reportErrorGeometry = (Geometry)bundle.getSerializable(GEOMETRY_KEY);
        }
    }

    private void initFormView(){
            List<QueryModule> queryModules = gpWidget.getQueryModules();
            for(int i = 0; i < queryModules.size(); i++){
                QueryModule queryModul = queryModules.get(i);
                // Query module views go into the layout first and field views after them. Each
                // module view gets afterViewCreated only after it has been added.
                QueryModuleView queryModuleView = FormViewFactory.createQueryModuleView(this, queryModul, "queryWhere");
                fieldsLayout.addView(queryModuleView);
                queryModuleView.afterViewCreated();
            }
            List<Field> fields = gpWidget.getFields();
            for(int i = 0; i < fields.size(); i ++){
                FieldView fieldView = createFieldValueView(fields.get(i));
                if(fieldView != null){
                    fieldsLayout.addView(fieldView);
                }
            }
    }

    private FieldView createFieldValueView(Field field) {
        FieldView fieldView = FormViewFactory.createFieldView(this, field);
        // Values are prefilled and editing may be disabled only when an existing graphic is shown.
        // A new report leaves every field enabled. A field without a view (Datebox) is skipped.
        if (graphic != null && fieldView != null) {
            // The field's fieldName param is the attribute key. An attribute missing from the
            // graphic leaves the view at its default value.
            String fieldName = field.getParams().getParamValue("fieldName");
            if(graphic.getAttributes().containsKey(fieldName)){
                fieldView.setValue(graphic.getAttributes().get(fieldName));
            }
            fieldView.setFieldEnabled(isEditable);
        }
        return fieldView;
    }

    private Map<String,Object> getGraphicAttributes(){
        // Starts from the existing graphic's attributes so that attributes without a form view are
        // kept, then overwrites them with the form values.
        Map<String,Object> attributes = new HashMap<>();
        if(graphic != null){
            attributes.putAll(graphic.getAttributes());
        }
        for(int i=0;i<fieldsLayout.getChildCount();i++){
            String fieldName = null;
            Object value = null;
            // Children that are neither a FieldView nor an IQueryModuleView add nothing to the
            // map.
            if(fieldsLayout.getChildAt(i) instanceof FieldView){
                FieldView fieldView = (FieldView) fieldsLayout.getChildAt(i);
                value = fieldView.getValue();
                fieldName = fieldView.getField().getParams().getParamValue("fieldName");
            } else if(fieldsLayout.getChildAt(i) instanceof IQueryModuleView){
                // The check is on the interface but the cast is to QueryModuleView, so every
                // IQueryModuleView in this layout must be a QueryModuleView.
                QueryModuleView searchView = (QueryModuleView) fieldsLayout.getChildAt(i);
                value = searchView.getValue();
                fieldName = searchView.getQueryModuleData().getParamValue("fieldName");
            }
            // A null value or a missing fieldName keeps whatever the graphic already had, so
            // emptying a field does not remove that attribute.
            if(value != null && fieldName != null){
                attributes.put(fieldName, value);
            }
        }
        return attributes;
    }

    private Graphic createGraphic() {
        // For an existing graphic with no GEOMETRY extra, the graphic's own geometry is used.
        if(reportErrorGeometry == null){
            reportErrorGeometry = graphic.getGeometry();
        }

        // GeometryEngine.simplify makes the geometry topologically correct, for example fixing
        // ring orientation, before the graphic is built.
        reportErrorGeometry = GeometryEngine.simplify(reportErrorGeometry);

        GeometryType geometryType = reportErrorGeometry.getGeometryType();

        // Only these three types produce a new graphic. For any other type, the previous value of
        // graphic, possibly null, is returned.
        if(geometryType == GeometryType.POLYGON){
            graphic = new Graphic(reportErrorGeometry, getGraphicAttributes(), getFillSymbol());
        }else if(geometryType == GeometryType.POLYLINE){
            graphic = new Graphic(reportErrorGeometry, getGraphicAttributes(), getLineSymbol());
        }else if(geometryType == GeometryType.POINT){
            graphic = new Graphic(reportErrorGeometry, getGraphicAttributes(), getPointSymbol());
        }

        return graphic;
    }

    /***
     * Gets the Symbology to draw a line.
     * @return the Symbology to draw the line
     */
    public SimpleLineSymbol getLineSymbol() {
        // Blue, two units wide. getFillSymbol reuses this symbol as the polygon outline.
        int color = Color.BLUE;
        int width = 2;
        SimpleLineSymbol lineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, color, width);
        return lineSymbol;
    }

    /***
     * Gets the Symbology to draw a point.
     * @return the Symbology to draw the point
     */
    public SimpleMarkerSymbol getPointSymbol() {
        int color = Color.BLUE;
        int size = 10;
        SimpleMarkerSymbol.Style style = SimpleMarkerSymbol.Style.CIRCLE;
        SimpleMarkerSymbol pointSymbol = new SimpleMarkerSymbol(style, color, size);
        return pointSymbol;
    }

    /***
     * Gets the Symbology to fill a polygon.
     * @return the Symbology to draw the polygon.
     */
    public SimpleFillSymbol getFillSymbol() {
        SimpleFillSymbol polygonSymbol = new SimpleFillSymbol();
        // Solid blue fill with the blue line symbol as its outline.
        polygonSymbol.setColor(Color.BLUE);
        SimpleLineSymbol outline = getLineSymbol();
        polygonSymbol.setOutline(outline);
        return polygonSymbol;
    }

    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return false;
    }

    public List<SearchResult> parseSuggestionsResponse(String response, QueryModule queryModule) {
        return null;
    }

    /**
     * Nothing is saved when validation fails; validateFields has already shown a toast for each
     * invalid field.
     */
    private void save(){
        if(validateFields()){
            showProgressDialog();
            UserCredential userCredential = getUserCredentials();
            String serviceUrl = getServiceUrl();
            // A new table and layer are built on every save from the widget's serviceUrl.
            ServiceFeatureTable serviceFeatureTable = new ServiceFeatureTable(serviceUrl);
            FeatureLayer featureLayer = new FeatureLayer(serviceFeatureTable);
            ListenableFuture<Void> editFuture;
            // graphic is null only for a new report, so this check picks add or update. It must
            // run before createGraphic, which replaces graphic.
            if(graphic == null){
                Graphic graphicToAdd = createGraphic();
                editFuture = serviceFeatureTable.addFeatureAsync(serviceFeatureTable.createFeature(graphicToAdd.getAttributes(), graphicToAdd.getGeometry()));
            }else{
                Graphic graphicToUpdate = createGraphic();
                // The feature is built from the merged attributes, which start from the existing
                // graphic's attributes and then take the form values.
                editFuture = serviceFeatureTable.updateFeatureAsync(serviceFeatureTable.createFeature(graphicToUpdate.getAttributes(), graphicToUpdate.getGeometry()));
            }
            editFuture.addDoneListener(() -> {
                try {
                    // get rethrows a failed local edit, which then goes to onSaveFailed and no
                    // edits are applied.
                    editFuture.get();
                    // applyEditsAsync sends the local add or update to the service, and
                    // onEditsApplied checks the per-feature results.
                    ListenableFuture<List<FeatureEditResult>> applyFuture = serviceFeatureTable.applyEditsAsync();
                    applyFuture.addDoneListener(() -> onEditsApplied(applyFuture));
                } catch (Exception e) {
                    onSaveFailed(e);
                }
            });
        }
    }

    private void onEditsApplied(ListenableFuture<List<FeatureEditResult>> applyFuture) {
        try {
            // The first result completed with errors stops the loop and reports its error. Success
            // needs every result to be clean, and an empty result list also counts as success.
            for (FeatureEditResult result : applyFuture.get()) {
                if (result.hasCompletedWithErrors()) {
                    onSaveFailed(result.getError());
                    return;
                }
            }
            onSaveSuccess();
        } catch (Exception e) {
            onSaveFailed(e);
        }
    }

    private void onSaveFailed(Exception e) {
        // The dialog is dismissed only if it is showing, and the form stays open so the user can
        // try again.
        if(progressDialog != null && progressDialog.isVisible()){
            progressDialog.dismiss();
        }
        // String.valueOf shows a null message as the text "null".
        Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
    }

    private String getServiceUrl(){
        return gpWidget.getParams().getParamValue("serviceUrl");
    }

    public UserCredential getUserCredentials() {
        return null;
    }

    private void onSaveSuccess() {
        if(progressDialog != null && progressDialog.isVisible()){
            progressDialog.dismiss();
        }
        // Empty result intent: the caller learns only that the dialog ended with RESULT_OK.
        setResult(RESULT_OK,new Intent());
        finish();
    }

    private void showProgressDialog() {
        // The fragment is created once and reused for later saves.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        progressDialog.show(getFragmentManager());
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnSaveGeometryError){
            // A blocked report cannot be saved. Its button, labelled OK, just closes the dialog
            // with RESULT_OK.
            if(isEditable){
                save();
            }else{
                onSaveSuccess();
            }
        }
    }

    public void initIsEditable() {
        // Editable unless a graphic exists and its block field matches a listed value. Example:
        // blockEditingField=status with blockEditingFieldValues "closed,done" and an attribute
        // status of "DONE" gives false, since the match ignores case. The list is split on commas
        // without trimming, so a listed " done" would not match.
        isEditable = true;
        if(gpWidget != null && graphic != null){
            if(hasBlockEditingFields()){
                String blockEditingField = gpWidget.getParams().getParamValue("blockEditingField");
                String[] blockEditingFieldValues = getBlockEditingFields();
                if(graphic.getAttributes().containsKey(blockEditingField)){
                    Object value = graphic.getAttributes().get(blockEditingField);
                    if(value != null){
                        String strValue = value.toString();
                        for(String blockValue : blockEditingFieldValues){
                            if(blockValue.equalsIgnoreCase(strValue)){
                                isEditable = false;
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean hasBlockEditingFields() {
        boolean containsParameter = gpWidget.getParams().containsParam("blockEditingField");
        boolean containsParameterValues = gpWidget.getParams().containsParam("blockEditingFieldValues");
        return containsParameter && containsParameterValues;
    }

    private String[] getBlockEditingFields(){
        String blockEditingFieldValues = gpWidget.getParams().getParamValue("blockEditingFieldValues");
        return blockEditingFieldValues.split(",");
    }

    public boolean validateFields() {
        boolean valid = true;
        int count = fieldsLayout.getChildCount();
        for(int i=0; i < count; i++){
            // Only FieldView children are validated; query module views are not checked.
            if(fieldsLayout.getChildAt(i) instanceof FieldView){
                FieldView fieldView = (FieldView) fieldsLayout.getChildAt(i);
                // validateField is called before the && test, so every field is checked and each
                // invalid one gets its own toast.
                valid = validateField(fieldView) && valid;
            }
        }
        return valid;
    }

    /**
     * @return true if field is valid
     */
    public boolean validateField(FieldView fieldView){
        boolean valid = fieldView.validate();
        if(!valid){
            showFieldNotValidToast(fieldView.getLabel());
        }
        return valid;
    }

    public void showFieldNotValidToast(String fieldName){
        // The toast text is the field's label, a space, then the fieldRequiredValidationInfo
        // string.
        Toast.makeText(this, fieldName + " " + getString(R.string.fieldRequiredValidationInfo), Toast.LENGTH_SHORT).show();
    }

    private void initSaveButton() {
        if(isEditable){
            btnSave.setText(R.string.save);
        }else{
            btnSave.setText(android.R.string.ok);
        }
    }

    @Override
    public Icon getDefaultIcon() {
        return Icon.reportError_reverse;
    }

    @Override
    public String getIconId() {
        // Null when no widget was found for the geometry.
        String iconId = null;
        if(gpWidget != null){
            iconId = gpWidget.getIcon();
        }
        return iconId;
    }

}
