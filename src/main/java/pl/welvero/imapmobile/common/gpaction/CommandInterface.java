/*
 * Contract that every action command implements: run against an options panel and a clicked view,
 * report whether it needs the map, whether the device supports it and whether it may run
 * automatically, and restyle its button view.
 */
package pl.welvero.imapmobile.common.gpaction;

import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.Icon;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public interface CommandInterface {

    void run(OptionsPanelInterface optionsPanelInterface, View v);

    boolean isMapRequired(); //czy potrzebnie mam do uznia

    boolean isSupported(OptionsPanelInterface opi); //czy obsluguje urzadzenie, lub wersja systemu

    void changeIcon(View v, Icon icon);

    void changeText(View v, String text);

    void changeBackground(View v, int resourceId);

    void changeTextColor(View v, int resourceId);

    GPAction getGPAction();

    boolean canAutoRun();

}
