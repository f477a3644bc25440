/*
 * Constructing one starts a PollingThread that keeps a reference back to it.
 */
package co.brivalix.database;

public class BackgroundPoller
{
	private PollingThread poller;
	
	public BackgroundPoller()
	{
		poller = new PollingThread(this);
		poller.start();
	}
}
