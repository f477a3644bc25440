/*
 * Turns a D-pad left press into the named LEFT event, so stick and D-pad reach the same listeners.
 */
package co.brivalix.navigation;

class LeftKeyHandler implements KeyListener {

    final NavigationInput owner;
    
    LeftKeyHandler(NavigationInput owner) {
        this.owner = owner;
    }
    
    @Override
    public void onKey(int key) {
        owner.fireNamedListeners(NavigationInput.LEFT);
    }

}
