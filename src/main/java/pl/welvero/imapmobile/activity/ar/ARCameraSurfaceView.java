package pl.welvero.imapmobile.activity.ar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view wyświetlający obraz z kamery urządzenia.
 * Bazuje na podstawowych funkcjach android.hardware.Camera przez klasę ARHandler.
 */
public class ARCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ARCameraSurfaceView";
    private SurfaceHolder mHolder;
    private ARHandler arHandler;

    /**
     * Konstruktor widoku kamery AR.
     *
     * @param context kontekst aplikacji
     * @param attr atrybuty widoku
     */
    public ARCameraSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * The preview starts here only if ARHandler has already opened a camera.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (arHandler.getCamera() != null) {
            startPreview();
        }
    }

    /**
     * A running preview is stopped before it is reattached after a size or format change. A failed
     * stop is ignored because the preview may not be running yet.
     */
    @Override public void surfaceChanged(SurfaceHolder holder, int format, int w, int h){
        if (mHolder.getSurface() == null) {
            return;
        }

        try {
            arHandler.getCamera().stopPreview();
        } catch (Exception e){
        }
        this.startPreview();
    }

    /**
     * Every failure is only logged, including a missing camera: the NullPointerException from
     * getCamera is caught here.
     */
    private void startPreview() {
        try {
            arHandler.getCamera().setPreviewDisplay(mHolder);
            arHandler.getCamera().startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Ustawia referencję do ARHandler.
     *
     * @param arHandler obiekt obsługujący logikę AR
     */
    public void setARHandler(ARHandler arHandler) {
        this.arHandler = arHandler;
    }

    /**
     * The camera is released by ARHandler from the activity's onPause, not when the surface goes
     * away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
