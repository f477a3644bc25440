package co.brivalix.ads;

/**
 * The asset URI and playhead position that Tracker puts into a tracking URL's macros.
 */
public class AdSpec {
    
    public String assetUri;
    public int playheadMs;
    
    
    

}
