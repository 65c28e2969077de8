package pl.welvero.wizard.client;

/**
 * Per-request settings that WizardClient sends along: the language as the "lang" query parameter
 * and the client id as the "ClientType" header. Both start null.
 */
public class RequestMetadata {

    private String lang;
    private String clientId;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
