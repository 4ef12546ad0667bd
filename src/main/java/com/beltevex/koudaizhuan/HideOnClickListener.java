/*
 * Click listener that makes a layout invisible, but only after the offers view's load progress
 * reaches 30.
 */
package com.beltevex.koudaizhuan;

import android.view.View;
import android.widget.RelativeLayout;

class HideOnClickListener implements View.OnClickListener {
	final OffersView offersView;
	final RelativeLayout layout;

    HideOnClickListener(OffersView offersView, RelativeLayout layout){
        this.offersView = offersView;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Below 30, for example at 29, the click does nothing and the layout stays visible.
        if (this.offersView.loadProgress >= 30){
            this.layout.setVisibility(View.INVISIBLE);
        }
    }
}
