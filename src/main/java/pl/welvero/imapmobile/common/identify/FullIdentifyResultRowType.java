/*
 * Value kinds; an oidField value becomes a row's object id, not a displayed value.
 */
package pl.welvero.imapmobile.common.identify;

public enum FullIdentifyResultRowType {
	url, text, oidField;
}
