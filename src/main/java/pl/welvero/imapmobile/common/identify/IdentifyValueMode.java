/*
 * Lists one identify value mode, basicValue, which matches the mode string that IdentifyUtils
 * sends for full identify.
 */
package pl.welvero.imapmobile.common.identify;

public enum IdentifyValueMode {
	basicValue;
}
