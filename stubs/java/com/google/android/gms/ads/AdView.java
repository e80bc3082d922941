/*
 * Stand-in for the ad service's banner view (Google Mobile Ads' AdView): the ad service is not
 * rebuilt, so this view shows no ad and loadAd only keeps the request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
