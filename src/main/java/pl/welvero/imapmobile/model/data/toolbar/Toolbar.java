/*
 * Toolbar read from a DOM element: its id, position and titleImage attributes, then one
 * ToolbarElement per element tag inside it. A null element, or the no-argument constructor, leaves
 * every field null. getElements creates the list on first use, so it never returns null.
 */
package pl.welvero.imapmobile.model.data.toolbar;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Toolbar {
    private String id;
    private List<ToolbarElement> elements;
    private ToolbarPosition position;
    private String titleImage;

    public Toolbar() {

    }
    public Toolbar(Element element) {
        if(element != null) {
            initAttributes(element);
            initElements(element);
        }
    }

    private void initAttributes(Element element) {
        if(element.hasAttribute("id")) {
            this.id = element.getAttribute("id");
        }

        if(element.hasAttribute("position")) {
            try {
                // valueOf needs an exact, case-sensitive constant name such as "top". Anything
                // else is logged through Log.wtf, and position stays null.
                this.position = ToolbarPosition.valueOf(element.getAttribute("position"));
            } catch (Exception e) {
                Log.wtf(Toolbar.class.getName(), "Niepoprawna wartosc atrybutu position", e);
            }
        }

        if(element.hasAttribute("titleImage")) {
            this.titleImage = element.getAttribute("titleImage");
        }
    }

    private void initElements(Element element) {
        // Matches element tags at any depth in document order, so nested ones are included too.
        // The list is filled through getElements, so it is created on first use.
        NodeList elementNodes = element.getElementsByTagName("element");
        if(elementNodes != null) {
            Element childElement;
            for(int i = 0; i < elementNodes.getLength(); i++) {
                childElement = (Element)elementNodes.item(i);
                getElements().add(new ToolbarElement(childElement));
            }
        }

    }

    /**
     * Zwraca identyfikator toolbara
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Ustawia id toolbara
     *
     * @param id identyfikator
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Zwraca listę elementów wchodzących w skład toolbara
     *
     * @return lista elementów
     */
    public List<ToolbarElement> getElements() {
        // Also creates a fresh empty list after setElements(null).
        if (this.elements == null) {
            this.elements = new ArrayList<ToolbarElement>();
        }

        return elements;
    }

    /**
     * Ustawia listę elementów wchodzących w skład toolbara
     *
     * @param elements lista elementów
     */
    public void setElements(List<ToolbarElement> elements) {
        this.elements = elements;
    }

    /**
     * Zwraca pozycję, na której pojawi się toolbar
     *
     * @return pozycja
     */
    public ToolbarPosition getPosition() {
        return position;
    }

    /**
     * Ustawia pozycję, na której pojawi się toolbar
     *
     * @param position pozycja
     */
    public void setPosition(ToolbarPosition position) {
        this.position = position;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }
}
