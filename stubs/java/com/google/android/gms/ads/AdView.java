// Stand-in for Google Mobile Ads' AdView: a plain banner-sized placeholder view; no ad service is reachable here, so it loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFE0E0E0); // a light grey box where the ad would be
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    /** Not needed: no ad is fetched. */
    public void setAdUnitId(String id) {
    }

    /** Loads nothing: no ad service is reachable. */
    public void loadAd(AdRequest request) {
    }

    /** Nothing is loading, so there is nothing to resume or free. */
    public void resume() {
    }

    /**
     * Does nothing here, whereas the real AdView's destroy releases the ad and its resources.
     */
    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = Math.round(adSize.getWidth() * density);
        int h = Math.round(adSize.getHeight() * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
