package co.brivalix.vast;

import co.brivalix.vast.creative.Creative;

import java.util.List;

/**
 * A class to hold relevant information on the currently playing ad
 */
public class AdDetails {
    public InlineAd inlineAd;
    public Creative creative;
    public MediaFile mediaFile;
    public List errorUrls;
    public List impressionUrls;
    public List extensions;

    /**
     * These playback hooks have empty bodies, so calling them here does nothing.
     */
    public void onStart() {

    }

    public void onComplete() {

    }

    public void onError() {

    }

}
