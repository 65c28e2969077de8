/*
 * Declares integer access to a parameter value; Parameter implements it by parsing its label.
 */
package pl.welvero.imapmobile.model.data;

public interface ParameterInterface {

    public int asInt();

}
