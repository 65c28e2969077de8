package pl.welvero.imapmobile.activity.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * Widok wyświetlający obiekty AR.
 * Jest nakładką nad ARCameraSurfaceView i rysuje obiekty AR na ekranie
 */
public class ARSurfaceView extends View implements CameraViewChangeListener {
    /**
     * Redrawn through invalidate whenever ARHandler reports a new set of visible objects.
     */
    private static final String TAG = "ARSurfaceView";
    private ARHandler arHandler;
    private SurfaceHolder mHolder;
    private Paint drawPaint;
    private Paint centeredPaint;

    /**
     * Konstruktor widoku powierzchni AR.
     *
     * @param context kontekst aplikacji
     * @param attr atrybuty widoku
     */
    public ARSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        setupPaint();
    }

    /**
     * Inicjalizuje obiekty Paint dla rysowania obiektów AR.
     */
    private void setupPaint() {
        // Setup paint with color and stroke styles
        drawPaint = new Paint();
        drawPaint.setColor(Color.WHITE);
        drawPaint.setAlpha(100);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(3);
        drawPaint.setTextSize(20);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);

        centeredPaint = new Paint();
        centeredPaint.setColor(Color.WHITE);
        centeredPaint.setAntiAlias(true);
        centeredPaint.setStrokeWidth(5);
        centeredPaint.setTextSize(50);
        centeredPaint.setStyle(Paint.Style.STROKE);
        centeredPaint.setStrokeJoin(Paint.Join.ROUND);
        centeredPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMyStuff(canvas);
    }

    /**
     * Rysuje obiekty AR na płótnie.
     * Rysuje okrąg dla obiektów bez symbolu, obiekty z symbolem są pomijane.
     * Podświetla wyśrodkowany obiekt grubszą linią.
     *
     * @param canvas płótno do rysowania
     */
    public void drawMyStuff(final Canvas canvas) {

        // setARHandler must have run before the first draw.
        int width = canvas.getWidth();
        // rysuje okrąg w centrum ekranu
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, 60, drawPaint);
        for(ARObject arObject : this.arHandler.getObjectsInView()) {
            float position = this.arHandler.getObjectPositionX(arObject, width);
            // Off-screen objects are skipped. isCentered, which also updates the callout, runs
            // only for objects that are drawn.
            if (position < 0 || position > width) {
                continue;
            }
            Paint paint = this.drawPaint;
            if (this.arHandler.isCentered(arObject, width)) {
                paint = this.centeredPaint;
            }

            // isDrawWithSymbol always returns false, so every object is drawn as a 10 px circle.
            if (!arObject.isDrawWithSymbol()) {
                canvas.drawCircle(position, canvas.getHeight() / 2, 10, paint);
            }
        }
    }

    /**
     * Ustawia referencję do ARHandler.
     *
     * @param arHandler obiekt obsługujący logikę AR
     */
    public void setARHandler(ARHandler arHandler) {
        this.arHandler = arHandler;
        // Each call registers this view again, so calling it twice delivers every update twice.
        arHandler.registerViewChangeListener(this);
    }

    @Override
    public void onViewChanged() {
        this.invalidate();
    }
}
