/*
 * Impression tracker built from a node's trimmed URL text and id attribute, keeping a link to its
 * parent ad. fire sends the URL at most once, and it records an analytics event only on that first
 * send and only when the configuration enables ad analytics.
 */
package co.brivalix.vast;

import co.brivalix.ads.AdEvent;
import co.brivalix.ads.AdSpec;
import co.brivalix.sdk.BrivalixSDK;

import org.w3c.dom.Node;

public class ImpressionTracker extends Tracker {

    public VastAd parentAd;
    public String url;
    public String id;

    public ImpressionTracker(Node node, VastAd ad) {
        this.parentAd = ad;
        this.url = node.getTextContent().trim();
        this.id = TimeParser.getAttribute(node, "id");
    }

    @Override
    public void fire(AdSpec ad) {
        boolean first = !fired;
        super.fire(ad);
        if(first && BrivalixSDK.GetCurrentConfiguration().getSendAdAnalyticsEvents())
            BrivalixSDK.Analytics.track(new AdEvent(this));
    }

    @Override
    protected String buildUrl(AdSpec ad) {
        return expandMacros(this.url, ad);
    }
}
