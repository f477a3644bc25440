/*
 * Simulates a tap on the overlay by dispatching ACTION_DOWN and then ACTION_UP MotionEvents at the
 * stored coordinates on the thread that runs it; simulateTap posts it to the UI thread.
 */
package co.brivalix.sdk;

import android.os.SystemClock;
import android.view.MotionEvent;

class TouchTask implements Runnable
{
	final OverlayWebView overlay;
	private final int x;
	private final int y;
	
	TouchTask(OverlayWebView overlay, int x, int y)
	{
		this.overlay =overlay;
		this.x = x;
		this.y = y;
	}
	
	@Override
	public void run() 
	{
		long downTime = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_DOWN, x, y, 0);
		overlay.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, x, y, 0);
		overlay.dispatchTouchEvent(up);
	}
}
