package co.brivalix.ads;

/**
 * Holds a label and a priority; nothing shown reads them.
 */
public class AdSpec {
    
    public String label;
    public int priority;
    
    
    

}
