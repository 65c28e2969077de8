/*
 * Lists the two authentication modes, token and gplogin, with no behaviour attached.
 */
package pl.welvero.imapmobile.common.login;

public enum AuthenticationType {
	token,
	gplogin
}
