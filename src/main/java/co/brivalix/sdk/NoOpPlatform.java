/*
 * Scene node whose update is empty and whose draw renders nothing in either branch.
 */
package co.brivalix.sdk;

import co.brivalix.sdk.render.SceneNode;

public class NoOpPlatform extends SceneNode
{
	private boolean paused = false;
	
	@Override
	public void update(float elapsed) 
	{
		
	}
	
	@Override
	public void draw() 
	{
		if (paused)
		{
			return;
		}
	}

	
}
