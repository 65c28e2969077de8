/*
 * Style names for the wizard's exit, back and next buttons.
 */
package pl.welvero.imapmobile.view.wizard;

public interface Styles {
    String EXIT_BUTTON = "exitButton";
    String BACK_BUTTON = "backButton";
    String NEXT_BUTTON = "nextButton";
}
