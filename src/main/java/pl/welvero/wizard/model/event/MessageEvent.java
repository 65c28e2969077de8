/*
 * An event in a wizard message: a type string plus parameters of type T.
 */
package pl.welvero.wizard.model.event;

public interface MessageEvent<T extends EventParameters> {

    String getType();

    T getParameters();
}
