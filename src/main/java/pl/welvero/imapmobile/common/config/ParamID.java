/*
 * Empty class with no fields, constructors or methods declared.
 */
package pl.welvero.imapmobile.common.config;

public class ParamID {
}
