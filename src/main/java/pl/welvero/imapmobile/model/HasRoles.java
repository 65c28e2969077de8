/*
 * Implemented by objects that expose an array of role names.
 */
package pl.welvero.imapmobile.model;

public interface HasRoles {
	String[] getRoles();
}
