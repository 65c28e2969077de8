/*
 * Builds tracking settings from an XML element: a list of id/value parameters and optional email
 * settings, each read from the first matching descendant element. Parsed parameters are then
 * looked up by id through getParamValue, which falls back to an empty string when no id matches.
 */
package pl.welvero.imapmobile.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.model.data.Parameter;

public class Tracking {

    /**
     * Starts empty, so a Tracking built with no element, or with no params element, still answers
     * lookups.
     */
    private List<Parameter> params = new ArrayList<>();
    private EmailSettings email;

    public Tracking() {
    }

    public Tracking (Element trackingElement) {
        if (trackingElement != null) {

            // getElementsByTagName searches all descendants, so only the first params element
            // found anywhere under the tracking element is used.
            NodeList paramList = trackingElement.getElementsByTagName("params");
            if (paramList != null && paramList.getLength() > 0) {
                NodeList p = ((Element)paramList.item(0)).getElementsByTagName("param");
                if (p != null) {
                    for (int i = 0; i < p.getLength(); i++) {
                        Element pe = (Element) p.item(i);
                        params.add(new Parameter(pe));
                    }
                }
            }

            NodeList emailList = trackingElement.getElementsByTagName("email");
            if (emailList != null && emailList.getLength() > 0) {
                Element e = (Element)emailList.item(0);
                email = new EmailSettings(e);
            }

        }
    }

    public EmailSettings getEmail() {
        return email;
    }

    public void setEmail(EmailSettings email) {
        this.email = email;
    }

    public List<Parameter> getParams() {
        return params;
    }

    public void setParams(List<Parameter> params) {
        this.params = params;
    }

    /**
     * Scans in list order and returns the first match, so with duplicate ids the earlier parameter
     * wins; when no parameter has id "x", a lookup for "x" gives "".
     */
    public String getParamValue(String paramName) {
        for (Parameter parameter : params) {
            if (parameter.getId().contentEquals(paramName)) {
                return parameter.getValue();
            }
        }
        return "";
    }
}
