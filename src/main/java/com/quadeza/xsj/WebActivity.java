/*
 * Shows a web page whose address, title, description and image URL arrive as intent extras, and
 * offers a share action in the toolbar. Without a network it shows a toast and closes before
 * reading the extras. Otherwise it clears the WebView's cache and history, configures it and loads
 * the address.
 */
package com.quadeza.xsj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadeza.xsj.util.Utils;

public class WebActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.webView)
    WebView webView;
    private String weburl;
    private String title;
    private String desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        setupToolBar(mToolbar,"向上记",true);



        // The network is checked only once, at creation, and the page is not loaded again if the
        // connection comes back later.
        if (!Utils.isNetworkAvailable(this)) {
            promptNoNetwork();
        }else{
            Intent intent = getIntent();
            weburl = intent.getStringExtra("weburl");
            title = intent.getStringExtra("title");
            desc = intent.getStringExtra("desc");
            imageUrl = intent.getStringExtra("image_url");
            Log.i("LOGCAT","weburl is:" + weburl);

            webView.clearCache(true);
            webView.clearHistory();
            WebSettings webSettings = webView.getSettings();
            // Form data and passwords are not saved, JavaScript is enabled, and pinch zoom works
            // without on-screen zoom buttons.
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            // A wide viewport together with overview mode makes the page open zoomed out to fit
            // the screen width.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webView.loadUrl(weburl);
        }
    }

    private String imageUrl;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value matched in onOptionsItemSelected below.
        MenuItem sendItem = menu.add(Menu.NONE, 1, Menu.NONE, "分享");
        sendItem.setIcon(R.drawable.ic_send_white_24dp);
        sendItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==1){
            // Passes the four extras read in onCreate to the inherited share method.
            share(title,desc,weburl,imageUrl);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the screen right after the toast, so no empty WebView stays on screen.
     */
    protected void promptNoNetwork() {
        Toast.makeText(WebActivity.this, "哎呀，网络不给力~", Toast.LENGTH_LONG).show();
        finish();
    }
}
