/*
 * Action name strings "submit" and "select", shared as interface constants.
 */
package pl.welvero.imapmobile.view.wizard;

public interface ActionTypes {
    String SUBMIT = "submit";
    String SELECT = "select";
}
