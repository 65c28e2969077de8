/*
 * Exposes a view's current value as a string.
 */
package pl.welvero.imapmobile.view;

public interface IFieldView {

    String getValue();

}
