package com.quadeza.xsj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Base of every screen: toolbar setup, the sync progress dialog and the text share.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * The back arrow goes through onBackPressed, so screens that save on Back save on the arrow too.
     */
    protected void setupToolBar(Toolbar toolbar, String title, boolean back) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        if (back) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "正在同步...");
    }

    protected void prograssDlgDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Shares title, text and link as plain text through the system chooser; a text share carries no
     * image, so imageUrl is not used.
     */
    protected void share(String title, String desc, String url, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, desc + " " + url);
        startActivity(Intent.createChooser(intent, "分享"));
    }
}
