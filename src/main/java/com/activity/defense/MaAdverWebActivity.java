package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatalin.R;
import com.tech.util.LogUtil;

public class MaAdverWebActivity extends MaBaseActivity {
    private WebView m_webView;
    private WebSettings m_webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_adver_web);
        setBackButton();
        m_webView = (WebView) findViewById(R.id.web_view);

        Intent intent = getIntent();
        String url = intent.getStringExtra("IT_ADVER_URL");
        LogUtil.d(url);
        if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8)) {
            url = "http://" + url;
        }
        m_webView.loadUrl(url);

        m_webSettings = m_webView.getSettings();
        m_webSettings.setUseWideViewPort(true);
        m_webSettings.setLoadWithOverviewMode(true);
        m_webSettings.setSupportZoom(true);// 可以缩放
        m_webSettings.setBuiltInZoomControls(true);//启用内置缩放装置
        m_webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        m_webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //加载缓存否则网络
        m_webSettings.setAllowFileAccess(false); //设置不可以访问文件
        m_webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        m_webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        m_webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式

        m_webView.setWebViewClient(new WebViewClient() {  //防止加载网页时调起系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading( WebView webView, String url ) {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView.
                webView.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turned on at each resume and off again in onStop, so scripts run only while the screen
        // is in the foreground.
        m_webSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_webSettings.setJavaScriptEnabled(false);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back first moves through the page history; only when there is nothing to go back to does
        // it close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && m_webView.canGoBack()) {
            m_webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (m_webView != null) {
            // Clears the content and history, then removes the view from its parent before
            // destroying it and dropping the reference.
            m_webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            m_webView.clearHistory();
            ((ViewGroup) m_webView.getParent()).removeView(m_webView);
            m_webView.destroy();
            m_webView = null;
        }
        super.onDestroy();
    }
}
