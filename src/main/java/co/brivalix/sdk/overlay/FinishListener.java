/*
 * Finishes its bar when the registered key arrives, but only while the bar is hovered and not yet
 * finished.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.navigation.KeyListener;

class FinishListener implements KeyListener {
	final BarOverlay owner;
	
	FinishListener(BarOverlay owner) {
		this.owner = owner;
	}
	
	@Override
	public void onKey(int keyCode) {
		if(owner.isHovered() && !owner.finished) {
			owner.finish();
		}
	}
}
