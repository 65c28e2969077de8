package pl.welvero.imapmobile.common.event;

/**
 *
 * Rodzaje wiadomości wyświetlanych w Snackbar
 *
 */

public enum MessageType {
    /**
     * Adding or reordering constants changes their ordinal() values.
     */
    QUICK_INFO,
    INFO,
    ERROR,
    WARNING
}
