package pl.welvero.imapmobile.activity.runinteface;

/**
 * Obsluga pomiarów
 */
public interface RunMeasureTools extends OptionsPanelInterface{
}
