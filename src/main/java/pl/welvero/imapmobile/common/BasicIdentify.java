/*
 * Identifies what lies under a map point by sending an HTTP GET to a configured identify service
 * and handing back the response. The request parameters come from the point plus the spatial
 * reference, extent and scale captured at construction. The URL is the configured service URL, an
 * optional logical layer segment and the word BasicIdentify. run delivers the raw response to a
 * callback, while runAndShowResultsCallout parses it and shows it through callout events on the
 * shared event bus. Protected builders let subclasses change the request data or URL.
 */
package pl.welvero.imapmobile.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.Map;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.event.CalloutHideEvent;
import pl.welvero.imapmobile.common.event.CalloutShowEvent;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.identify.IdentifyUtils;
import pl.welvero.imapmobile.common.map.MapInfo;

public class BasicIdentify {

    protected final Point point;
    protected final Context context;
    protected final SpatialReference spatialReference;
    protected final Polygon extent;
    protected final double scale;

    /**
     * Read inside the delayed task, so a change made within 250 ms of calling
     * runAndShowResultsCallout still takes effect.
     */
    private boolean showLoadingCallout = true;

    public BasicIdentify(Point point, Context context, SpatialReference spatialReference, Polygon extent, double scale) {
        this.point = point;
        this.context = context;
        this.spatialReference = spatialReference;
        this.extent = extent;
        this.scale = scale;
    }

    public BasicIdentify(Point point, MapInfo mapInfo) {
        this(point, mapInfo.getContext(), mapInfo.getSpatialReference(), mapInfo.getExtent(), mapInfo.getScale());
    }

    public BasicIdentify(Point point, MapInfo mapInfo, float mapWidth, float mapHeight) {
        this(point, mapInfo.getContext(), mapInfo.getSpatialReference(), mapInfo.getExtent(), mapInfo.getScale());
    }

    /**
     * On success the callback receives the original point and the raw response string; on error
     * the callback is never called and only a CalloutHideEvent is posted, which also removes any
     * loading callout.
     */
    public void run(IOnResultCallback onResultCallback) {
        new HttpAsyncRequest<String>(getRequestData(point), getRequestUrl(), "GET") {

            @Override
            public void afterExecute(String result) {
                onResultCallback.onResult(point, result);
            }

            @Override
            public void onError(String response) {
                GPEventBus eventBus = GPEventBus.getInstance();
                eventBus.post(new CalloutHideEvent());
            }
        };
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread.
     */
    public void runAndShowResultsCallout() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            GPEventBus eventBus = GPEventBus.getInstance();
            // The loading callout, when enabled, is shown first, then replaced by the result
            // callout when the response arrives.
            if (showLoadingCallout) {
                eventBus.post(new CalloutShowEvent(point, true));
            }
            run(((point1, response) -> {
                String resultValues = IdentifyUtils.getInstance().parseBasicIdentifyResults(response);
                // An empty parse result is replaced by a localized no-data message, so the callout
                // never shows blank.
                if (resultValues.isEmpty()) {
                    resultValues = context.getString(R.string.noDataToPresent);
                }
                Log.d("devlog", "odp z serwera: " + resultValues);
                // Posted for the same point as the loading callout but with the flag false instead
                // of true.
                eventBus.post(new CalloutShowEvent(point, resultValues, false));
            }));
        }, 250);
    }

    protected Map<String, String> getRequestData(Point point) {
        return IdentifyUtils.getInstance().createBasicIdentifyRequestData(context, point, spatialReference, extent, scale);
    }

    protected String getRequestUrl() {
        return getServiceUrl() + getBasicIdentifySegment();
    }

    /**
     * For example, with the param set to 7 the segment is 7/, and with the param absent it is
     * empty, so the path is just BasicIdentify.
     */
    protected String getLogicalLayerSegment() {
        return Config.getInstance().getIdentifyConfig().getParams().containsParam("basicIdentifyLogicalLayerId") ? Config.getInstance().getIdentifyConfig().getParams().getParamValue("basicIdentifyLogicalLayerId") + "/" : "";
    }

    private String getBasicIdentifySegment() {
        return getLogicalLayerSegment() + "BasicIdentify";
    }

    /**
     * Adds a slash only when it is missing, so svc and svc/ both lead to svc/7/BasicIdentify.
     */
    protected String getServiceUrl() {
        String serviceUrl = Config.getInstance().getIdentifyConfig().getParams().getParamValue("serviceUrl");
        return !serviceUrl.endsWith("/") ? serviceUrl + "/" : serviceUrl;
    }

    public boolean isShowLoadingCallout() {
        return showLoadingCallout;
    }

    public void setShowLoadingCallout(boolean showLoadingCallout) {
        this.showLoadingCallout = showLoadingCallout;
    }
}
