/*
 * Sets the ArcGIS Runtime license and then initializes the runtime, logging and swallowing any
 * exception so startup continues.
 */
package pl.welvero.imapmobile.common.utils;

import android.util.Log;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;

public class LicenseManager {


        public static void init(){

            try {
                ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE_KEY");
                ArcGISRuntimeEnvironment.initialize();
            } catch (Exception e) {
                Log.e(LicenseManager.class.getName(),"Blad inicjalizacji konfiguracji",e);
            }
        }

}
