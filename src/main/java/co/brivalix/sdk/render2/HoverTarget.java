package co.brivalix.sdk.render2;

import math.Vector2;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.MeshFactory;
import co.brivalix.sdk.render.Scene;

/**
 * Something drawn on the overlay target that reacts to the gaze: the hover hooks fire while the
 * gaze location is inside its bounds and it is visible.
 */
public abstract class HoverTarget
{
	/**
	 * One unit quad (0 to 1 on both axes) shared by every target; its v runs opposite to y, so a
	 * texture shows upright with row 0 at the overlay's origin.
	 */
	private static Mesh sharedQuad;

	public Scene scene;
	public ScreenRect bounds;
	/**
	 * A hidden target is never hovered.
	 */
	public boolean visible = true;
	private boolean hovered = false;

	public HoverTarget(Scene scene)
	{
		this.scene = scene;
	}

	public boolean isHovered()
	{
		return hovered;
	}

	protected Mesh acquireSharedTarget()
	{
		// Built on first use in the GL context current at that moment. After releaseShared, the
		// next use builds it again.
		if (sharedQuad == null)
		{
			sharedQuad = MeshFactory.createRectQuad(0, 0, 1, 1);
		}
		return sharedQuad;
	}

	/**
	 * Needs the GL context that created the quad.
	 */
	public static void releaseShared()
	{
		if (sharedQuad != null)
		{
			sharedQuad.delete();
			sharedQuad = null;
		}
	}

	/**
	 * Runs update, then the hover hooks for the gaze location (null when the gaze is off the
	 * screen).
	 */
	void track(float delta, Vector2 loc)
	{
		// update sees the same location before the hover state is worked out.
		update(delta, loc);

		// A null location or null bounds counts as outside.
		boolean inside = visible && loc != null && bounds != null && bounds.contains(loc);
		if (inside && !hovered)
		{
			hovered = true;
			onHoverEnter();
		}
		else if (!inside && hovered)
		{
			hovered = false;
			onHoverExit();
		}
		// Also runs on the frame that entered.
		if (hovered)
		{
			onHoverUpdate(delta);
		}
	}

	public abstract void render();

	public abstract void update(float delta, Vector2 loc);

	protected void onHoverEnter() {}

	protected void onHoverExit() {}

	protected void onHoverUpdate(float delta) {}
}
