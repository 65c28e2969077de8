/*
 * Writes, lists, reads and deletes KML files holding user points and routes in the paths list
 * folder from Config. saveKML builds a DOM tree: a kml root, then a Document element with name and
 * description, then placemarks chosen by UserDataType. It writes the tree under a name made of the
 * user's name, the date-time and the type. getKMLFiles filters that folder by the type suffix in
 * file names and sorts by display name in descending order. getKMLDocumentGeometry and readFile
 * parse a saved file back. The Context field supplies string resources and the locale for date
 * formatting.
 */
package pl.welvero.imapmobile.common.userdata;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.esri.arcgisruntime.geometry.GeodeticCurveType;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.LinearUnit;
import com.esri.arcgisruntime.geometry.LinearUnitId;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polyline;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.GeometryFactory;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.utils.FilesUtils;
import pl.welvero.imapmobile.common.utils.MeasureUnitsParser;
import pl.welvero.imapmobile.common.utils.XMLUtils;
import pl.welvero.imapmobile.model.data.kml.KMLDocument;
import pl.welvero.imapmobile.model.data.kml.KmlFile;
import pl.welvero.imapmobile.model.data.kml.Placemark;
import pl.welvero.imapmobile.model.data.kml.UserDataType;

/**
 * Klasa służąca do obsługi zapisu plików kml z danymi użytkownika.
 */

public class KMLProcessor {

    /**
     * Namespace URIs written as attributes on the kml root element; the default and kml prefixes
     * share the same KML 2.2 namespace.
     */
    private static final String XMLNS_VALUE = "http://www.opengis.net/kml/2.2";
    private static final String XMLNS_ATOM_VALUE = "http://www.w3.org/2005/Atom";
    private static final String XMLNS_GX_VALUE = "http://www.google.com/kml/ext/2.2";
    private static final String KML = "kml";
    private static final String DOCUMENT = "Document";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String COORDINATES = "coordinates";
    private static final String KML_FILE_EXTENSION = ".kml";
    /**
     * Used only for the start and end marker labels and in formatDate.
     */
    private Context context;

    public KMLProcessor(Context context) {
        this.context = context;
    }

    /**
     * Zapisuje dane do pliku xml (format kml). Plik nazywany jest przyjętym schematem (nazwa trasy,
     * data, typ danych - punkt czy trasa). Pliki zapisywane są w folderze określonym w konfiguracji.
     *
     * @param document - dokument kml
     * @param type     - typ danych użytkownika (punkt, trasa)
     * @return true - jeśli zapis się powiódł, false - w przypadku niepowodzenia.
     */
    public boolean saveKML(KMLDocument document, UserDataType type) {
        // Elements are built bottom-up: the Document element collects name, description and
        // placemarks before it is attached to the root, and the root is attached to doc last.
        Document doc = XMLUtils.createXMLDocument();
        Element kml = createKMLMainNode(doc);
        Element kmlDoc = doc.createElement("Document");
        kmlDoc.appendChild(createNameElement(document, doc));
        kmlDoc.appendChild(createDescriptionElement(document.getDescription(), doc));

        // Other types, such as All, add no placemarks, but the file is still saved.
        if (type == UserDataType.Point) {
            createPlacemarksForPoint(document, doc, kmlDoc);
        } else if (type == UserDataType.LineString) {
            createPlacemarksForRoute(document, doc, kmlDoc);
        }
        kml.appendChild(kmlDoc);
        doc.appendChild(kml);
        // normalize merges adjacent text nodes before writing.
        doc.getDocumentElement().normalize();

        String kmlFileName = getKMLFileName(document);
        return saveKMLFile(doc, kmlFileName);
    }

    private Element createNameElement(KMLDocument document, Document doc) {
        Element name = doc.createElement(NAME);
        name.setTextContent(document.getName());
        return name;
    }

    private Element createDescriptionElement(String description, Document doc) {
        Element desc = doc.createElement(DESCRIPTION);
        desc.setTextContent(description);
        return desc;
    }

    /**
     * For each placemark, writes a start marker, the styled route with its length in the
     * description, and an end marker. Start and end points come from that placemark.
     */
    private void createPlacemarksForRoute(KMLDocument document, Document doc, Element kmlDoc) {
        // A single Style element is built once and handed to each route placemark.
        Element routeStyle = getRouteStyleElement(doc);

        for (int i = 0; i < document.getPlacemarks().size(); i++) {
            List<Point> points = document.getPlacemarks().get(i).getCoordinates();
            // Markers wrap the route: the start marker comes before the route element and the end
            // marker after it, so the file lists start, route, end for each placemark. The markers
            // are skipped when the placemark has no coordinates.
            addStartPlacemark(points, kmlDoc, doc, document.getStartTime());

            Placemark placemark = document.getPlacemarks().get(i);
            Element placemarkElement = placemark.getAsElement(doc, routeStyle);
            // The description carries the geodetic length; for a placemark with fewer than two
            // points it is the empty string.
            placemarkElement.appendChild(placemark.getDescriptionElement(doc, getLength(placemark)));
            kmlDoc.appendChild(placemarkElement);

            addEndPlacemark(points, kmlDoc, doc, document.getEndTime());
        }
    }

    private void createPlacemarksForPoint(KMLDocument document, Document doc, Element kmlDoc) {
        for (int i = 0; i < document.getPlacemarks().size(); i++) {
            Placemark placemark = document.getPlacemarks().get(i);
            // Points get no style, unlike routes.
            Element placemarkElement = placemark.getAsElement(doc, null);
            kmlDoc.appendChild(placemarkElement);
        }
    }

    private String getKMLFileName(KMLDocument document) {
        Date today = new Date();
        // Produces names like name.dd.MM.yyyy_HH.mm.type.kml, whose type suffix getKMLExtension
        // later filters on when listing.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy_HH.mm", Locale.getDefault());
        dateFormatter.setTimeZone(TimeZone.getDefault());
        String date = dateFormatter.format(today);
        String userInput = document.getName();

        // The type suffix comes from the first placemark only, so an empty placemark list throws
        // IndexOutOfBoundsException here.
        UserDataType type = document.getPlacemarks().get(0).getType();
        String kmlFileName = userInput + "." + date + "." + type.toString() + KML_FILE_EXTENSION;
        return kmlFileName;
    }

    private Element createKMLMainNode(Document kmlDocument) {
        Element kml = kmlDocument.createElement(KML);
        // Namespaces are written as plain attributes; every element in saveKML is made with
        // createElement, so the DOM nodes themselves carry no namespace.
        kml.setAttribute("xmlns", XMLNS_VALUE);
        kml.setAttribute("xmlns:gx", XMLNS_GX_VALUE);
        kml.setAttribute("xmlns:kml", XMLNS_VALUE);
        kml.setAttribute("xmlns:atom", XMLNS_ATOM_VALUE);
        return kml;
    }

    private boolean saveKMLFile(Document doc, String kmlFileName) throws TransformerFactoryConfigurationError {
        // The result of XMLUtils.saveXMLFile becomes the success flag returned by saveKML.
        File file = FilesUtils.createFile(kmlFileName, Config.getInstance().getPathsListFolder());
        Log.d("kml_debug", file.getAbsolutePath());
        return XMLUtils.saveXMLFile(doc, file);
    }

    private void addStartPlacemark(java.util.List<Point> coordinates, Element kmlDocument, Document doc, long time) {
        // A null or empty coordinate list adds no start marker; otherwise the first point becomes
        // the start.
        if (coordinates != null && coordinates.size() > 0) {
            Point point = coordinates.get(0);
            Placemark placemark = createPlacemark(context.getString(R.string.startRoutePointLabel), point);
            Element startPlacemark = placemark.getAsElement(doc, null);
            // The marker description is the document start time from formatDate, or empty if
            // formatting failed.
            startPlacemark.appendChild(createDescriptionElement(formatDate(time), doc));
            kmlDocument.appendChild(startPlacemark);
        }
    }

    private void addEndPlacemark(java.util.List<Point> coordinates, Element kmlDocument, Document doc, long time) {
        if (coordinates != null && coordinates.size() > 0) {
            // The last coordinate is the end point; for a one-point route, the start and end
            // markers share that point.
            Point point = coordinates.get(coordinates.size() - 1);
            Placemark placemark = createPlacemark(context.getString(R.string.endRoutePointLabel), point);
            Element placemarkElement = placemark.getAsElement(doc, null);
            placemarkElement.appendChild(createDescriptionElement(formatDate(time), doc));
            kmlDocument.appendChild(placemarkElement);
        }
    }

    private Placemark createPlacemark(String markName, Point point) {
        Placemark result = new Placemark();
        result.setName(markName);
        // Relies on a new Placemark exposing a modifiable coordinate list.
        result.getCoordinates().add(point);
        return result;
    }

    private Element getRouteStyleElement(Document doc) {
        Element style = doc.createElement("Style");
        Element lineStyle = doc.createElement("LineStyle");
        Element color = doc.createElement("color");
        // Colour and width text are copied as stored in the tracking params routeColor and
        // routeWidth, with no validation.
        color.setTextContent(Config.getInstance().getTracking().getParamValue("routeColor"));
        Element width = doc.createElement("width");
        width.setTextContent(Config.getInstance().getTracking().getParamValue("routeWidth"));

        lineStyle.appendChild(color);
        lineStyle.appendChild(width);
        style.appendChild(lineStyle);
        return style;
    }

    /**
     * Zwraca listę plików kml z danymi użytkownika dla wybranego typu danych użytkownika.
     * Posortowana.
     * Lista jest pobierana z foldera wskazanego w konfiguracji.
     *
     * @param type - typ danych użytkownika
     * @return lista plików kml
     */
    public List<KmlFile> getKMLFiles(UserDataType type) {
        String[] kmlFiles = getKMLFilesNames(type);
        List<KmlFile> kmlFileList = createKMLFileList(kmlFiles);
        sortKMLFiles(kmlFileList);
        return kmlFileList;
    }

    private String[] getKMLFilesNames(UserDataType type) {
        FilenameFilter filter = createFilenameFilter(type);
        // Listing and saving share the same configured paths list folder.
        return FilesUtils.getKMLFilesNames(filter, Config.getInstance().getPathsListFolder());
    }

    private FilenameFilter createFilenameFilter(UserDataType type) {
        // Matches by suffix: a name passes when it ends in the type's string followed by .kml, the
        // same ending getKMLFileName writes; for All, any .kml file passes.
        return (file, fileName) -> fileName.endsWith(getKMLExtension(type));
    }

    private String getKMLExtension(UserDataType type) {
        String result = KML_FILE_EXTENSION;
        // Concatenation uses the enum's toString, the same text getKMLFileName appends.
        if (type != UserDataType.All) {
            result = type + KML_FILE_EXTENSION;
        }
        return result;
    }

    private List<KmlFile> createKMLFileList(String[] kmlFiles) {
        List<KmlFile> kmlFileList = new ArrayList<>();
        // A null listing yields an empty list rather than null.
        if (kmlFiles != null) {
            for (String fileName : kmlFiles) {
                KmlFile kmlFile = new KmlFile(fileName);
                kmlFileList.add(kmlFile);
            }
        }
        return kmlFileList;
    }

    private void sortKMLFiles(List<KmlFile> kmlFileList) {
        // Comparing name2 to name1 reverses the order: display names alpha and Beta sort as Beta,
        // then alpha. If either name is null, the pair counts as equal.
        Collections.sort(kmlFileList, (kmlFile1, kmlFile2) -> {
            int result = 0;
            String name1 = kmlFile1.getDisplayName();
            String name2 = kmlFile2.getDisplayName();

            if (name1 != null && name2 != null) {
                result = name2.compareToIgnoreCase(name1);
            }
            return result;
        });
    }

    /**
     * Zwraca geometrię z pliku kml na podstawie liczby współrzędnych. Jeśli jedna, wówczas
     * zwraci point, jeśli więcej - wówczas polyline.
     *
     * @param kmlFile - plik kml
     * @return geometria (point lub polyline)
     */
    public Geometry getKMLDocumentGeometry(KmlFile kmlFile) {
        // Returns null when the file has no element tagged with the type's string, no coordinates
        // element, or no text under it; only the first matching element is read.
        Geometry result = null;
        Document doc = XMLUtils.parseDocument(new File(Config.getInstance().getPathsListFolder(), kmlFile.getFileFullName()));

        NodeList placemarks = doc.getElementsByTagName(kmlFile.getType().toString());
        if (placemarks != null && placemarks.getLength() > 0) {
            Node placemark = placemarks.item(0);
            NodeList coords = ((Element) placemark).getElementsByTagName(COORDINATES);
            if (coords != null && coords.getLength() > 0) {
                Node coordsNode = ((Element) coords.item(0)).getFirstChild();

                if (coordsNode != null) {
                    String coordinates = coordsNode.getNodeValue();
                    // Coordinate tuples are split on single spaces: one tuple gives a point, two
                    // or more a polyline. For example, 19.9,50.0 20.0,50.1 splits into two tuples
                    // and becomes a line.
                    String[] coordinatesPairs = coordinates.split(" ");
                    if (coordinatesPairs.length == 1) {
                        result = getGeometryPoint(coordinatesPairs);
                    } else {
                        result = getGeometryLine(coordinatesPairs);
                    }
                }
            }
        }
        return result;
    }

    private Geometry getGeometryPoint(String[] coordinatesPairs) {
        return GeometryFactory.getGeometryPoint(coordinatesPairs);
    }

    private Geometry getGeometryLine(String[] coordinatesPairs) {
        return GeometryFactory.getGeometryLine(coordinatesPairs);
    }

    /**
     * Usuwa plik kml.
     *
     * @param fileName - nazwa pliku do usunięcia
     * @return true - jeśli się udało, false - jeśli błąd
     */
    public boolean deleteKMLFile(String fileName) {
        // Deletes by name within the same configured folder.
        return FilesUtils.deleteFile(fileName, Config.getInstance().getPathsListFolder());
    }

    /**
     * Rebuilds a polyline from the placemark's serialized coordinates, measures its geodesic
     * length in meters and formats it with MeasureUnitsParser; fewer than two points give an empty
     * string.
     */
    private String getLength(Placemark placemark) {
        String length = "";
        if (placemark.getCoordinates().size() > 1) {
            String coordinates = placemark.getCoordinatesNodeValue();
            Polyline geometry = (Polyline) GeometryFactory.getGeometryLine(coordinates.split(" "));
            LinearUnit unit = new LinearUnit(LinearUnitId.METERS);
            double lengthValue = GeometryEngine.lengthGeodetic(geometry, unit, GeodeticCurveType.GEODESIC);
            length = MeasureUnitsParser.getInstance().parseLengthUnits(lengthValue, unit);
        }
        return length;
    }

    private String formatDate(long time) {
        String result = "";
        try {
            Date date = new Date(time);
            // The time of day uses a fixed HH:mm:ss pattern in the resource locale, while the date
            // part follows the device's date format setting through Android's DateFormat.
            Locale current = context.getResources().getConfiguration().locale;
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss", current);
            java.text.DateFormat dFormat = DateFormat.getDateFormat(context);
            String dateStr = dFormat.format(date);
            String timeStr = timeFormatter.format(date);
            result = dateStr + " " + timeStr;
        } catch (Exception e) {
            Log.e(getClass().getName(), "Problem z formatowaniem daty " + time, e);
        }
        return result;
    }

    /**
     * Zwraca dokument kml
     *
     * @param kmlFile - plik kml
     * @return dokument kml
     */
    public KMLDocument readFile(KmlFile kmlFile) {
        // Only name and description are read; the placemarks stay as a new KMLDocument leaves
        // them. Parse or read errors are logged, and the document is returned empty or partly
        // filled.
        KMLDocument result = new KMLDocument();
        try {
            Document doc = XMLUtils.parseDocument(new File(Config.getInstance().getPathsListFolder(), kmlFile.getFileFullName()));
            result.setDescription(getTextContentOfElement(DESCRIPTION, doc));
            result.setName(getTextContentOfElement(NAME, doc));
        } catch (Exception e) {
            Log.e(KMLProcessor.class.getName(), "Cannot read kml file", e);
        }
        return result;
    }

    private String getTextContentOfElement(String elementName, Document doc) {
        String result = "";
        NodeList nodeList = doc.getElementsByTagName(elementName);
        if (nodeList != null && nodeList.getLength() > 0) {
            // Takes the first element with that tag anywhere in the file, or an empty string when
            // there is none. In files written by saveKML, the Document-level name and description
            // come before any placemark's, so they are the ones found.
            result = nodeList.item(0).getTextContent();
        }
        return result;
    }
}
