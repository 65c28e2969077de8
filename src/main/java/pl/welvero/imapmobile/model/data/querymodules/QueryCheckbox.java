package pl.welvero.imapmobile.model.data.querymodules;

import org.w3c.dom.Element;

/**
 * Keeps its own int extentScale, which hides the float parsed by QueryModule. getExtentScale
 * returns this one, unless the attribute is not an integer; then it returns the base value.
 */
public class QueryCheckbox extends QueryModule {
    private static final long serialVersionUID = 1L;
    private boolean checked;
    private String type;
    private int extentScale;
    private boolean baseScale;

    public QueryCheckbox(Element element) {
        super(element);

        if (element.hasAttribute("checked")) {
            setChecked(Boolean.parseBoolean(element.getAttribute("checked")));
        }

        if(element.hasAttribute("extentScale")){
            // A non-integer value such as "1.5" is left to the float parsed by the base class.
            try {
                this.extentScale = Integer.parseInt(element.getAttribute("extentScale"));
            } catch (NumberFormatException e) {
                this.baseScale = true;
            }
        }

        if (element.hasAttribute("checkboxType")) {
            // Stays null without checkboxType, and getType then returns null instead of the base
            // default "rest".
            type = element.getAttribute("checkboxType");
        }
    }

    /**
     * Zwraca wartość parametru <em>checked</em>
     *
     * @return wartość
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Ustawia wartość parametru <em>checked</em>
     *
     * @param checked wartość
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public float getExtentScale() {
        return baseScale ? super.getExtentScale() : this.extentScale;
    }

    public void setExtentScale(int extentScale) {
        this.baseScale = false;
        this.extentScale = extentScale;
    }
}
