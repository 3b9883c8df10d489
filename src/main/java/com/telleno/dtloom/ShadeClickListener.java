/*
 * Click handler for ShadeActivity whose kind picks the action: 0 opens the WebView's current URL
 * in an external app, and any other value finishes the activity.
 */
package com.telleno.dtloom;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

public final class ShadeClickListener implements View.OnClickListener {
    public final ShadeActivity activity;
    public final int kind;

    public ShadeClickListener(ShadeActivity shadeActivity, int i) {
        this.kind = i;
        this.activity = shadeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ShadeActivity shadeActivity = this.activity;
        switch (this.kind) {
            case 0:
                WebView webView = shadeActivity.webView;
                // With no WebView or no loaded URL, the click does nothing.
                if (webView != null) {
                    String url = webView.getUrl();
                    if (url != null) {
                        try {
                            // ACTION_VIEW on the parsed URL lets the system choose which installed
                            // app handles it.
                            shadeActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException unused) {
                            Toast.makeText(shadeActivity, "Нет приложения для открытия ссылки", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                shadeActivity.finish();
                break;
        }
    }
}
