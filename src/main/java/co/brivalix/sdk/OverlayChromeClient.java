/*
 * A WebChromeClient with default behaviour that only keeps a reference to its overlay.
 */
package co.brivalix.sdk;

import android.webkit.WebChromeClient;

class OverlayChromeClient extends WebChromeClient
{
	final OverlayWebView overlay;
	
	OverlayChromeClient(OverlayWebView overlay)
	{
		super();
		this.overlay = overlay;
	}
}
