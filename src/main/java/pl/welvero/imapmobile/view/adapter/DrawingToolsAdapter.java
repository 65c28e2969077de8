/*
 * Builds lists of drawing tools from a comma-separated config string and shows them as rows with
 * an icon and a label in a spinner or list. The static factories map each name to a MeasureTool
 * that holds a label, a drawable id and the ArcGIS geometry type to draw. getView turns each tool
 * into a row, and getDropDownView reuses it so the open list looks the same as the closed one. The
 * two list builders differ only in the label given to the line tool.
 */
package pl.welvero.imapmobile.view.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.esri.arcgisruntime.geometry.GeometryType;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;

public class DrawingToolsAdapter extends ArrayAdapter<DrawingToolsAdapter.MeasureTool> {

    /**
     * Same list handed to the superclass; getView reads it directly to check that the position is
     * within range.
     */
    private final List<MeasureTool> tools;

    public DrawingToolsAdapter(Context context, List<MeasureTool> tools) {
        super(context, R.layout.drawing_tools_adapter_item, R.id.tcTextView, tools);
        this.tools = tools;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call, so convertView is not reused here. Out-of-range
        // positions and null entries fall back to the superclass, which fills tcTextView from the
        // item's toString.
        if (!tools.isEmpty() && tools.size() > position) {
            MeasureTool mt = tools.get(position);
            if (mt != null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout row = (LinearLayout) inflater.inflate(R.layout.drawing_tools_adapter_item, null, false);
                TextView textView = row.findViewById(R.id.tcTextView);
                ImageView imageView = row.findViewById(R.id.tcImageView);

                textView.setText(mt.getName());
                // The icon field is a drawable resource id, and it is decoded to a bitmap each
                // time a row is built.
                imageView.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(),
                        mt.getIcon()));
                return row;
            }
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(final int position, final View convertView,
                                final ViewGroup parent) {
        return this.getView(position, convertView, parent);
    }

    public static List<MeasureTool> createMeasureToolsList(Context context, String config) {
        List<MeasureTool> tools = new ArrayList<>();

        // Names that match no case are dropped, so "Polygon,line,circle" yields an area tool and a
        // length tool. An empty config splits into one empty name and gives an empty list. Names
        // are not trimmed, so " line" is dropped too.
        String[] elements = config.split(",");
        for (String name: elements) {
            MeasureTool tool = createMeasureToolFromName(context, name);
            if (tool != null) {
                tools.add(tool);
            }
        }
        return tools;
    }

    public static List<MeasureTool> createGeometryToolsList(Context context, String config) {
        List<MeasureTool> tools = new ArrayList<>();

        String[] elements = config.split(",");
        for (String name: elements) {
            MeasureTool tool = createGeometryToolFromName(context, name);
            if (tool != null) {
                tools.add(tool);
            }
        }
        return tools;
    }

    /**
     * Matching ignores case; any other name returns null, which the list builders skip.
     */
    public static MeasureTool createMeasureToolFromName(Context context, String name) {
        name = name.toLowerCase();
        MeasureTool measureTool = null;
        switch (name) {
            case "polygon":
                measureTool = new MeasureTool(context.getString(R.string.areaTool),
                        R.drawable.polygon, GeometryType.POLYGON);
                break;
            case "line":
                measureTool = new MeasureTool(context.getString(R.string.lengthTool),
                        R.drawable.line, GeometryType.POLYLINE);
                break;
            case "point":
                measureTool = new MeasureTool(context.getString(R.string.pointTool),
                        R.drawable.point, GeometryType.POINT);
                break;
        }
        return measureTool;
    }

    public static MeasureTool createGeometryToolFromName(Context context, String name) {
        name = name.toLowerCase();
        MeasureTool measureTool = null;
        switch (name) {
            case "polygon":
                measureTool = new MeasureTool(context.getString(R.string.areaTool),
                        R.drawable.polygon, GeometryType.POLYGON);
                break;
            // Unlike createMeasureToolFromName, the line tool here takes the lineTool label
            // instead of lengthTool; its icon and geometry type are the same.
            case "line":
                measureTool = new MeasureTool(context.getString(R.string.lineTool),
                        R.drawable.line, GeometryType.POLYLINE);
                break;
            case "point":
                measureTool = new MeasureTool(context.getString(R.string.pointTool),
                        R.drawable.point, GeometryType.POINT);
                break;
        }
        return measureTool;
    }

    /**
     * Immutable description of one tool: the label shown, a drawable resource id, and the geometry
     * type returned as the editing mode.
     */
    public static class MeasureTool {
        private final String name;
        private final int icon;
        private final GeometryType editingMode;

        public MeasureTool(String name, int icon, GeometryType editingMode) {
            this.name = name;
            this.icon = icon;
            this.editingMode = editingMode;
        }

        public String getName() {
            return name;
        }

        public int getIcon() {
            return icon;
        }

        public GeometryType getEditingMode() {
            return editingMode;
        }
    }
}
