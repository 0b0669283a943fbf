/*
 * Stand-in for the Smaato SOMA ad SDK, which no registry serves: it loads no ad and answers
 * every request with "no ad", so that the app's own ad code runs.
 */
package com.smaato.soma;

public class AdSettings {
    private long publisherId;
    private long adspaceId;
    private AdDimension adDimension;

    /**
     * Kept but never read in this stub, since no ad request is sent.
     */
    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    public AdDimension getAdDimension() {
        return adDimension;
    }
}
