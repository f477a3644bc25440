package co.brivalix.sdk.uniform;

/**
 * A uniform pass of a RenderBatch: sets its uniform values on the bound program before a draw.
 */
public interface Uniform
{
	/**
	 * Expects its program to be in use already.
	 */
	void apply();
}
