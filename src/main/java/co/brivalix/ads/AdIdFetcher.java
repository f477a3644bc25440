/*
 * Runs once on the thread that AdComponent's constructor starts and stores advertising-ID info in
 * owner.trackingInfo. Any exception is printed and the field stays as it was.
 */
package co.brivalix.ads;

import co.brivalix.analytics.AdvertisingIdClient;
import co.brivalix.sdk.BrivalixSDK;

class AdIdFetcher implements Runnable {
    final AdComponent owner;

    AdIdFetcher(AdComponent owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        try {
            owner.trackingInfo = AdvertisingIdClient.getAdInfo(BrivalixSDK.GetAppContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
