// Stand-in for the ArcGIS Runtime SDK's WmsService, written for this project: only the members the
// app calls. Loading requests the service's capabilities
// (<url>?service=WMS&request=GetCapabilities&version=1.3.0) and reads its layer tree.
package com.esri.arcgisruntime.ogc.wms;

import com.esri.arcgisruntime.internal.Http;
import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.io.RequestConfiguration;
import com.esri.arcgisruntime.security.UserCredential;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class WmsService extends LoadSupport {

    private final String uri;
    private UserCredential credential;
    private RequestConfiguration requestConfiguration;
    private volatile WmsServiceInfo serviceInfo;

    public WmsService(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The credential is only stored here and is never passed to Http.get in onLoad, so the
     * capabilities request carries no credential, unlike ArcGIS Runtime, whose WmsService uses the
     * credential it is given to authenticate its requests.
     */
    public void setCredential(UserCredential credential) {
        this.credential = credential;
    }

    public void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        this.requestConfiguration = requestConfiguration;
    }

    /** Null until the service has loaded. */
    public WmsServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    @Override
    protected void onLoad() throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("service", "WMS");
        query.put("request", "GetCapabilities");
        query.put("version", "1.3.0");
        String xml = Http.get(uri, query, requestConfiguration);
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // A WMS 1.1.1 DOCTYPE names a DTD on the web: it is not fetched.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Element capability = child(root, "Capability");
        if (capability == null) {
            throw new IllegalStateException("No <Capability> in the capabilities of " + uri);
        }
        serviceInfo = new WmsServiceInfo(layers(capability));
    }

    private static List<WmsLayerInfo> layers(Element parent) {
        List<WmsLayerInfo> layers = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "Layer".equals(localName((Element) n))) {
                Element layer = (Element) n;
                layers.add(new WmsLayerInfo(text(child(layer, "Name")), layers(layer)));
            }
        }
        return layers;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(localName((Element) n))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Element e) {
        return e.getTagName().substring(e.getTagName().indexOf(':') + 1);
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }
}
