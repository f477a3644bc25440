/*
 * Defers a loadUrl call; loadPage posts it so that loading runs on the UI thread.
 */
package co.brivalix.sdk;

class LoadUrlTask implements Runnable
{
	final OverlayWebView overlay;
	private final String url;
	
	LoadUrlTask(OverlayWebView overlay, String url)
	{
		this.overlay = overlay;
		this.url = url;
	}
	
	@Override
	public void run() 
	{
		overlay.loadUrl(url);
	}
	
}
