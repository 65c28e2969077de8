/*
 * Lists the service kinds; constant names are matched exactly, including case, against XML type
 * values and stored names.
 */
package pl.welvero.imapmobile.model.data;

/**
 *
 * Typ < service >
 */
public enum MapServiceType {
	
	dynamic, extwmts, WMS, tiled, cluster, featureLayer;
	
	
}
