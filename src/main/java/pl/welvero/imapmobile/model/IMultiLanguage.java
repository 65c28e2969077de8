package pl.welvero.imapmobile.model;

import java.util.Map;

/**
 * Konfiguracja wielojęzyczna ustawień
 */
public interface IMultiLanguage {

    /**
     * Ustawienie języków
     * Ustawia również właściwa etykietę z interfejsu
     */
    void setLanguages(Map<String, String> languages);

    /**
     * Ustawienie etykiety opcji
     * Metoda nie ustawia wartości jesli już wartość istnieje
     */
    void setLabel(String label);

	/**
     * Zwraca etykietę opcji
     * @return Etykieta
     */
    String getLabel();

}
