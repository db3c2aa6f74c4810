// Stand-in for Google Mobile Ads' AdView: a plain banner-sized placeholder view; no ad service is reachable here, so it loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A view the size of its {@link AdSize} (0 x 0 until a size is set), drawn as a light grey box.
 * loadAd checks that the size and ad unit id are set and records the request; no ad is fetched.
 */
public class AdView extends View {

    private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

    private AdSize adSize;
    private String adUnitId;
    private AdRequest lastRequest;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(PLACEHOLDER_COLOR);
        setContentDescription("Ad placeholder");
    }

    /** Sets the slot size; it may be set only once. */
    public void setAdSize(AdSize size) {
        if (size == null) {
            throw new IllegalArgumentException("The ad size must not be null.");
        }
        if (adSize != null) {
            throw new IllegalStateException("The ad size can only be set once on AdView.");
        }
        adSize = size;
        requestLayout();
    }

    /** Sets the ad unit id; it may be set only once. */
    public void setAdUnitId(String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("The ad unit ID must not be empty.");
        }
        if (adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        adUnitId = id;
    }

    /** Records the request; the placeholder stays empty because no ad service is reachable. */
    public void loadAd(AdRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("The ad request must not be null.");
        }
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException(
                    "The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (destroyed) {
            return;
        }
        lastRequest = request;
        setContentDescription("Ad placeholder " + adSize + " for " + adUnitId + " (nothing loaded)");
        invalidate();
    }

    /** The host activity resumed. Nothing is loading or refreshing, so there is nothing to restart. */
    public void resume() {
    }

    /** Marks the placeholder destroyed; later loadAd calls are ignored. */
    public void destroy() {
        destroyed = true;
        lastRequest = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int w = Math.round(adSize.getWidth() * density);
        int h = Math.round(adSize.getHeight() * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
