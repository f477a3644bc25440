/*
 * Callback given a key code, though named navigation events pass 0.
 */
package co.brivalix.navigation;

public interface KeyListener {
    void onKey(int key);
}
