/*
 * Orders VastAd objects by ascending sequence for sorting raw collections; compare casts both
 * arguments, so other element types throw ClassCastException.
 */
package co.brivalix.vast;

import java.util.Comparator;

class AdSequenceComparator implements Comparator
{
    final VASTResponse owner;


    AdSequenceComparator(VASTResponse owner) {
        this.owner = owner;
    }


    public int compareAds(VastAd first, VastAd second) {
        return Integer.compare(first.sequence,second.sequence);
    }


    @Override
    public int compare(Object first, Object second) {
        return compareAds((VastAd) first, (VastAd) second);
    }
}
