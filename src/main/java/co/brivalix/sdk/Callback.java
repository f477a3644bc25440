package co.brivalix.sdk;

/**
 * Called once when an asynchronous step has finished.
 */
public interface Callback 
{
	/**
	 * FadeOverlay calls this at most once for each fade and then drops the reference.
	 */
	void onComplete ();
}
