/*
 * Abstracts the HTTP transport as one POST call whose outcome reaches the caller through a
 * callback.
 */
package pl.welvero.wizard.client;

import java.util.Map;

public interface HttpHelper {

    void doPost(String url, Map<String, String> headers, String body, HttpResponseCallback callback);

}
