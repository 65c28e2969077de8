/*
 * Marker interface that bounds the parameter type a MessageEvent may carry.
 */
package pl.welvero.wizard.model.event;

public interface EventParameters {

}
