/*
 * Holds one map-service entry of a map profile: its mapId, opacity (alpha), drawing index,
 * visibility, public flag, scale limits and the runtime load status. It can be built from a
 * database cursor row (id, alpha, index, visible) or from an XML element, whose attributes are
 * read first and whose Parameters are then scanned for scaleMin and scaleMax. asDatabaseObject
 * writes the same four columns the cursor constructor reads, with visible stored as 1 or 0.
 * Callers set the load status from the ArcGIS runtime LoadStatus and then query it through
 * isLoaded, isLoading and isFailedToLoad.
 */
package pl.welvero.imapmobile.model.data.gp;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.esri.arcgisruntime.loadable.LoadStatus;

import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Element;

import pl.welvero.imapmobile.model.HasRoles;
import pl.welvero.imapmobile.model.Parameters;
import pl.welvero.imapmobile.model.data.Parameter;
import pl.welvero.imapmobile.model.database.DatabaseConstants;
import pl.welvero.imapmobile.model.database.IDatabaseConfigObject;

public class GPMapService implements IDatabaseConfigObject, Serializable, HasRoles {

    private static final long serialVersionUID = 1L;

    /**
     * An instance field set to the runtime class name. It is the log tag used when attribute
     * parsing fails.
     */
    private String TAG = this.getClass().getName();

    private              String           mapId;
    private              double           alpha;
    private              Integer          index;
    private              boolean          visible;
    private              boolean          isAdditionalLayer;
    /**
     * Null until setLoadStatus is called, so isLoaded, isLoading and isFailedToLoad all return
     * false before then.
     */
    private              LoadStatus       loadStatus;
    private              Parameters       params;

    /**
     * Both stay 0 unless a scaleMin or scaleMax parameter sets them.
     */
    private              double           minScale, maxScale;
    private              boolean          onScaleChangeActive;
    private              boolean          isPublic = true;

    /**
     * Sets index 0, alpha 1 and public as defaults. Params stays null until setParams(Parameters)
     * is called.
     */
    public GPMapService() {
        index = 0;
        alpha = 1;
        isPublic = true;
    }

    public GPMapService(Cursor defaultGpMapsCur) {
        index = 0;
        alpha = 1;
        isPublic = true;

        if (defaultGpMapsCur != null) {
            this.mapId = defaultGpMapsCur.getString(defaultGpMapsCur.getColumnIndex(DatabaseConstants.ID.toString()));
            this.alpha = defaultGpMapsCur.getDouble(defaultGpMapsCur.getColumnIndex(DatabaseConstants
                    .ALPHA.toString()));
            this.index = defaultGpMapsCur.getInt(defaultGpMapsCur.getColumnIndex(DatabaseConstants
                    .INDEX.toString()));
            // Visibility is stored as an integer. Only 1 means visible; any other value gives
            // false.
            this.visible = defaultGpMapsCur.getInt(defaultGpMapsCur.getColumnIndex(DatabaseConstants
                    .VISIBLE.toString())) == 1;
        }
    }

    public GPMapService(Element gpMapServiceNode) {
        index = 0;
        alpha = 1;
        isPublic = true;
        if (gpMapServiceNode != null) {
            initVariablesBasedOnAttributes(gpMapServiceNode);
            setParams(new Parameters(gpMapServiceNode, false));
            // Must run after setParams, because initScaleParams reads the list returned by
            // getParams.
            initScaleParams();
        }
    }

    private void initVariablesBasedOnAttributes(Element gpMapServiceNode) {
        if (gpMapServiceNode.hasAttribute("index")) {
            // A non-numeric index or alpha throws NumberFormatException. It is not caught here, so
            // it leaves the constructor.
            this.index = Integer.parseInt(gpMapServiceNode.getAttribute("index"));
        }
        if (gpMapServiceNode.hasAttribute("alpha")) {
            this.alpha = Double.parseDouble(gpMapServiceNode.getAttribute("alpha"));
        }
        if (gpMapServiceNode.hasAttribute("mapId")) {
            this.mapId = gpMapServiceNode.getAttribute("mapId");
        }
        if (gpMapServiceNode.hasAttribute("visible")) {
            try {
                this.visible = Boolean.parseBoolean(gpMapServiceNode.getAttribute("visible"));
            } catch (Exception e) {
                Log.e(TAG, "Niepoprawna wartosc parametru visible", e);
            }
        }
        if (gpMapServiceNode.hasAttribute("public")) {
            try {
                this.isPublic = Boolean.parseBoolean(gpMapServiceNode.getAttribute("public"));
            } catch (Exception e) {
                Log.e(TAG, "Niepoprawna wartosc parametru visible", e);
            }
        }
    }

    private void initScaleParams() {
        for (Parameter param : this.getParams().getParamsAsList()) {
            try {
                // For example, scaleMin "5000" sets minScale to 5000.0. The active flag is set
                // before parsing, so an unparsable value is logged and leaves the flag true with
                // minScale unchanged.
                if (param.getId().equals("scaleMin")) {
                    this.setOnScaleChangeActive(true);
                    this.setMinScale(Double.parseDouble(param.getValue()));
                    // Skips the scaleMax check, since one parameter id cannot match both names.
                    continue;
                }

                if (param.getId().equals("scaleMax")) {
                    this.setOnScaleChangeActive(true);
                    this.setMaxScale(Double.parseDouble(param.getValue()));
                }
            } catch (Exception ex) {
                Log.e("imapmobile-GPMapService", ex.getMessage());
            }
        }
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public ContentValues asDatabaseObject() {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstants.ID.toString(), this.mapId);
        cv.put(DatabaseConstants.ALPHA.toString(), this.alpha);
        cv.put(DatabaseConstants.INDEX.toString(), this.index);
        cv.put(DatabaseConstants.VISIBLE.toString(), this.visible ? 1 : 0);
        return cv;
    }

    /**
     * There is no separate label field, so the mapId is returned.
     */
    public String getLabel() {
        return mapId;
    }

    /**
     * Updates minScale and maxScale from the scaleMin and scaleMax entries in the same way as
     * initScaleParams, but leaves onScaleChangeActive unchanged. It then appends every new entry
     * to the existing Parameters list, so params must already be set.
     */
    public void setParams(List<Parameter> newParams) {
        for (int i = 0; i < newParams.size(); i++) {
            Parameter param = newParams.get(i);
            try {
                if (param.getId().equals("scaleMin")) {
                    this.setMinScale(Double.parseDouble(param.getValue()));
                    continue;
                }

                if (param.getId().equals("scaleMax")) {
                    this.setMaxScale(Double.parseDouble(param.getValue()));
                }
            } catch (Exception ex) {
                Log.e("imapmobile-GPMapService", ex.getMessage());
            }
        }

        // Entries are appended, not merged, so an id already in the list appears twice afterwards.
        this.params.getParamsAsList().addAll(newParams);
    }


    public double getMinScale() {
        return minScale;
    }

    public void setMinScale(double minScale) {
        this.minScale = minScale;
    }

    public double getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    public boolean isOnScaleChangeActive() {
        return onScaleChangeActive;
    }

    public void setOnScaleChangeActive(boolean onScaleChangeActive) {
        this.onScaleChangeActive = onScaleChangeActive;
    }

    public Parameters getParams() {
        return params;
    }

    public void setParams(Parameters params) {

        this.params = params;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    @Override
    public String[] getRoles() {
        // Always returns an empty array, whatever the public flag is.
        return new String[0];
    }

    public boolean isAdditionalLayer() {
        return isAdditionalLayer;
    }

    public void setAdditionalLayer(boolean additionalLayer) {
        isAdditionalLayer = additionalLayer;
    }

    public int getIconId() {
        return 0;
    }

    public void setLoadStatus(LoadStatus loadStatus) {
        this.loadStatus = loadStatus;
    }

    public boolean isLoaded() {
        return this.loadStatus == LoadStatus.LOADED;
    }

    public boolean isLoading() {
        return this.loadStatus == LoadStatus.LOADING;
    }

    public boolean isFailedToLoad() {
        return this.loadStatus == LoadStatus.FAILED_TO_LOAD;
    }
}
