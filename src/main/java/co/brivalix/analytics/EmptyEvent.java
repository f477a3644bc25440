/*
 * Empty class with only a no-argument constructor and no state.
 */
package co.brivalix.analytics;

public class EmptyEvent {

	public EmptyEvent() {
	}

}
