/*
 * Builds the text of a shared-position message from a template. createBodyText first writes the
 * position's x, y and EPSG id into the acAddPoint action's parameters. It then fills ${title} and
 * ${detail}, the app parameters, a ${gpaction:<id>} reference and finally ${x} and ${y}. The
 * action reference becomes either a JSON actions link or a short one, chosen by the constructor
 * flag, and both link builders read the parameter values that the first step sets.
 */
package pl.welvero.imapmobile.common;

import android.util.Log;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welvero.imapmobile.activity.runinteface.RunSharePosition;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.data.Parameter;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class SharePosition {

    private RunSharePosition runSharePosition;
    private GPAction acAddPoint;
    /**
     * This is false unless the two-argument constructor sets it, so the short link form is the
     * default.
     */
    private boolean isUseFullLink;

    public SharePosition(RunSharePosition runSharePosition) {
        this.runSharePosition = runSharePosition;
        this.acAddPoint = Config.getInstance().getGPAction("acAddPoint");
    }

    public SharePosition(RunSharePosition runSharePosition, boolean useFullLink) {
        this.runSharePosition = runSharePosition;
        this.acAddPoint = Config.getInstance().getGPAction("acAddPoint");
        this.isUseFullLink = useFullLink;
    }

    public String createBodyText(String bodyPattern) {

        initAcAddPointGpActionParamsValues();
        List<GPAction> listOfGpActions = new ArrayList<>();
        listOfGpActions.add(acAddPoint);
        String parsedBodyPattern = replaceByParam(bodyPattern, runSharePosition.getPostitionTitle(), "title");
        parsedBodyPattern = replaceByParam(parsedBodyPattern, runSharePosition.getPositionDeatil(), "detail");
        parsedBodyPattern = Config.getInstance().fillStringWithAppParams(parsedBodyPattern, listOfGpActions);
        parsedBodyPattern = replaceAction(parsedBodyPattern);
        return replaceParams(parsedBodyPattern);
    }

    private String replaceByParam(String parsedBodyPattern, String param, String paramName) {
        Log.d("Dorwin", param+ " = " + paramName);
        // An empty value removes the whole "&name=${name}" fragment, not just the placeholder, so
        // no empty query parameter is left. Otherwise the value is URL-encoded, e.g. "Main St"
        // becomes "Main+St"; if UTF-8 is rejected it falls back to the platform default encoding.
        if (param == null || param.isEmpty()) {
            return parsedBodyPattern.replace("&"+paramName+"=${"+paramName+"}", "");
        }

        try {
            param = URLEncoder.encode(param, "UTF-8");
            return parsedBodyPattern.replace("${"+paramName+"}", param);
        } catch (UnsupportedEncodingException e) {
            param = URLEncoder.encode(param);
            return parsedBodyPattern.replace("${"+paramName+"}", param);
        }
    }

    private String replaceAction(String parsedBodyPattern) {
        String actionRef = "${gpaction:"+acAddPoint.getId()+"}";
        // Link parameters are built only when the template actually references this action.
        if (parsedBodyPattern.contains(actionRef)) {
            String linkParams = getLinkParams();
            parsedBodyPattern = parsedBodyPattern.replace(actionRef, linkParams);
        }
        return parsedBodyPattern;
    }

    private String getLinkParams() {
        return isUseFullLink ? generateFullLinkParams(): generateShortLinkParams();
    }

    private void initAcAddPointGpActionParamsValues() {
        for (Parameter param: acAddPoint.getParams().getParamsAsList()) {
            switch (param.getId()) {
                // For a point the envelope collapses to the point itself, so its maximum X and Y
                // are the point's coordinates.
                case "x": param.setValue(formatPositionCoordinate(runSharePosition.getPositionToShare().getExtent().getXMax())); break;
                case "y": param.setValue(formatPositionCoordinate(runSharePosition.getPositionToShare().getExtent().getYMax())); break;
                case "SRS": param.setValue(String.valueOf(runSharePosition.getEpsgId())); break;
            }
        }
    }

    private String formatPositionCoordinate(double d) {
        return Double.toString(d);
    }

    /**
     * Produces actions=<URL-encoded JSON>, e.g.
     * [{"id":<id>,"params":{"geometry":{"x":1.5,"y":2.5,"spatialReference":{"wkid":"2180"}},"visible":true}}]
     * for parameters x, y, SRS and visible=true. "true" and "false" strings become JSON booleans.
     * Any exception, such as a null or non-numeric value, is logged and yields an empty string.
     */
    public String generateFullLinkParams() {
        try {
            JSONArray actions = new JSONArray();
            JSONObject geometry = new JSONObject();

            JSONObject addPointAction = new JSONObject();
            addPointAction.put("id", acAddPoint.getId());
            JSONObject addPointParams = new JSONObject();

            for (Parameter param: acAddPoint.getParams().getParamsAsList()) {
                switch (param.getId()) {
                    case "SRS":
                        JSONObject spatialReferenceJson = new JSONObject();
                        spatialReferenceJson.put(JsonKeys.WKID, param.getValue());
                        // geometry is a single shared object attached to params in the x or y
                        // case, so SRS can come before or after those parameters.
                        geometry.put(JsonKeys.SPATIAL_REFERENCE, spatialReferenceJson);
                        break;
                    case "x":
                    case "y": geometry.put(param.getId(), Double.parseDouble(param.getValue()));
                        addPointParams.put(JsonKeys.GEOMETRY, geometry);
                        break;
                    default:
                        if( param.getValue().equals("true") || param.getValue().equals("false")){
                            addPointParams.put(param.getId(), Boolean.parseBoolean(param.getValue()));
                        }else {
                            addPointParams.put(param.getId(), param.getValue());
                        }
                        break;
                }
            }

            addPointAction.put("params", addPointParams);
            actions.put(addPointAction);
            return "actions=" + URLEncoder.encode(actions.toString(), "utf-8");

        } catch (Exception e) {
            Log.i("imapmobile", e.getMessage());
        }
        return "";
    }

    private String replaceParams(String bodyPattern) {
        // Projects into AppConstants.DEFAULT_SPATIAL_REFERENCE and formats each coordinate with
        // Utils.formatCoordinate before the ${x}/${y} substitution.
        Point positionToShare = (Point) GeometryEngine.project(runSharePosition.getPositionToShare(), AppConstants.DEFAULT_SPATIAL_REFERENCE);
        String x = Utils.formatCoordinate(positionToShare.getX());
        String y = Utils.formatCoordinate(positionToShare.getY());
        return bodyPattern.replace("${y}", x).replace("${x}", y);
    }

    /**
     * Uses the literal action name rather than getId, giving e.g.
     * actions=acAddPoint@x=1.5;y=2.5;epsg=2180 with coordinates passed through
     * Utils.formatCoordinate; it reads the values that createBodyText stores.
     */
    public String generateShortLinkParams(){
        String x = Utils.formatCoordinate(acAddPoint.getParams().getParamValue("x"));
        String y = Utils.formatCoordinate(acAddPoint.getParams().getParamValue("y"));
        return "actions=acAddPoint@x="+x+";y="+y+";epsg="+acAddPoint.getParams().getParamValue("SRS");
    }
}
