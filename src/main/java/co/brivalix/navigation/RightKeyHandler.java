/*
 * Turns a D-pad right press into the named RIGHT event, so stick and D-pad reach the same
 * listeners.
 */
package co.brivalix.navigation;

class RightKeyHandler implements KeyListener {
final NavigationInput owner;
    
    RightKeyHandler(NavigationInput owner) {
        this.owner = owner;
    }
    
    @Override
    public void onKey(int key) {
        owner.fireNamedListeners(NavigationInput.RIGHT);
    }

}
