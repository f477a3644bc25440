/*
 * Orders Creatives by ascending sequence number for sorting, and equal sequences compare as equal.
 * The raw compare casts both arguments, so non-Creative elements throw ClassCastException.
 */
package co.brivalix.vast;

import co.brivalix.vast.creative.Creative;

import java.util.Comparator;

/**
 * {@link Comparator} implementation to keep Creatives in order
 */
class CreativeOrderComparator implements Comparator {
    final InlineAd inline;

    CreativeOrderComparator(InlineAd inline) {
        this.inline = inline;
    }

    public int compareSequence(Creative first, Creative second) {
        return Integer.compare(first.sequence, second.sequence);
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareSequence((Creative)first, (Creative)second);
    }
}
