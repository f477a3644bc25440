package co.brivalix.sdk;

/**
 * Called once when an asynchronous step has finished.
 */
public interface Callback 
{
	/**
	 * FadeOverlay calls this at most once for each fade, dropping the reference first.
	 */
	void onComplete ();
}
