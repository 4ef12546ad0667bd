/*
 * Chrome client that records the offers page's load progress on OffersView, where
 * HideOnClickListener reads it. It also hides the given layout automatically once progress passes
 * 50 percent.
 */
package com.beltevex.koudaizhuan;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

class ProgressChromeClient extends WebChromeClient {
    final OffersView offersView;
    final RelativeLayout layout;

    ProgressChromeClient(OffersView offersView, RelativeLayout layout){
        this.offersView = offersView;
        this.layout = layout;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        this.offersView.loadProgress = progress;
        // Between 30 and 50 percent the layout stays up but can already be dismissed by a click,
        // through HideOnClickListener.
        if (progress > 50)
            if (this.layout.getVisibility() == View.VISIBLE)
                this.layout.setVisibility(View.INVISIBLE);
    }
}
