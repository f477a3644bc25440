/*
 * Key listener that ends ad playback by calling its owner's onCompletion with no MediaPlayer.
 */
package co.brivalix.ads;

import co.brivalix.navigation.KeyListener;

class CompletionHandler implements KeyListener {		
	final VideoAdPlayer owner;
	CompletionHandler(VideoAdPlayer owner) {
		this.owner = owner;
	}
	@Override
	public void onKey(int keycode) {
		owner.onCompletion(null);
	}
}
