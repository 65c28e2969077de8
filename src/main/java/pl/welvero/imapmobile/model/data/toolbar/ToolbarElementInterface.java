package pl.welvero.imapmobile.model.data.toolbar;

/**
 * Interfejs implementowany przez classy, ktore moga znajdowac sie w toolbarze jako element
 */

public interface ToolbarElementInterface {
}
