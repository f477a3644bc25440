/*
 * Turns a D-pad down press into the named DOWN event, so stick and D-pad reach the same listeners.
 */
package co.brivalix.navigation;

class DownKeyHandler implements KeyListener {
final NavigationInput owner;
    
    DownKeyHandler(NavigationInput owner) {
        this.owner = owner;
    }
    
    @Override
    public void onKey(int key) {
        owner.fireNamedListeners(NavigationInput.DOWN);
    }

}
