package pl.welvero.imapmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.AppConstants;
import pl.welvero.imapmobile.common.utils.Utils;

/**
 * Shows the page from the "url" extra. A link whose scheme contains "gpaction" (e.g.
 * "gpaction://acSettings") closes the page and returns the link's host under "gpaction", the id
 * of the action for the caller to run. Other links open in the same view.
 */
public class WebPageActivity extends GPActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        webView = findViewById(R.id.wvWebPage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new GPActionWebViewClient());
        webView.loadUrl(getIntent().getStringExtra(AppConstants.URL));
    }

    private void closeActivityWithGPAction(String gpActionId) {
        Intent intent = new Intent();
        intent.putExtra(AppConstants.GP_ACTION, gpActionId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class GPActionWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String gpActionId = Utils.getInstance().getGpActionId(url);
            if (gpActionId != null) {
                closeActivityWithGPAction(gpActionId);
                return true;
            }
            return false;
        }
    }
}
