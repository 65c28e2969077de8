/*
 * Declares an empty serializable class with no fields or methods.
 */
package pl.welvero.imapmobile.common;

import java.io.Serializable;

public class sslUtils implements Serializable {
}
