/*
 * Draws a map scale bar as a transparent view stacked above the map. Once the surface exists, the
 * view's pixel edges are fixed. Each draw then projects the left and right ends of the top edge
 * into map points and rounds the map distance between them down to 1, 2 or 5 times a power of ten.
 * It pulls the end point in by the remainder and projects it back to get the bar's pixel width.
 * That width is split into 4 or 5 equal ticks joined by a baseline, labelled only at the first and
 * last tick, and every stroke and label is drawn black under white for an outline.
 */
package pl.welvero.imapmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.esri.arcgisruntime.geometry.LineSegment;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Unit;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.view.MapView;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.utils.ImageUtils;
import pl.welvero.imapmobile.common.utils.MeasureUnitsParser;

public class ScaleBar extends SurfaceView implements SurfaceHolder.Callback {

    private volatile ArcGISMap map;
    private MapView view;
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Y of the tick tops; the 50 only holds until surfaceCreated replaces it with bottom minus
     * 10dp, and labels sit 5px above it.
     */
    private int segmentHeight = 50;
    private int alpha;
    private int baseStroke;
    private int borderWidth;
    private float textSize;

    private Paint linePaint;
    private Paint textPaint;
    private Paint borderPaint;
    private Paint borderTextPaint;

    private LineSegment line;
    /**
     * Y where the ticks end and the baseline runs, 2dp above the view's bottom.
     */
    private int lineBotttomCoordinate;
    /**
     * Map points under the bar's top corners; they are recomputed on every draw, and the end point
     * is then pulled in to the rounded length.
     */
    private Point mapStartPoint;
    private Point mapEndPoint;
    private android.graphics.Point screenStartPoint;


    /**
     * Sizes and alpha are set before the paints are built because each paint reads alpha,
     * baseStroke and textSize when it is created; the registered callback makes surfaceCreated fix
     * the pixel coordinates later.
     */
    public ScaleBar(Context context, ArcGISMap map, MapView view) {
        super(context);
        this.map = map;
        this.view = view;
        textSize = ImageUtils.spToPx(12, context);
        initProperties();
        initPaint();
        initTextPaint();
        initBorderPaint();
        initTextBorderPaint();
        this.getHolder().addCallback(this);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceView skips onDraw by default, so drawing is turned on only here, after which the
        // coordinates below are filled before any draw can use them.
        this.setWillNotDraw(false);
        initViewCoordinates();
        initSegmentTopPosition();
        initStartPoint();
        setMapPoints();
        initLine();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    private void initSegmentTopPosition() {
        try {
            segmentHeight = ImageUtils.dpToPx(10);
            segmentHeight = bottom - segmentHeight;
        } catch (Exception e) {
            Log.e(ScaleBar.class.getName(), "Blad ustawiania wysokosci podzialki", e);
        }
    }

    private void initProperties() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                getContext().getResources().getDimensionPixelSize(R.dimen.scaleBarWidth),
                getContext().getResources().getDimensionPixelSize(R.dimen.scaleBarHeight));
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.basicPadding);
        layoutParams.setMargins(margin, 0, margin, margin);
        this.setLayoutParams(layoutParams);
        // Placing the surface on top with a transparent pixel format lets the bar sit over the map
        // with only its strokes and labels visible.
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        alpha = 150;
        baseStroke = ImageUtils.dpToPx(3);
        borderWidth = 2;
    }

    private void initViewCoordinates() {
        left = this.getLeft();
        // The measured span ends 20dp before the view's right edge.
        right = this.getRight() - ImageUtils.dpToPx(20);
        top = this.getTop();
        bottom = this.getBottom();
        lineBotttomCoordinate = bottom - ImageUtils.dpToPx(2);
    }


    private void initLine() {
    }

    private void initStartPoint() {
        screenStartPoint = new android.graphics.Point(left, top);
    }

    private void setMapPoints() {
        android.graphics.Point screenTopLeft = new android.graphics.Point(left, top);
        android.graphics.Point screenTopRight = new android.graphics.Point(right, top);
        // onDraw skips drawing when either projected point is null.
        mapStartPoint = view.screenToLocation(screenTopLeft);
        mapEndPoint = view.screenToLocation(screenTopRight);
    }

    private void setLinePoints() {
        line = new LineSegment(mapStartPoint, mapEndPoint);
    }


    private void initPaint() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAlpha(alpha);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(baseStroke);
    }

    private void initTextPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        float textSize = this.textSize;
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(baseStroke);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void initTextBorderPaint() {
        borderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderTextPaint.setColor(Color.BLACK);
        borderTextPaint.setAlpha(alpha);
        float textSize = this.textSize;
        borderTextPaint.setTextSize(textSize);
        borderTextPaint.setStyle(Paint.Style.STROKE);
        borderTextPaint.setStrokeWidth(2);
        borderTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }


    public void initBorderPaint() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setAlpha(alpha);
        // Wider than the line paint by borderWidth, so this black stroke shows as an outline
        // around the white line drawn over it.
        borderPaint.setStrokeWidth(baseStroke + borderWidth);
        float textSize = this.textSize;
        borderPaint.setTextSize(textSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Projection is redone on every draw, so the bar reflects the map's current extent
            // rather than the one at surface creation.
            setMapPoints();
            if (mapStartPoint != null && mapEndPoint != null) {
                setLinePoints();
                // Changes mapEndPoint but not line, so later length calculations in drawSegments
                // still see the full span and reach the same rounded value.
                setXCoordinateForEndPoint();
                canvas.save();
                canvas.restore();
                drawScale(canvas);
            }
        } catch (Exception e) {
            Log.e(ScaleBar.class.getName(), "Problem z rysowaniem podzialki skalowej", e);
        }
    }


    /**
     * Moves the end point left along X by the excess over the rounded length; a span of 3742.8 map
     * units rounds to 2000, so X drops by 1742.8.
     */
    private void setXCoordinateForEndPoint() {
        double lineLength = calculateLength2D();
        double diff = getDifference(lineLength);
        mapEndPoint = new Point(mapEndPoint.getX() - diff, mapEndPoint.getY(), map.getSpatialReference());
    }

    private double calculateLength2D() {
        double dx = line.getStartPoint().getX() - line.getEndPoint().getX();
        double dy = line.getStartPoint().getY() - line.getEndPoint().getY();
        return Math.sqrt((dx * dx) + (dy * dy));
    }


    private double getDifference(double lineLength) {
        return lineLength - calculateScaleBarLengthInMapUnits((int) lineLength);
    }


    /**
     * Projects the shortened end point back to pixels and subtracts the start x stored at surface
     * creation.
     */
    private float getScaleBarWidthInScreenUnits() {
        android.graphics.Point screenPointEnd = view.locationToScreen(mapEndPoint);
        return (float) screenPointEnd.x - screenStartPoint.x;
    }


    /**
     * Keeps the order of magnitude and rounds the leading digit down to 1, 2 or 5: 3742 has 4
     * digits and leading 3, giving 2 × 10^3 = 2000; 7100 gives 5000; 1999 gives 1000. A span under
     * 1 truncates to 0 and yields 1, so the end point then moves right.
     */
    private double calculateScaleBarLengthInMapUnits(int lengthInMapUnits) {
        String mapUnits = String.valueOf(lengthInMapUnits);
        int numberOfDigits = getNumberOfDigits(lengthInMapUnits);
        int firstDigit = Integer.parseInt(mapUnits.substring(0, 1));
        int multiplier = 5;
        if (firstDigit < 2) {
            multiplier = 1;
        } else if (firstDigit >= 2 && firstDigit < 5) {
            multiplier = 2;
        }
        return multiplier * (Math.pow(10, numberOfDigits - 1));
    }


    private int getNumberOfDigits(int lengthInMapUnits) {
        int numberOfDigigts = 0;
        try {
            String mapUnits = String.valueOf(lengthInMapUnits);
            numberOfDigigts = mapUnits.length();
        } catch (Exception e) {
        }
        return numberOfDigigts;
    }


    /**
     * Reads the first character of the float's text form, so 2000.0 gives 4 parts of 500 and
     * 5000.0 gives 5 parts of 1000.
     */
    private int getNumberOfParts(float scaleBarLenghtMapUnits) {
        String scaleMapUnits = String.valueOf(scaleBarLenghtMapUnits);
        int firstDigit = Integer.parseInt(scaleMapUnits.substring(0, 1));
        return firstDigit < 5 ? 4 : 5;
    }


    private void drawSegmentText(Canvas canvas, float x, String txt) {
        // Labels sit 5px above the tick tops and are centred on the tick by subtracting half their
        // measured width.
        float yTextPosition = segmentHeight - 5;
        float xTextWidth = textPaint.measureText(txt) / 2;
        float xTextPosition = x - xTextWidth;

        // The black stroke pass goes first so the white fill drawn next covers its inside.
        canvas.drawText(txt, xTextPosition, yTextPosition, borderTextPaint); // for border
        canvas.drawText(txt, xTextPosition, yTextPosition, textPaint);
    }

    private void drawSegments(Canvas canvas, float scaleBarWidthInScreenUnits) {
        double lineLength = calculateLength2D();
        double scaleBarLengthInMapUnits = calculateScaleBarLengthInMapUnits((int) lineLength);
        int numberOfParts = getNumberOfParts((float) scaleBarLengthInMapUnits);
        float segmentInScreenUnits = scaleBarWidthInScreenUnits / numberOfParts;
        float segmentInMapUnits = (float) (scaleBarLengthInMapUnits / numberOfParts);
        Path path = new Path();
        // Runs numberOfParts + 1 times so both ends get a tick. For i > 0, lineTo draws the
        // baseline from the previous tick's lower end, where the path's current point was left.
        // moveTo then starts the new tick at its top without joining it to the baseline.
        for (int i = 0; i <= numberOfParts; i++) {
            float x = segmentInScreenUnits * i + this.getX() + getLeftPaddingOffset();
            if (i > 0) {
                path.lineTo(x, lineBotttomCoordinate);
            }

            path.moveTo(x, segmentHeight);
            path.lineTo(x, lineBotttomCoordinate);
            String txt = getSegmentText(numberOfParts, i, segmentInMapUnits);
            drawSegmentText(canvas, x, txt);

        }
        // Border first, then the white line on top, matching the outlined labels.
        canvas.drawPath(path, borderPaint);
        canvas.drawPath(path, linePaint);
    }

    private String getSegmentText(int numberOfParts, int i, float segmentInMapUnits) {
        String txt;
        // The tick's value is truncated to an int before formatting, so the first tick is always
        // 0.
        int mapUnits = (int) (i * segmentInMapUnits);
        // Only the first and last ticks are labelled: the last with the unit abbreviation, the
        // first without it; the rest get empty strings, which draw nothing.
        if (i == numberOfParts) {
            txt = MeasureUnitsParser.getInstance().parseLengthUnits(mapUnits, map.getSpatialReference().getUnit());
        } else if (i == 0) {
            Unit unit = map.getSpatialReference().getUnit();
            txt = MeasureUnitsParser.getInstance().parseLengthUnitsWithoutAbbreviation(mapUnits, unit);
        } else {
            txt = "";
        }
        return txt;
    }

    private void drawScale(Canvas canvas) {
        float scaleBarWidthInScreenUnits = getScaleBarWidthInScreenUnits();
        drawSegments(canvas, scaleBarWidthInScreenUnits);
    }

}
