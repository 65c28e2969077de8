/*
 * Toolbar placements; Toolbar maps its position attribute onto these exact names.
 */
package pl.welvero.imapmobile.model.data.toolbar;

public enum ToolbarPosition {
    top,
    bottom,
    left,
    right;
}
