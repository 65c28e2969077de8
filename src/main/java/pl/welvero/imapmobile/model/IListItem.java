package pl.welvero.imapmobile.model;

/**
 * Interfejs obiektu, który ma być wyświetlany jako element listy
 */
public interface IListItem {
	/**
	 * Text and icon shown when the object appears as a list item.
	 */
	public String getLabel();
	public int getIconId();
}
