/*
 * Parses an XML configuration string into a DOM document and unpacks its sections into typed model
 * objects kept on one lazily created shared instance. check loads the stored XML from shared
 * preferences only while no document is held, parses it through setConfigDocument and then calls
 * init, which runs the section readers in a fixed order. The order matters: the spatial reference
 * list is read before the map extents that need its default entry, and map services are read
 * before the geo maps that resolve their service references against them. After loading, the
 * getters filter maps and actions by the current user's permissions, look entries up by id and
 * substitute parameter values into strings.
 */
package pl.welvero.imapmobile.common.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.security.UserCredential;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pl.welvero.imapmobile.api.TokenApi;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.AboutConfig;
import pl.welvero.imapmobile.model.ActualPosition;
import pl.welvero.imapmobile.model.AuthenticationSettings;
import pl.welvero.imapmobile.model.IdentifyConfig;
import pl.welvero.imapmobile.model.Parameters;
import pl.welvero.imapmobile.model.Tracking;
import pl.welvero.imapmobile.model.data.AppSRID;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.Parameter;
import pl.welvero.imapmobile.model.data.StartAction;
import pl.welvero.imapmobile.model.data.gp.GPAction;
import pl.welvero.imapmobile.model.data.gp.GPMap;
import pl.welvero.imapmobile.model.data.gp.GPMapService;
import pl.welvero.imapmobile.model.data.toolbar.Toolbar;
import pl.welvero.imapmobile.model.data.toolbar.ToolbarElement;
import pl.welvero.imapmobile.model.data.toolbar.ToolbarId;

public class Config {

    /**
     * Per-instance log tag; only initCredentials writes with it.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Created on the first getInstance call and then returned to every caller, so all readers
     * share the same parsed state.
     */
    private static Config instance;

    /**
     * Default scale for zooming to the device location; initAppParams replaces it when an app
     * param with id gpsScale is present.
     */
    private double locationZoom = 8000.0;

    /**
     * Built by initKmlFolder as external storage root plus package name, always ending with a
     * slash.
     */
    private String pathsListFolder;
    private final String kmlFolderName = "imap_mobile";

    /**
     * Stays null until a string that parses is passed to setConfigDocument; init reads nothing
     * while it is null.
     */
    private Document configDocument;
    private List<GPMap> gpMaps;
    private List<GPWidget> gpWidgets;
    private List<GPAction> gpActions;
    private List<MapService> mapServices;
    private List<Parameter> appParams;
    private List<Toolbar> toolbars;
    private List<StartAction> startActions;

    private List<AppSRID> appSRIDs;
    private AuthenticationSettings authenticationSettings;
    private Geometry initialExtent;
    private Geometry fullExtent;
    private String mapDefaultTool;
    private Parameters emergency;
    /**
     * Set only when the credentials section gives both a non-empty default user and a non-empty
     * password.
     */
    private UserCredential userCredentials;
    @Nullable
    private TokenApi.TokenModel token;

    private ActualPosition actualPosition;
    private AboutConfig aboutConfig;
    private Tracking tracking;
    private IdentifyConfig identifyConfig;

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }

        return instance;
    }

    /**
     * Starts with an empty toolbar list so getToolbar can iterate safely before init has run.
     */
    private Config() {
        setToolbars(new ArrayList<Toolbar>());
    }

    /**
     * Does nothing when no document is loaded, so calling it before setConfigDocument leaves every
     * section field untouched.
     */
    public void init(Context context) {
        if (this.configDocument != null) {
            // Example: root "/storage/emulated/0" and package "a.b" give
            // "/storage/emulated/0/a.b/".
            initKmlFolder(context.getPackageName());

            initCredentials();
            initAuthenticationSettings();
            // Must run before initMapElement, because both extent setters look up the default
            // spatial reference in this list and skip the extent when none is found.
            initAppSRIDs();
            // Copies the configured default roles into user settings so that the permission checks
            // made later by the map and action filters see them.
            if (getAuthenticationSettings() != null && getAuthenticationSettings().getDefaultRoles() != null) {
                UserSettings.getInstance().setDefaultRoles(Arrays.asList(getAuthenticationSettings().getDefaultRoles()));
            }
            // Reading the map element here also depends on initAppSRIDs having run above.
            initMapElement();
            initAppParams();

            initActualPosition();
            initTracking();

            initAbout();
            initIdentify();

            initMapServices();
            // Runs after initMapServices so each map's service references resolve against a list
            // that is already filled.
            initGPMaps();
            initGPActions();
            initToolbars();

            initEmergency();
            initStartActions();
            initGPWidgets();
        }
    }

    /**
     * Lazily loads the stored configuration once; later calls do nothing while a document is held.
     * When the key is absent, the empty default does not parse, so the document stays null and
     * init returns without reading anything.
     */
    public static void check(Context context) {
        if (Config.getInstance().getConfigDocument() == null) {
            SharedPreferencesOperations operations = new SharedPreferencesOperations(context);
            String configXML = operations.getValueFromSharedPreferences("pl.welvero.imap.config", "");
            Config.getInstance().setConfigDocument(configXML);
            Config.getInstance().init(context);
        }
    }

    /**
     * Assembles the folder path in steps. The trailing-slash check avoids a doubled separator when
     * the storage root already ends with one.
     */
    private void initKmlFolder(String packageName) {
        setPathsListFolder(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!getPathsListFolder().endsWith("/")) {
            setPathsListFolder(getPathsListFolder() + "/");
        }
        setPathsListFolder(getPathsListFolder().concat(packageName));
        setPathsListFolder(getPathsListFolder() + "/");

    }


    /**
     * Reads only the first credentials element. A non-empty tokensUrl selects the three-argument
     * credential that carries a token endpoint; otherwise a plain user and password credential is
     * stored. If either name or password is empty, the previous credentials are kept.
     */
    private void initCredentials() {
        NodeList items = this.configDocument.getElementsByTagName("credentials");
        if (items != null && items.getLength() > 0) {
            Element credentialsXML = (Element) items.item(0);
            Parameters parameters = new Parameters(credentialsXML);

            String username = parameters.getParamValue("defaultUser");
            String password = parameters.getParamValue("defaultPassword");

            String tokenUrl = parameters.getParamValue("tokensUrl");
            if (!username.isEmpty() && !password.isEmpty()) {
                if (!tokenUrl.isEmpty()) {
                    setUserCredentials(new UserCredential(username, password, tokenUrl));
                } else {
                    setUserCredentials(new UserCredential(username, password));
                }
                Log.d(TAG, "initCredentials() \ncredentials set");

            }
        }
    }

    /**
     * Always replaces the list first, so getStartActions returns an empty list rather than stale
     * entries when the section is missing. The inner tag search matches action elements at any
     * depth under the first start_actions element.
     */
    private void initStartActions() {
        this.startActions = new ArrayList<>();
        if (this.configDocument != null && this.configDocument.getElementsByTagName("start_actions") != null) {
            if (this.configDocument.getElementsByTagName("start_actions").getLength() > 0) {
                Element configXML = (Element) this.configDocument.getElementsByTagName("start_actions").item(0);
                NodeList items = configXML.getElementsByTagName("action");
                if (items != null) {
                    for (int i = 0; i < items.getLength(); i++) {
                        Element action = (Element) items.item(i);
                        startActions.add(new StartAction(action));
                    }
                }
            }
        }
    }

    /**
     * Uses only the first actual_position element. When there is none, the field keeps its earlier
     * value, which is null on a fresh instance.
     */
    private void initActualPosition() {
        NodeList items = this.configDocument.getElementsByTagName("actual_position");
        if (items != null && items.getLength() > 0) {
            Element actualPostionXML = (Element) items.item(0);
            this.actualPosition = new ActualPosition(actualPostionXML);
        }
    }

    /**
     * Same first-element rule as the other optional sections: no tracking element means the
     * tracking field is not overwritten.
     */
    private void initTracking() {
        NodeList items = this.configDocument.getElementsByTagName("tracking");
        if (items != null && items.getLength() > 0) {
            Element trackingXML = (Element) items.item(0);
            setTracking(new Tracking(trackingXML));
        }
    }

    /**
     * The about section is optional; getAboutConfig returns null when it was never present.
     */
    private void initAbout() {
        NodeList items = this.configDocument.getElementsByTagName("about");
        if (items != null && items.getLength() > 0) {
            Element aboutXML = (Element) items.item(0);
            setAboutConfig(new AboutConfig(aboutXML));
        }
    }

    /**
     * hasIdentifyConfig reports true only once this has found an identify element.
     */
    private void initIdentify() {
        NodeList items = this.configDocument.getElementsByTagName("identify");
        if (items != null && items.getLength() > 0) {
            Element identifyXML = (Element) items.item(0);
            setIdentifyConfig(new IdentifyConfig(identifyXML));
        }
    }

    /**
     * Reads the extents and the default tool from attributes of the first map element. Each
     * attribute is optional, and an empty defaultTool leaves the previous tool in place.
     */
    private void initMapElement() {
        if (this.configDocument.getElementsByTagName("map").getLength() > 0) {
            Element mapXML = (Element) this.configDocument.getElementsByTagName("map").item(0);
            if (mapXML.hasAttribute("initialExtent")) {
                setInitialExtent(mapXML.getAttribute("initialExtent"));
            }
            if (mapXML.hasAttribute("fullExtent")) {
                setFullExtent(mapXML.getAttribute("fullExtent"));
            }
            if (mapXML.hasAttribute("defaultTool")) {
                String defaultMapTool = mapXML.getAttribute("defaultTool");
                if (!defaultMapTool.isEmpty()) {
                    this.mapDefaultTool = defaultMapTool;
                }
            }
        }
    }

    /**
     * Rebuilds the parameter list from the first app_params element. NodeList.item(0) returns null
     * when there is none, which leaves an empty list. Every param is stored, including gpsScale.
     */
    private void initAppParams() {
        this.appParams = new ArrayList<>();
        Element appParamsXML = (Element) this.configDocument.getElementsByTagName("app_params").item(0);
        if (appParamsXML == null) {
            return;
        }
        NodeList items = appParamsXML.getElementsByTagName("param");
        for (int i = 0; i < items.getLength(); i++) {
            Element child = (Element) items.item(i);
            String id = child.getAttribute("id");
            String value = child.getAttribute("value");
            this.appParams.add(new Parameter(child));
            // Example: value "2500" sets locationZoom to 2500.0. A non-numeric value throws
            // NumberFormatException out of init, and the readers after this one do not run.
            if (id.equals("gpsScale")) {
                this.locationZoom = Double.parseDouble(value);
            }
        }
    }

    /**
     * Rebuilds the widget list from gpwidget elements under the first gpwidgets element. With no
     * such section the list is empty, not null.
     */
    private void initGPWidgets() {
        this.gpWidgets = new ArrayList<>();
        if (this.configDocument != null && this.configDocument.getElementsByTagName("gpwidgets").getLength() > 0) {
            Element gpwidgetsXML = (Element) this.configDocument.getElementsByTagName("gpwidgets").item(0);
            NodeList items = gpwidgetsXML.getElementsByTagName("gpwidget");
            if (items != null) {
                for (int i = 0; i < items.getLength(); i++) {
                    Element gpwidgetXML = (Element) items.item(i);
                    this.gpWidgets.add(new GPWidget(gpwidgetXML));
                }
            }
        }
    }

    /**
     * Rebuilds the action list. Only gpaction elements inside the first gpactions element are
     * read.
     */
    private void initGPActions() {
        NodeList items = this.configDocument.getElementsByTagName("gpactions");
        this.gpActions = new ArrayList<>();
        if (items != null && items.getLength() > 0) {
            Element actionsXML = (Element) this.configDocument.getElementsByTagName("gpactions").item(0);
            NodeList actions = actionsXML.getElementsByTagName("gpaction");
            for (int i = 0; i < actions.getLength(); i++) {
                Element actionXML = (Element) actions.item(i);
                this.gpActions.add(new GPAction(actionXML));
            }
        }
    }

    /**
     * Builds each map and attaches the MapService objects it references. The lookup goes through
     * the shared instance, which is this object once it was obtained through getInstance.
     */
    private void initGPMaps() {
        this.gpMaps = new ArrayList<>();
        if (this.configDocument != null && this.configDocument.getElementsByTagName("gpmaps").getLength() > 0) {
            Element gpmapsXML = (Element) this.configDocument.getElementsByTagName("gpmaps").item(0);
            NodeList items = gpmapsXML.getElementsByTagName("gpmap");
            if (items != null) {
                for (int i = 0; i < items.getLength(); i++) {
                    Element gpmapXML = (Element) items.item(i);
                    GPMap addMap = new GPMap(gpmapXML);
                    List<MapService> mapServices = Config.getInstance().getMapServices(addMap.getGpMapServices());
                    addMap.setMapServices(mapServices);
                    this.gpMaps.add(addMap);
                }
            }
        }
    }


    /**
     * Rebuilds the service list from mapservice elements under the first mapservices element.
     * getMapServices also calls this lazily when the list is still null.
     */
    private void initMapServices() {
        this.mapServices = new ArrayList<>();
        if (this.configDocument.getElementsByTagName("mapservices").getLength() > 0) {
            Element mapservicesXML = (Element) this.configDocument.getElementsByTagName("mapservices").item(0);
            NodeList items = mapservicesXML.getElementsByTagName("mapservice");
            if (items != null) {
                for (int i = 0; i < items.getLength(); i++) {
                    Element mapserviceXML = (Element) items.item(i);
                    this.mapServices.add(new MapService(mapserviceXML));
                }
            }
        }
    }

    /**
     * Resets the list through its setter before filling it, so a reload never mixes entries from
     * two documents.
     */
    private void initAppSRIDs() {
        this.setAppSRIDs(new ArrayList<AppSRID>());
        if (this.configDocument.getElementsByTagName("appSRID_list").getLength() > 0) {
            Element rootElement = (Element) this.configDocument.getElementsByTagName("appSRID_list").item(0);
            NodeList items = rootElement.getElementsByTagName("appSRID");
            if (items != null) {
                for (int i = 0; i < items.getLength(); i++) {
                    Element srid = (Element) items.item(i);
                    this.getAppSRIDs().add(new AppSRID(srid));
                }
            }
        }
    }

    /**
     * Wraps the first authentication element, or the null returned by item(0) when the document
     * has none, in a new settings object.
     */
    private void initAuthenticationSettings() {
        if (this.configDocument != null && this.configDocument.getElementsByTagName("authentication") != null) {

            Element authenticationSettings = (Element) this.configDocument.getElementsByTagName("authentication").item(0);
            this.setAuthenticationSettings(new AuthenticationSettings(authenticationSettings));
        }
    }

    /**
     * Replaces the constructor's empty list with toolbar elements from the first toolbars element.
     */
    private void initToolbars() {
        this.setToolbars(new ArrayList<Toolbar>());
        NodeList toolbarsXML = this.configDocument.getElementsByTagName("toolbars");
        if (toolbarsXML != null && toolbarsXML.getLength() > 0) {
            Element firstItem = (Element) toolbarsXML.item(0);
            NodeList items = firstItem.getElementsByTagName("toolbar");
            for (int i = 0; i < items.getLength(); i++) {
                Element toolbar = (Element) items.item(i);
                this.getToolbars().add(new Toolbar(toolbar));
            }
        }
    }

    /**
     * Wraps the first emergency element, or the null returned by item(0) when it is absent, in a
     * Parameters object.
     */
    private void initEmergency() {
        Element emergencyXML;
        if (this.configDocument != null && this.configDocument.getElementsByTagName("emergency") != null) {
            emergencyXML = (Element) this.configDocument.getElementsByTagName("emergency").item(0);
            this.setEmergency(new Parameters(emergencyXML));
        }
    }

    /**
     * Returns the parsed document, or null when parser setup, parsing or reading fails. Each
     * failure is logged and not rethrown, so callers only need to check for null.
     */
    private Document parseXml(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities; parsers that lack these features just skip them
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            Log.w(Config.class.getName(), "External entity features not supported", e);
        }
        DocumentBuilder db;
        StringReader inStream = null;
        try {
            db = dbf.newDocumentBuilder();
            inStream = new StringReader(xml);
            InputSource is = new InputSource(inStream);
            doc = db.parse(is);
            // Normalizing merges adjacent text nodes and drops empty ones, so the model
            // constructors read each element's text as a single node.
            doc.getDocumentElement().normalize();
        } catch (ParserConfigurationException e) {
            Log.e(Config.class.getName(), "Blad parsowania xml", e);
        } catch (SAXException e) {
            Log.e(Config.class.getName(), "Blad parsowania xml", e);
        } catch (IOException e) {
            Log.e(Config.class.getName(), "Blad parsowania xml", e);
        } finally {
            // Closing runs whether or not parsing succeeded. A failure to close is logged and does
            // not change the returned document.
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
                Log.e(Config.class.getName(), "Problem closing config reader", e);
            }
        }
        return doc;
    }

    /**
     * Parses without storing, so a caller can test downloaded XML before it replaces the current
     * document through setConfigDocument.
     */
    public boolean validateConfig(String xml) {
        Document doc = parseXml(xml);
        return doc != null;
    }

    public Document getConfigDocument() {
        return this.configDocument;
    }

    /**
     * Replaces the document but does not re-read sections; the fields keep their old values until
     * init is called again.
     */
    public void setConfigDocument(String configXmlContent) {
        this.configDocument = parseXml(configXmlContent);
    }

    public double getLocationZoom() {
        return this.locationZoom;
    }

    public void setLocationZoom(double scale) {
        this.locationZoom = scale;
    }

    public Geometry getInitialExtent() {
        return this.initialExtent;
    }

    public void setInitialExtent(Envelope initialExtent) {
        this.initialExtent = initialExtent;
    }

    /**
     * Expects four space-separated numbers in the order passed to the Envelope constructor.
     * Example: "100 200 300 400" becomes an envelope from (100, 200) to (300, 400) in the default
     * EPSG code. With fewer than four tokens the array index throws. With no default spatial
     * reference the extent is left unchanged.
     */
    public void setInitialExtent(String initialExtent) {
        AppSRID srid = getDefaultAppSRID(this.appSRIDs);
        if (srid != null) {
            SpatialReference defaultSpatialReference = SpatialReference.create(srid.getEpsg());
            String[] Bbox = initialExtent.split(" ");
            // At zero the arithmetic below adds no padding to the box.
            double border = 0.0;

            this.initialExtent = new Envelope(Double.parseDouble(Bbox[0]) - border,
                    Double.parseDouble(Bbox[1]) - border, Double.parseDouble(Bbox[2]) + border,
                    Double.parseDouble(Bbox[3]) + border, defaultSpatialReference);
        }
    }

    /**
     * Same parsing as the string setter for the initial extent, without the padding step.
     */
    public void setFullExtent(String fullExtent) {
        AppSRID srid = getDefaultAppSRID(appSRIDs);
        if (srid != null) {
            SpatialReference defaultSpatialReference = SpatialReference.create(srid.getEpsg());
            String[] Bbox = fullExtent.split(" ");
            this.fullExtent = new Envelope(Double.parseDouble(Bbox[0]), Double.parseDouble(Bbox[1]),
                    Double.parseDouble(Bbox[2]), Double.parseDouble(Bbox[3]), defaultSpatialReference);
        }
    }

    public String getPathsListFolder() {
        return this.pathsListFolder;
    }

    public void setPathsListFolder(String pathsListFolder) {
        this.pathsListFolder = pathsListFolder;
    }

    /**
     * Returns a new filtered list on every call, so changes to the returned list do not reach the
     * stored maps.
     */
    public List<GPMap> getGpMaps() {
        if (this.gpMaps == null) {
            this.initGPMaps();
        }
        return filterGPMaps();
    }

    /**
     * Keeps maps that are public or that the current user has permission for; the order of the
     * stored list is preserved.
     */
    private List<GPMap> filterGPMaps() {
        List<GPMap> filterMaps = new ArrayList<>();
        if (this.gpMaps != null) {
            for (GPMap map : this.gpMaps) {
                if (map.isPublic() || UserSettings.getInstance().hasPermissions(map)) {
                    filterMaps.add(map);
                }
            }
        }
        return filterMaps;
    }

    public void setGpMaps(List<GPMap> gpMaps) {
        this.gpMaps = gpMaps;
    }

    /**
     * Reads the services on first access if init has not filled them.
     */
    public List<MapService> getMapServices() {
        if (this.mapServices == null) {
            this.initMapServices();
        }
        return mapServices;
    }

    public void setMapServices(List<MapService> mapServices) {
        this.mapServices = mapServices;
    }

    /**
     * Starts with the first widget and ends with the last one flagged as default. Example: widgets
     * A, B (default) and C (default) return C; with no default, A is returned. An empty list
     * throws on get(0).
     */
    public GPWidget getDefaultSearchGpWidget() {
        GPWidget rtn = getGpWidgets().get(0);
        for (int i = 0; i < getGpWidgets().size(); i++) {
            GPWidget widget = getGpWidgets().get(i);
            if (widget.isDefault()) {
                rtn = widget;
            }
        }
        return rtn;
    }

    public List<GPWidget> getGpWidgets() {
        return this.gpWidgets;
    }

    public void setGpWidgets(List<GPWidget> gpWidgets) {
        this.gpWidgets = gpWidgets;
    }

    /**
     * True as soon as any widget's command equals the modular-query command string.
     */
    public boolean hasQueryWidgets() {
        for (GPWidget widget : getGpWidgets()) {
            if ("cm_wgModularQuery".equals(widget.getCommand())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches only the permission-filtered maps, so a map the user cannot see yields null like an
     * unknown id.
     */
    public GPMap getGPMap(String gpMapId) {
        for (GPMap gpMap : this.getGpMaps()) {
            if (gpMap != null && gpMap.getGpMapId().equals(gpMapId)) {
                return gpMap;
            }
        }
        return null;
    }

    public MapService getMapService(String mapServiceId) {
        for (MapService mapService : this.getMapServices()) {
            if (mapService.getId().contentEquals(mapServiceId)) {
                return mapService;
            }
        }
        return null;
    }

    /**
     * Expects gpMapId to name a map visible to the user, because the result of getGPMap is used
     * directly. Returns null when that map has no service with the given id.
     */
    public GPMapService getGPMapService(String gpMapId, String mapServiceId) {
        GPMap gpMap = getGPMap(gpMapId);
        for (GPMapService gpMapService : gpMap.getGpMapServices()) {
            if (gpMapService.getMapId().contentEquals(mapServiceId)) {
                return gpMapService;
            }
        }
        return null;
    }

    /**
     * Keeps the order of the given references, and each one adds every service whose id matches.
     * Example: references [s2, s1] over services [s1, s2] give [s2, s1].
     */
    public List<MapService> getMapServices(List<GPMapService> gpMapServices) {
        List<MapService> mapServices = new ArrayList<>();
        for (GPMapService gpMapService : gpMapServices) {
            for (MapService mapService : getMapServices()) {
                if (mapService.getId().equals(gpMapService.getMapId())) {
                    mapServices.add(mapService);
                }
            }
        }
        return mapServices;
    }

    /**
     * Returns null for a null id, for a list that has not been initialized, or when no widget
     * matches.
     */
    public GPWidget getGPWidget(String gpWidgetId) {
        if (gpWidgetId != null && getGpWidgets() != null) {
            for (GPWidget gpWidget : getGpWidgets()) {
                if (gpWidget.getId().equals(gpWidgetId)) {
                    return gpWidget;
                }
            }
        }
        return null;
    }

    /**
     * Lazily reads the actions when init has not run yet.
     */
    public List<GPAction> getGpActions() {
        if (this.gpActions == null) {
            this.initGPActions();
        }
        return gpActions;
    }

    public void setGpActions(List<GPAction> gpActions) {
        this.gpActions = gpActions;
    }

    /**
     * Goes through the lazy getter, so unlike getAction it also works before init.
     */
    public GPAction getGPAction(String gpActionId) {
        for (GPAction gpAction : this.getGpActions()) {
            if (gpAction.getId().contentEquals(gpActionId)) {
                return gpAction;
            }
        }
        return null;
    }

    /**
     * Replaces each ${id} placeholder with its parameter value, working through the parameters in
     * list order. Example: with parameter host = "x.y", the text "${host}/a" becomes "x.y/a". A
     * substituted value that contains another placeholder is replaced too if a later parameter
     * matches it. Requires init to have filled appParams.
     */
    public String fillStringWithAppParams(String text, List<GPAction> previousGPActions) {
        String textToReturn = text;
        for (Parameter param : appParams) {
            if (textToReturn.contains("${" + param.getId() + "}")) {
                textToReturn = textToReturn.replace("${" + param.getId() + "}", param.getValue());
            }
        }
        return textToReturn;
    }

    /**
     * Returns the language code of the device's default locale, such as "pl" or "en".
     */
    public String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public ActualPosition getActualPosition() {
        return actualPosition;
    }

    public void setActualPosition(ActualPosition actualPosition) {
        this.actualPosition = actualPosition;
    }

    public Tracking getTracking() {
        return this.tracking;
    }

    public void setTracking(Tracking tracking) {
        this.tracking = tracking;
    }

    public void updateGpMap() {
    }

    /**
     * Returns the first matching parameter's value, or null when the key is unknown.
     */
    public String getAppParamValue(String key) {
        for (Parameter param : this.appParams) {
            if (param.getId().equals(key)) {
                return param.getValue();
            }
        }
        return null;
    }

    /**
     * Matches ids the same way as getAppParamValue, so a true result means that lookup returns the
     * first entry with this id.
     */
    public boolean hasAppParam(String key) {
        for (Parameter param : this.appParams) {
            if (param.getId().equals(key)) {
                return true;
            }
        }
        return false;
    }

    public Geometry getFullExtent() {
        return this.fullExtent;
    }

    public AboutConfig getAboutConfig() {
        return aboutConfig;
    }

    public void setAboutConfig(AboutConfig aboutConfig) {
        this.aboutConfig = aboutConfig;
    }

    /**
     * Derived from whether initIdentify found an identify element.
     */
    public boolean hasIdentifyConfig() {
        return this.getIdentifyConfig() != null;
    }

    public IdentifyConfig getIdentifyConfig() {
        return identifyConfig;
    }

    public void setIdentifyConfig(IdentifyConfig identifyConfig) {
        this.identifyConfig = identifyConfig;
    }

    /**
     * Lazily reads the list, so the default lookup below can be made even before init.
     */
    public List<AppSRID> getAppSRIDs() {
        if (this.appSRIDs == null) {
            initAppSRIDs();
        }

        return appSRIDs;
    }

    /**
     * Returns the first entry flagged as default, unlike getDefaultSearchGpWidget, which keeps the
     * last. A null result makes both extent setters skip their work.
     */
    public AppSRID getDefaultAppSRID(List<AppSRID> appSRIDs) {
        for (AppSRID srid : appSRIDs) {
            if (srid.isDefault()) {
                return srid;
            }
        }
        return null;
    }

    public void setAppSRIDs(List<AppSRID> appSRIDs) {
        this.appSRIDs = appSRIDs;
    }

    public AuthenticationSettings getAuthenticationSettings() {
        return authenticationSettings;
    }

    public void setAuthenticationSettings(AuthenticationSettings authenticationSettings) {
        this.authenticationSettings = authenticationSettings;
    }

    public List<Toolbar> getToolbars() {
        return toolbars;
    }

    public void setToolbars(List<Toolbar> toolbars) {
        this.toolbars = toolbars;
    }

    /**
     * Matches a toolbar id against the argument's string form. An exception thrown while checking
     * one toolbar is logged and the search continues. When nothing matches, a new empty Toolbar is
     * returned rather than null.
     */
    public Toolbar getToolbar(ToolbarId toolbarId) {
        for (Toolbar toolbar : this.toolbars) {
            try {
                if (toolbar.getId().equals(toolbarId.toString())) {
                    return toolbar;
                }
            } catch (Exception e) {
                Log.e(Config.class.getName(), "Problem w funkcji getToolbar", e);
            }
        }
        return new Toolbar();
    }

    /**
     * Reads the action field directly without lazy loading, and skips actions that have no id.
     */
    public GPAction getAction(String actionId) {
        GPAction rtn = null;
        for (GPAction action : gpActions) {
            if (action.getId() != null && action.getId().equals(actionId)) {
                return action;
            }
        }

        return rtn;
    }

    /**
     * Keeps the order of the toolbar elements. Ids with no matching action produce null, which the
     * permission check drops along with actions the user may not use.
     */
    public List<GPAction> getToolbarActions(List<ToolbarElement> toolbarElements) {
        List<GPAction> actions = new ArrayList<>();
        for (int i = 0; i < toolbarElements.size(); i++) {
            GPAction action = getAction(toolbarElements.get(i).getId());

            if (checkIfUserHasPermissionToGpAction(action)) {
                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * A null action is refused. Otherwise public actions pass without checking the user's
     * permissions.
     */
    private boolean checkIfUserHasPermissionToGpAction(GPAction action) {
        if (action == null) {
            return false;
        }
        return action.isPublicAction() || UserSettings.getInstance().hasPermissions(action);
    }

    public String getDefaultMapTool() {
        return this.mapDefaultTool;
    }

    /**
     * Collects parameters whose id resembles "layer" and maps each parsed layer number to its
     * definition after predefined values are filled in. Example: id "layer:3" with value "A = 1"
     * is stored under key 3.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, String> getLayerDefinitions(GPMapService service) {
        Map<Integer, String> rtn = new HashMap<>();
        if (service.getParams() != null) {
            List<Parameter> layerParams = service.getParams().getParamsWithIdLike("layer");

            for (Parameter layerParam : layerParams) {
                String id = layerParam.getId();
                String value = layerParam.getValue();

                Integer layerId = getLayerId(id);
                if (layerId != null) {
                    String definition = Utils.getInstance().fillWithPredefinedValues(value);

                    rtn.put(layerId, definition);
                }
            }
        }
        return rtn;
    }

    /**
     * Strips the "layer:" prefix and parses the rest. Example: " layer:12 " trims to "layer:12"
     * and yields 12. Any text that does not parse gives -1.
     */
    private Integer getLayerId(String value) {
        Integer layerId;
        try {
            layerId = Integer.valueOf(value.trim().replace("layer:", ""));
        } catch (Exception ex) {
            layerId = -1;
        }
        return layerId;
    }

    public Parameters getEmergency() {
        return emergency;
    }

    public void setEmergency(Parameters emergency) {
        this.emergency = emergency;
    }

    /**
     * Null until initCredentials finds a complete user and password, or until the setter is
     * called.
     */
    @Nullable
    public UserCredential getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(UserCredential userCredentials) {
        this.userCredentials = userCredentials;
    }

    public List<StartAction> getStartActions() {
        return startActions;
    }

    /**
     * The token is only set from outside; nothing in the config reading fills it.
     */
    public void setToken(TokenApi.TokenModel token) {
        this.token = token;
    }

    @Nullable
    public TokenApi.TokenModel getToken() {
        return token;
    }
}
