/*
 * Receives the delta that NavigationInput.dispatchAxis passes while a matching key is held.
 */
package co.brivalix.navigation;

public interface AxisListener {
    void onAxis(float value);
}
