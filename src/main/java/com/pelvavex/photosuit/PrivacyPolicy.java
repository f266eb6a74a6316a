/*
 * Shows the privacy policy page in a WebView with JavaScript enabled, keeps every followed link in
 * the same view, and shows progress from each load until its page finishes.
 */
package com.pelvavex.photosuit;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cai.teeth.braces.photo.R;

public class PrivacyPolicy extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        toggleProgress(true);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Overview mode with a wide viewport zooms out, so a desktop-width page fits the screen.
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loadUrl keeps navigation inside this WebView instead of handing
            // the link to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                toggleProgress(true);
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                toggleProgress(false);

            }
        });

        webView.loadUrl("https://policy.example/privacy");

    }
}
