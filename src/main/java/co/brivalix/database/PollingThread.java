/*
 * Runs a loop that calls tick and then waits on a DelayTimer, ending once a wait is interrupted.
 */
package co.brivalix.database;

import co.brivalix.sync.DelayTimer;

final class PollingThread extends Thread
{
	final BackgroundPoller owner;
	/**
	 * Volatile, so a write from any thread is seen at the loop's next check.
	 */
	private volatile boolean stopped = false;
    
    DelayTimer delayTimer = new DelayTimer(false);
    
	public PollingThread(BackgroundPoller poller)
	{
		owner = poller;
	}
	
    private void tick()
    {
    }
    
	@Override
	public void run()
	{
		while (!stopped)
		{
			tick();
			
	        try
	        {
				delayTimer.await();
			}
	        catch(InterruptedException e) { stopped = true; }	
		}
	}
	   
}
