/*
 * Turns taps on a map view into an editable sketch of a point, polyline or polygon. Single taps,
 * and the finger lift that ends a long press, go through managePointsLogic. A tap far from the
 * sketch appends a vertex, and a tap near a vertex or segment midpoint selects it. The next tap
 * then moves that vertex, or inserts a new vertex for the midpoint, at the tapped spot. refresh
 * rebuilds the overlay from the shared points list and recomputes midPoints and multiPart as it
 * goes. Nothing happens until setEditingMode is given a type other than UNKNOWN, and subclasses
 * supply onLongPressSelected and afterDrawing.
 */
package pl.welvero.imapmobile.common.listener;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;

import com.esri.arcgisruntime.geometry.AreaUnit;
import com.esri.arcgisruntime.geometry.AreaUnitId;
import com.esri.arcgisruntime.geometry.GeodeticCurveType;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.geometry.LinearUnit;
import com.esri.arcgisruntime.geometry.LinearUnitId;
import com.esri.arcgisruntime.geometry.Multipart;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;

import java.util.ArrayList;

public abstract class MapDrawingListener extends DefaultMapViewOnTouchListener implements MapDrawingInterface
{
    private GraphicsOverlay graphicsLayer;
    /**
     * Vertices in map coordinates, in drawing order; midPoints is rebuilt from them on every
     * refresh and is the list that taps are tested against.
     */
    private ArrayList<Point> points = new ArrayList<>(), midPoints = new ArrayList<>();
    private Multipart multiPart;
    private MapView mvMap;
    private boolean
            longPressActive,
            midpointselected = false,
            vertexselected = false;
    private GeometryType editingMode = GeometryType.UNKNOWN;
    /**
     * Index into midPoints when midpointselected is set, or into points when vertexselected is
     * set.
     */
    private int insertingindex;

    public MapDrawingListener(Context context, MapView mvMap, GraphicsOverlay graphicsLayer)
    {
        super(context, mvMap);
        this.mvMap = mvMap;
        this.graphicsLayer = graphicsLayer;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1)
    {
        // Switching auto-pan off stops the location display from re-centering the map while the
        // user flings it.
        if (mvMap.getLocationDisplay() != null)
            mvMap.getLocationDisplay().setAutoPanMode(LocationDisplay.AutoPanMode.OFF);
        return super.onFling(motionEvent, motionEvent1, v, v1);
    }

    @Override
    public void onLongPress(MotionEvent motionEvent)
    {
        // A long press tells the listener and sets a flag. The point is handled when the finger
        // lifts.
        super.onLongPress(motionEvent);
        onLongPressSelected(motionEvent);
        longPressActive = true;
    }

    @Override
    public boolean onUp(MotionEvent motionEvent)
    {
        // Only a lift that ends a long press adds or edits a point; ordinary lifts pass straight
        // through.
        if (longPressActive)
        {
            longPressActive = false;
            managePointsLogic(motionEvent);
        }
        return super.onUp(motionEvent);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent)
    {
        managePointsLogic(motionEvent);
        return super.onSingleTapConfirmed(motionEvent);
    }

    private void managePointsLogic(MotionEvent motionEvent)
    {
        if (editingMode == GeometryType.UNKNOWN) return;

        android.graphics.Point touchPoint = new android.graphics.Point();
        touchPoint.x = (int) motionEvent.getX();
        touchPoint.y = (int) motionEvent.getY();
        Point pt = mvMap.screenToLocation(touchPoint);

        // Point mode keeps at most one vertex, and because the list is emptied before the
        // selection search, each tap simply replaces the point.
        if (editingMode == GeometryType.POINT) points.clear();

        // A selection made by an earlier tap is applied now at the new location, and movePoint
        // then clears both flags.
        if (midpointselected || vertexselected)
        {
            movePoint(pt);
        }
        else
        {
            // Midpoints are tested first, so when a tap is within reach of both a midpoint and a
            // vertex, the midpoint wins.
            int selectionindex = getSelectedIndex(
                    +motionEvent.getX(),
                    +motionEvent.getY(),
                    midPoints);
            if (selectionindex != -1)
            {
                midpointselected = true;
                insertingindex = selectionindex;
            }

            if (!midpointselected)
            {
                selectionindex = getSelectedIndex(
                        +motionEvent.getX(),
                        +motionEvent.getY(),
                        points);
                if (selectionindex != -1)
                {
                    vertexselected = true;
                    insertingindex = selectionindex;
                }
            }
            // A tap that selected nothing appends a new vertex at the end; a tap that selected
            // something adds nothing yet.
            if (!(midpointselected || vertexselected)) points.add(pt);
        }

        refresh();
    }

    /**
     * Clears every graphic in the overlay and adds them back as shape, then midpoints, then
     * vertices. Selection uses the midpoints computed here, so changes to points should be
     * followed by a refresh.
     */
    public void refresh()
    {
        graphicsLayer.getGraphics().clear();
        drawPolyline();
        drawMidPoints();
        drawVertices();
    }

    private void drawMidPoints()
    {
        midPoints.clear();
        if (points.size() > 1)
        {
            for (int i = 1; i < points.size(); i++)
            {
                Point p1 = points.get(i - 1);
                Point p2 = points.get(i);
                Point mp = new Point((p1.getX() + p2.getX()) / 2,
                        (p1.getY() + p2.getY()) / 2);
                midPoints.add(mp);
            }
            // A polygon also closes back to its first vertex, so it gets one extra midpoint.
            // Example with vertices A, B, C: the midpoints are AB at index 0, BC at 1 and CA at 2.
            if (editingMode == GeometryType.POLYGON)
            {
                Point p1 = points.get(0);
                Point p2 = points.get(points.size() - 1);
                Point mp = new Point((p1.getX() + p2.getX()) / 2,
                        (p1.getY() + p2.getY()) / 2);
                midPoints.add(mp);
            }
            int i = 0;
            for (Point p : midPoints)
            {
                Graphic graphic;
                // The selected midpoint is filled with the selection color; midpoint handles are
                // size 10, smaller than the size-15 vertices.
                if (midpointselected && insertingindex == i)
                    graphic = new Graphic(p, getCircleSymbol(getSelectionColor(), getLineColor(), 10));
                else
                    graphic = new Graphic(p, getCircleSymbol(getFillColor(), getLineColor(), 10));
                graphicsLayer.getGraphics().add(graphic);
                i++;
            }
        }
    }

    private void drawVertices()
    {
        int i = 0;
        for (Point p : points)
        {
            Graphic graphic;
            if (vertexselected && i == insertingindex)
            {
                graphic = new Graphic(p, getCircleSymbol(getSelectionColor(), getLineColor(), 15));
                graphicsLayer.getGraphics().add(graphic);
            }
            else
            {
                graphic = new Graphic(p, getCircleSymbol(getFillColor(), getLineColor(), 15));
                graphicsLayer.getGraphics().add(graphic);
                // Attaches the overlay to the map view if it is not there yet, for instance after
                // clearGraphics removed every overlay.
                if (!mvMap.getGraphicsOverlays().contains(graphicsLayer))
                    mvMap.getGraphicsOverlays().add(graphicsLayer);
            }
            i++;
        }
    }

    public SimpleMarkerSymbol getCircleSymbol(int fillColor, int outlineColor, int size)
    {
        SimpleMarkerSymbol circle = new SimpleMarkerSymbol(
                SimpleMarkerSymbol.Style.CIRCLE, fillColor, size);
        circle.setOutline(new SimpleLineSymbol(SimpleLineSymbol.Style.NULL, outlineColor, 3));
        return circle;
    }

    /**
     * Applies the pending selection. A midpoint at index k inserts the new vertex at k + 1,
     * between the segment's ends: vertices A, B, C with midpoint 1 become A, B, P, C. The closing
     * midpoint 2 of a triangle appends P after C, which places it on the C-to-A edge. A selected
     * vertex is replaced in place.
     */
    void movePoint(Point mapPoint)
    {
        if (midpointselected)
        {
            if (insertingindex + 1 >= 0 && insertingindex + 1 <= points.size())
                points.add(insertingindex + 1, mapPoint);
        }
        else if (vertexselected)
        {
            ArrayList<Point> newpoints = new ArrayList<>();
            for (int i = 0; i < points.size(); i++)
            {
                if (i == insertingindex)
                {
                    newpoints.add(mapPoint);
                }
                else
                {
                    newpoints.add(points.get(i));
                }
            }
            points.clear();
            points.addAll(newpoints);
        }
        midpointselected = false;
        vertexselected = false;
    }

    private int getFillColor()
    {
        // Red at half opacity: alpha 255 * 0.5 = 127.5, which rounds to 128.
        return adjustAlpha(Color.RED, 0.5F);
    }

    private int getLineColor()
    {
        return Color.RED;
    }

    private int getSelectionColor()
    {
        return Color.BLACK;
    }

    /**
     * Scales a color's alpha by factor and keeps its RGB. Example: black with factor 0.20 gives
     * alpha round(255 * 0.2) = 51.
     */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor)
    {
        int alpha = Math.round((float) Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    private void drawPolyline()
    {
        int pointsSize = points.size();
        // With zero or one vertex the multipart is cleared, but listeners are still notified.
        if (pointsSize <= 1)
        {
            this.multiPart = null;
            afterDrawing();
            return;
        }

        PointCollection polylinepoints = new PointCollection(mvMap.getSpatialReference());
        polylinepoints.addAll(points);


        // Any mode other than POLYLINE builds a Polygon; POINT mode never reaches this line
        // because it keeps at most one vertex.
        if (editingMode == GeometryType.POLYLINE)
        {
            this.multiPart = new Polyline(polylinepoints);
        }
        else
            this.multiPart = new Polygon(polylinepoints);

        for (int i = 1; i < points.size(); i++)
        {
        }

        Graphic graphic = null;
        if (editingMode == GeometryType.POLYLINE)
        {
            graphic = new Graphic(getMultiPath(), getLineSymbol());

        }
        else if (editingMode == GeometryType.POLYGON)
        {
            SimpleFillSymbol fm = new SimpleFillSymbol();
            fm.setOutline(getLineSymbol());
            fm.setColor(adjustAlpha(Color.BLACK, 0.20F));
            graphic = new Graphic(getMultiPath(), fm);
        }

        // Listeners are notified before the shape graphic is added. During afterDrawing,
        // getMultiPath already holds the new shape, but the overlay does not show it yet.
        afterDrawing();

        graphicsLayer.getGraphics().add(graphic);
    }

    public SimpleLineSymbol getLineSymbol()
    {
        return new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID,
                getLineColor(), 1.0F);
    }

    /**
     * Finds the point whose screen position is nearest the tap, by squared pixel distance, and
     * accepts it only within 40 pixels (1600 = 40 squared). Example: 30 px right and 20 px down
     * gives 900 + 400 = 1300, accepted; 30 and 30 gives 1800, rejected. A null or empty list gives
     * -1.
     */
    int getSelectedIndex(double x, double y, ArrayList<Point> points)
    {
        if (points == null || points.size() == 0) return -1;
        double min = Double.MAX_VALUE;
        int selectionindex = -1;

        for (int i = 0; i < points.size(); i++)
        {
            Point p3 = new Point(
                    (int) points.get(i).getX(),
                    (int) points.get(i).getY(),
                    mvMap.getSpatialReference());
            android.graphics.Point sp = mvMap.locationToScreen(p3);

            double distance = (
                    (sp.x - x) * (sp.x - x) + (sp.y - y) * (sp.y - y));
            if (distance < min)
            {
                min = distance;
                selectionindex = i;
            }
        }

        if (min < 1600) return selectionindex;
        else return -1;
    }

    /**
     * Removes every overlay from the map view, not only this listener's; drawVertices attaches
     * this one again once a vertex is drawn.
     */
    public void clearGraphics()
    {
        clearData();
        mvMap.getGraphicsOverlays().clear();
        afterDrawing();
    }

    /**
     * Resets the geometry only; selection flags, editing mode and the overlay's graphics stay as
     * they are until the next refresh.
     */
    public void clearData()
    {
        points.clear();
        midPoints.clear();
        setMultiPath(null);
    }


    /**
     * Drops the last vertex without redrawing; call refresh to update the overlay, midPoints and
     * multiPart.
     */
    public void undoDrawingPoint()
    {
        if (points != null && points.size() > 0)
            points.remove(points.size() - 1);
    }

    public Multipart getMultiPath()
    {
        return multiPart;
    }

    public void setMultiPath(Multipart multiPath)
    {
        this.multiPart = multiPath;
    }

    /**
     * Returns multiPart when the last refresh built one, otherwise the lone vertex if exactly one
     * exists, otherwise null.
     */
    public Geometry getGeometry()
    {
        if (multiPart != null)
        {
            return multiPart;
        }
        else if (points.size() == 1)
        {
            return points.get(0);
        }
        else return null;
    }

    public GeometryType getEditingMode()
    {
        return editingMode;
    }

    public void setEditingMode(GeometryType editingMode)
    {
        this.editingMode = editingMode;
    }

    /**
     * Geodesic area in square meters of the current multipart, or 0 when there is none.
     */
    public double getArea()
    {
        double area = 0;
        if (multiPart != null)
        {
            area = GeometryEngine.areaGeodetic(getMultiPath(), new AreaUnit(AreaUnitId.SQUARE_METERS), GeodeticCurveType.GEODESIC);
        }
        return area;
    }

    /**
     * Geodesic length in meters of the current multipart, or 0 when there is none.
     */
    public double getLength()
    {
        double length = 0;
        if (multiPart != null)
        {
            length = GeometryEngine.lengthGeodetic(getMultiPath(), new LinearUnit(LinearUnitId.METERS), GeodeticCurveType.GEODESIC);
        }

        return length;
    }

    /**
     * Later refreshes draw into the new overlay; graphics already in the old one are left there.
     */
    public void setGraphicsLayer(GraphicsOverlay graphicsLayer)
    {
        this.graphicsLayer = graphicsLayer;
    }
}
