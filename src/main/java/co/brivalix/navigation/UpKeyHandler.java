/*
 * Turns a D-pad up press into the named UP event, so stick and D-pad reach the same listeners.
 */
package co.brivalix.navigation;

class UpKeyHandler implements KeyListener {
final NavigationInput owner;
    
    UpKeyHandler(NavigationInput owner) {
        this.owner = owner;
    }
    
    @Override
    public void onKey(int key) {
        owner.fireNamedListeners(NavigationInput.UP);
    }

}
