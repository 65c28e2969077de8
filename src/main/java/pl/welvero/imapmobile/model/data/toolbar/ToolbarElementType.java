package pl.welvero.imapmobile.model.data.toolbar;

/**
 * Typ elementu toolbara
 */
public enum ToolbarElementType {
	/**
	 * Names are matched case-sensitively by valueOf against the "type" attribute.
	 */
	gpaction, // akcja
	tool; // narzędzie
}
