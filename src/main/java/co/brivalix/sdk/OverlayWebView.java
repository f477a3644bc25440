/*
 * Renders a WebView into a 1024x1024 offscreen bitmap and copies the pixels into one of two byte
 * buffers after each draw, so callers can poll isFrameReady and fetch frames with readFrame. The
 * static attachOverlay creates the one shared instance on the UI thread through CreateOverlayTask.
 * loadPage and simulateTap also post their work, as LoadUrlTask and TouchTask, to that thread.
 * onDraw and readFrame share the buffer-choice and ready flags under the instance lock.
 */
package co.brivalix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;

public class OverlayWebView extends WebView 
{
	static final int WIDTH = 1024;
	static final int HEIGHT = 1024;
	
	static OverlayWebView instance;
	
	private Boolean frameReady = false;
	private Boolean useBackBuffer = false;
	
	private Bitmap bitmap;
	private Canvas canvas;
	private ByteBuffer frontBuffer;
	private ByteBuffer backBuffer;
	
	public OverlayWebView(Context context) 
	{
		super(context);
		bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		
		// Each buffer holds one ARGB_8888 frame: 1024 × 1024 pixels × 4 bytes = 4,194,304 bytes,
		// the amount copyPixelsToBuffer writes.
		frontBuffer = ByteBuffer.allocate(WIDTH * HEIGHT * 4);
		backBuffer = ByteBuffer.allocate(WIDTH * HEIGHT * 4);
		
		setWebChromeClient(new OverlayChromeClient(this));
		setWebViewClient(new WebViewClient());
		setLayoutParams(new ViewGroup.LayoutParams(WIDTH, HEIGHT));
				getSettings().setJavaScriptEnabled(true);
	}
	
	public static void attachOverlay()
	{
		 Activity activity = UnityPlayer.currentActivity;
		 UnityPlayer.currentActivity.runOnUiThread(new CreateOverlayTask(activity));
	}
	
	public static OverlayWebView getInstance()
	{
		return instance;
	}
	
	public void simulateTap(int x, int y)
	{
		Log.i("WV", "TapAt");
		UnityPlayer.currentActivity.runOnUiThread(new TouchTask(this, x, y));
	}
	
	public void onSurfaceReady(Surface surface)
	{
	}
	
	public void loadPage(String url)
	{
		UnityPlayer.currentActivity.runOnUiThread(new LoadUrlTask(this, url));
	}
	
	
	
	/**
	 * Returns 1 or 0 instead of a boolean; it stays 1 until readFrame clears it.
	 */
	public synchronized int isFrameReady()
	{
		return frameReady ? 1 : 0;
	}
	
	/**
	 * This returns a copy of the buffer onDraw filled most recently. onDraw writes to the other one
	 * and then flips the flag, holding the same lock, so a later frame cannot overwrite the copy.
	 */
	public synchronized byte[] readFrame()
	{
		ByteBuffer result = useBackBuffer ? backBuffer : frontBuffer;
		result.position(0);
		frameReady = false;
		return result.array().clone();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		Canvas surfaceCanvas = this.canvas;
		try
		{
			if (surfaceCanvas != null) 
			{
				// Draws the page into the canvas backed by the bitmap instead of the canvas passed
				// in, so the view draws nothing to the screen canvas itself.
				super.onDraw(this.canvas);
				synchronized (this)
				{
					ByteBuffer buffer = useBackBuffer ? frontBuffer : backBuffer;
					buffer.position(0);
					bitmap.copyPixelsToBuffer(buffer);
					useBackBuffer = !useBackBuffer;
					frameReady = true;
				}
			}
		}
		catch(Surface.OutOfResourcesException e)
		{
			e.printStackTrace();
		}
	}
}
