package pl.welvero.imapmobile.model.data;

/**
 * Common type of WMS and WMSFolder, letting getAllAsAList hold both.
 */
public interface IWMS {

}
