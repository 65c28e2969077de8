package pl.welvero.imapmobile.model.data.toolbar;

/**
 * Identyfikatory toolbarów
 */
public enum ToolbarId {
    /**
     * valueOf matches these names case-sensitively, so renaming one changes which strings resolve.
     */
    leftPanel,
    identifyOptions,
    reportGeometryErrorTools,
    tbErrors, //Komunikaty bledu
    mapButtons; // przyciski na mapie
}
