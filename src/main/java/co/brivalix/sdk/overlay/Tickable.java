package co.brivalix.sdk.overlay;

/**
 * An interface implemented by users of a bar overlay which will be notified when the overlay finishes
 */
public interface Tickable {
	/**
	 * Called when the bar overlay is finished
	 */
	void onFinished();
}
