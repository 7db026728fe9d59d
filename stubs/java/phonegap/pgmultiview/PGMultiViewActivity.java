// Stand-in for PGMultiViewActivity of the Cordova multi-view plugin (phonegap.pgmultiview, not
// served by any registry): a screen that shows the web app at extra PGMultiViewActivity_URL under
// the title PGMultiViewActivity_TITLE. Its requests go through the app's web cache interceptor.
// Leaving it returns RESULT_OK, so the caller reloads.
package phonegap.pgmultiview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class PGMultiViewActivity extends Activity {

    private static final String EXTRA_URL = "PGMultiViewActivity_URL";
    private static final String EXTRA_TITLE = "PGMultiViewActivity_TITLE";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(24, 24, 24, 24);
        titleView.setTextSize(18);
        if (title != null) {
            // grid titles carry a line break after the fourth character
            titleView.setText(title.replace("\n", ""));
            setTitle(titleView.getText());
        }
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        setResult(RESULT_OK);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
