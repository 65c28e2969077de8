/*
 * Collects JSON key names and the f=json query parameter pair as shared constants, so builders
 * such as SharePosition spell them identically.
 */
package pl.welvero.imapmobile.common;

public class JsonKeys {
	public static final String GEOMETRY = "geometry";
	public static final String WKID = "wkid";
	public static final String SPATIAL_REFERENCE = "spatialReference";
    public static final String F_RESULT_RETURN_TYPE = "f";
    public static final String JSON = "json";
	public static final String ATTRIBUTES = "attributes";
	public static final String FEATURES = "features";
	public static final String GEOMETRY_TYPE = "geometryType";
}
