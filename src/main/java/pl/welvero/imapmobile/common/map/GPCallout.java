/*
 * Shows a map callout for a geometry in one of two ways. It either opens the full identify
 * fragment at the callout position, or it drops an animated pin. For the pin, a temporary
 * ImageView is laid over the MapView and animated downwards; when the animation ends, a marker
 * graphic flagged with isCallout is added to the map's graphics overlay and the temporary view is
 * removed. If an image URL is given, an ImageTask downloads it first and the rest of the flow runs
 * when the download finishes.
 */
package pl.welvero.imapmobile.common.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.common.GeometryFactory;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.fragments.FragmentManager;

public class GPCallout {
	
	private static final String TAG = "GPCallout";
	public static final String IS_CALLOUT_ATTRIBUTE_KEY = "isCallout";
	private final IGPMapView gpMapView;
	private final MainActivity mainActivity;
	private Context context;
	ImageView pinView;
	MapView mapView;
	private Animation myAnim;
	public GPCallout(MapView mapView, IGPMapView gpMapView, MainActivity activity){
		this.gpMapView = gpMapView;
		this.mainActivity = activity;
		this.context = mapView.getContext();
		this.mapView = mapView;
	}

	public void showCallout(Geometry geometry, String name, String description, String imageUrl, String imageActionId, Map<String, Object> attributes, boolean makePinCallout, boolean isMobile, double scale){

		// With an image URL, showFullIdentifyFragment runs once the download finishes.
		if(imageUrl != null && !imageUrl.isEmpty()){
			new ImageTask(imageUrl, image -> showFullIdentifyFragment(geometry, name, description, attributes, makePinCallout, isMobile, scale)).execute();
		} else {
			showFullIdentifyFragment(geometry, name, description, attributes, makePinCallout, isMobile, scale);
		}
	}

	/**
	 * Nothing is shown when the map has no spatial reference yet, because the callout position
	 * cannot be computed without it.
	 */
	private void showFullIdentifyFragment(Geometry geometry, String name, String description, Map<String, Object> attributes, boolean makePinCallout, boolean isMobile, double scale){

		SpatialReference sr = gpMapView.getSpatialReference();
		if(sr != null) {
			Point point = GeometryFactory.getCalloutPosition(geometry, sr);
			if (makePinCallout) {
				showPointCallout(point, name, description, attributes, scale);
			} else {
				FragmentManager.getInstance().showFullIdentifyFragment(mainActivity, point, name, gpMapView.getScale(), sr.getWkid(), gpMapView.getExtent(), attributes, description, isMobile);
			}
		}
	}

	/**
	 * This path passes null name and description, so showPin drops the pin but opens no identify
	 * fragment; the current map scale is reused as the target scale.
	 */
	public void showPointCallout(Geometry geometry) {
		showPointCallout(geometry, null, null, new HashMap<>(), mapView.getMapScale());
	}

	private void showPointCallout(Geometry geometry, String name, String description, Map<String, Object> attributes, double scale){
		Point point = GeometryFactory.getCalloutPosition(geometry, gpMapView.getSpatialReference());

		showPin(point, name, description, attributes, scale);
		
	}
	/**
	 * Clears every graphic in the overlay, not only pin markers.
	 */
	public void hide() {
		gpMapView.getGraphicsLayer().getGraphics().clear();
	}

	/**
	 * The view is moved off-screen before it is removed, and the reference is set to null so that
	 * later callbacks see that the pin is gone.
	 */
	final void hidePinView() {
		if(pinView != null){
			pinView.setX(-200);
			pinView.setY(-200);
			mapView.removeView(pinView);
			pinView = null;
		}
	}
	
	/**
	 * The view starts at (-200, -200), off-screen, until showPin moves it over the target point.
	 */
	private void createPinView(){

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);

		pinView = new ImageView(context);
		pinView.setImageResource(R.drawable.gp_marker);
		pinView.setX(-200);
		pinView.setY(-200);

		mapView.addView(pinView, params);
		pinView.setVisibility(View.VISIBLE);
	}
	
	final void addPinMarker(Point point){
		BitmapDrawable pinDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.gp_marker);
		PictureMarkerSymbol pinSymbol = new PictureMarkerSymbol(pinDrawable);
		// Shifts the symbol by half the image height in dp; for example, a 100 px image at 320 dpi
		// becomes 50 dp, so the offset is 25.
		pinSymbol.setOffsetY(convertPixelsToDp(pinDrawable.getIntrinsicHeight(), context)/2);
		Map<String, Object> attributes = new HashMap<>();
		attributes.put(IS_CALLOUT_ATTRIBUTE_KEY, true);
		Graphic pinGraphic = new Graphic(point, attributes, pinSymbol);
		// Makes sure the overlay exists before the graphic is added to it.
		gpMapView.addGraphicLayer();
		gpMapView.getGraphicsLayer().getGraphics().add(pinGraphic);
		Log.d("pin", "pinezka " + point.toString());
	}

	/**
	 * Divides by the density scale, densityDpi / 160; for example, 240 px at 480 dpi gives 240 / 3
	 * = 80.
	 */
	public static float convertPixelsToDp(float px, Context context){
		return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}

	/**
	 * Each call creates a new pin view, so the view from an earlier call is replaced in pinView.
	 */
	private void showPin(Point position, String name, String description, Map<String, Object> attributes, double scale) {

		createPinView();
		// A null position falls back to (0, 0), so the pin is still shown somewhere on the map.
		Point point = position !=null ? position : new Point(0 ,0);

		Log.d(TAG, mapView.getSpatialReference().toJson());
		Log.d(TAG, String.valueOf(point.getSpatialReference()));
		final android.graphics.Point screenPoint = mapView.locationToScreen(point);

		// Runs 25 ms later, after the view has been added; getWidth and getHeight read 0 before
		// the view is laid out.
		new Handler().postDelayed(() -> {
			try{
				// Puts the bottom centre of the image on the point; for example, screen (500, 800)
				// with a 40 x 60 view gives x = 480 and y = 740.
				pinView.setX(screenPoint.x - pinView.getWidth() / 2f);
				pinView.setY(screenPoint.y - pinView.getHeight());
				Log.d("TEST", pinView.getX() + " " + pinView.getY() + " " + context + " " + pinView + " " + mapView);
			}catch (Exception e) {
				Log.d(TAG, "pinView is null");
			}
			// Cancels an animation that is still running from an earlier pin before a new one
			// starts.
			if(myAnim != null) {
				myAnim.cancel();
			}
			myAnim = AnimationUtils.loadAnimation(context, R.anim.from_top);
			myAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animationStart) {
					if(pinView != null){
						pinView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationEnd(Animation animationEnd) {
					addPinMarker(point);
					// A scale of 0 keeps the current map scale.
					if(scale != 0) {
						mapView.setViewpointScaleAsync(scale);
					}
					// The overlay view is removed 50 ms after the marker graphic is added.
					new Handler().postDelayed(() -> hidePinView(), 50);

				}

				@Override
				public void onAnimationRepeat(Animation animationStart) {

				}
			});
			pinView.startAnimation(myAnim);

			// Only the bare pin is shown when there is neither a name nor a description.
			if (name == null && description == null) return;

			FragmentManager.getInstance().showFullIdentifyFragment(mainActivity, point, name, gpMapView.getScale(),
					gpMapView.getSpatialReference().getWkid(), gpMapView.getExtent(), attributes, description, true);
		}, 25);

	}

	/**
	 * Fetches the bitmap off the main thread and passes it to the listener in onPostExecute; the
	 * bitmap is null when the URL cannot be parsed.
	 */
	static class ImageTask extends AsyncTask<Void, Void, Bitmap> {
		private final String image;
		private Listener listener;
		ImageTask(String image, Listener listener) {
			this.image = image;
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {
			try {
				return Utils.getInstance().getImage(new URL(image));
			} catch (MalformedURLException e) {
				Log.e(TAG, "Błąd podczas parsowania URL: " + image);
				return null;
			}
		}

		@Override
		protected void onPostExecute(
				Bitmap bitmap) {
			listener.onTaskFinished(bitmap);
		}

		public interface Listener {
			void onTaskFinished(Bitmap image);
		}

	}
}
