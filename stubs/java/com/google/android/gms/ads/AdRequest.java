// Stand-in for Google Mobile Ads' AdRequest: an empty request object; no ad service is reachable here.
package com.google.android.gms.ads;

/** A request for an ad. The stand-in carries no targeting data; AdView records it and loads nothing. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
