/*
 * Runnable that builds the shared OverlayWebView on whatever thread runs it, publishes it through
 * OverlayWebView.instance, and adds it to the Unity activity at the fixed overlay size.
 */
package co.brivalix.sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

class CreateOverlayTask implements Runnable
{
	private final Context context;
	
	CreateOverlayTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void run() 
	{
		OverlayWebView.instance = new OverlayWebView(context);
		UnityPlayer.currentActivity.addContentView(OverlayWebView.instance, new ViewGroup.LayoutParams(OverlayWebView.WIDTH, OverlayWebView.HEIGHT));
    }
}
