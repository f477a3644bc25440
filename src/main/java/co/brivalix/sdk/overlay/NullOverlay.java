/*
 * A hover target that draws nothing and ignores updates, for places that need an overlay object
 * without visible output.
 */
package co.brivalix.sdk.overlay;

import math.Vector2;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render2.HoverTarget;

public class NullOverlay extends HoverTarget {

	
	public NullOverlay(Scene renderScene) { 
		super(renderScene);
	}
	@Override
	public void render() {}

	@Override
	public void update(float delta, Vector2 loc) {}

}
