/*
 * Abstract base for query modules parsed from a DOM element. The constructor sets defaults, then
 * reads attributes, the query-param map and translations, and subclasses read their own attributes
 * afterwards. Each step keeps its default when an attribute is missing or unparseable. The
 * required flag comes from the param map, so setParams must run before setRequired; getType and
 * getParamValue also read that map.
 */
package pl.welvero.imapmobile.model.data.querymodules;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.MultiLanguage;
import pl.welvero.imapmobile.model.data.Parameter;

public abstract class QueryModule extends MultiLanguage implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean checkable;
    private boolean close;
    private String id;
    private int index;
    private Map<String, Parameter> params;
    private boolean required;
    private float extentScale;

    public QueryModule(Element element) {
        super();
        checkable = false;
        close = false;
        required = false;
        extentScale = 0f;
        // The map must exist before setParams fills it and setRequired reads it.
        params = new HashMap<String, Parameter>();

        setCheckable(element);
        setId(element);
        setLabel(element);
        setClose(element);
        setIndex(element);
        setParams(element);
        setRequired(element);
        setExtentScale(element);

        // Translations are parsed from the direct child nodes by the shared Utils instance and
        // stored through setLanguages.
        NodeList listTranslations = element.getChildNodes();
        setLanguages(Utils.getInstance().parseLanguages(listTranslations));
    }

    public float getExtentScale() {
        return extentScale;
    }

    /**
     * Ustawia wartość parametru <em>checkable</em>
     *
     * @param element węzeł z atrybutem checkable
     */
    private void setCheckable(Element element) {
        if (element.hasAttribute("checkable")) {
            try {
                // parseBoolean returns true only for "true" in any letter case; any other text
                // gives false.
                checkable = Boolean.parseBoolean(element.getAttribute("checkable"));
            } catch (Exception e) {
                Log.e(QueryModule.class.getName(), "Blad parsowania parametru checkable", e);
            }
        }
    }

    private void setId(Element element) {
        if (element.hasAttribute("id")) {
            id = element.getAttribute("id");
        }
    }

    private void setExtentScale(Element element) {
        //extentscale
        if (element.hasAttribute("extentScale")) {
            String extentScale = element.getAttribute("extentScale");
            try {
                // Unparseable text leaves 0 without logging; for example, "1.5" gives 1.5f.
                this.extentScale = Float.parseFloat(extentScale);
            } catch (Exception e) {
            }
        }
    }
    private void setLabel(Element element) {
        if (element.hasAttribute("label")) {
            // Calls the String overload inherited from MultiLanguage, not this Element method.
            setLabel(element.getAttribute("label"));
        }
    }

    private void setClose(Element element) {
        if (element.hasAttribute("close")) {
            try {
                close = Boolean.parseBoolean(element.getAttribute("close"));
            } catch (Exception e) {
                Log.e(QueryModule.class.getName(), "Blad parsowania parametru close", e);
            }
        }
    }

    private void setIndex(Element element) {
        if (element.hasAttribute("index")) {
            try {
                // A non-integer value is logged, and index stays 0.
                index = Integer.parseInt(element.getAttribute("index"));
            } catch (Exception e) {
                Log.e(QueryModule.class.getName(), "Blad parsowania parametru index", e);
            }
        }
    }

    /**
     * Zwraca typ requesta. Domyślny typ to 'rest'
     *
     * @return typ requesta
     */
    public String getType() {
        // With no type param this gives "rest"; subclasses may override it with their own source.
        return params.containsKey("type") ? params.get("type").getValue() : "rest";
    }

    /**
     * Zwraca identyfikator modułu
     *
     * @return wartość
     */
    public String getId() {
        return id;
    }

    /**
     * Ustawia identyfikator modułu
     *
     * @param id wartość
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Zwraca wartość parametru <em>index</em>
     *
     * @return wartość
     */
    public int getIndex() {
        return index;
    }

    /**
     * Ustawia wartość parametru <em>index</em>
     *
     * @param index wartość
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Zwraca wartość parametru <em>checkable</em>
     *
     * @return wartość
     */
    public boolean isCheckable() {
        return checkable;
    }

    /**
     * Ustawia wartość parametru <em>checkable</em>
     *
     * @param checkable wartość
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Zwraca wartość parametru <em>close</em>
     *
     * @return wartość
     */
    public boolean isClose() {
        return close;
    }

    /**
     * Ustawia wartość parametru <em>close</em>
     *
     * @param close wartość
     */
    public void setClose(boolean close) {
        this.close = close;
    }

    /**
     * Zwraca parametry modułu, indeksowane identyfikatorem parametru
     *
     * @return lista parametrów
     */
    public Map<String, Parameter> getParams() {
        return params;
    }

    /**
     * Ustawia parametry modułu
     *
     * @param params parametry
     */
    public void setParams(Map<String, Parameter> params) {
        // Replacing the map changes what getType and getParamValue return, but not the required
        // flag already derived from the old map.
        this.params = params;
    }

    /**
     * Zwraca wartość parametru identyfikowanego poprzez <em>id</em>.<br><br>
     * Jeżeli parametr nie istnieje zwracane jest null
     *
     * @param id identyfikator
     * @return wartość
     */
    public String getParamValue(String id) {
        // Ids that are not in the map give null.
        if (params.containsKey(id)) {
            return params.get(id).getValue();
        }
        return null;
    }

    /**
     * Odczytuje parametry z węzłów query-param w pierwszym węźle query-params
     *
     * @param element węzeł modułu
     */
    private void setParams(Element element) {
        NodeList nodesParamsList = element.getElementsByTagName("query-params");
        if ((nodesParamsList != null) && (nodesParamsList.getLength() > 0)) {
            // Only the first query-params element among all descendants is used, and query-param
            // elements at any depth inside it are read. Params without an id are dropped, and a
            // repeated id keeps the last one.
            NodeList nodesParams = ((Element) nodesParamsList.item(0)).getElementsByTagName("query-param");
            if ((nodesParams != null) && (nodesParams.getLength() > 0)) {
                Element elementParam;
                for (int i = 0; i < nodesParams.getLength(); i++) {
                    elementParam = (Element) nodesParams.item(i);
                    Parameter param = new Parameter(elementParam);
                    if (param.getId() != null) {
                        this.params.put(param.getId(), param);
                    }
                }
            }
        }
    }

    private void setRequired(Element element) {
        // Reads the required param, not an attribute; any value other than "true" in some letter
        // case leaves required false.
        if (params.containsKey("required")) {
            try {
                setRequired(Boolean.parseBoolean(params.get("required").getValue()));
            } catch (Exception e) {
                Log.w(QueryModule.class.getName(), "Blad parsowania parametru required", e);
            }
        }
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
