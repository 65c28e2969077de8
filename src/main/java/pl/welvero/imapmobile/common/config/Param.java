/*
 * Enum with no constants, so no Param value can exist.
 */
package pl.welvero.imapmobile.common.config;

public enum Param {
    ;
}
