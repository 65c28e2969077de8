package pl.welvero.imapmobile.common.event;

/**
 * Request do pobrania aktualnej listy warstw w całej aplikacji
 *
 */

public class LayerListRequest {

    //brak danych. Tylko rodzaj eventu do "skonsumowania"

}
