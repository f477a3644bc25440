/*
 * Fades to or from black with a fullscreen quad whose alpha changes over time. fadeIn or fadeOut
 * starts a timed fade, update advances it by the elapsed time, and draw blends the quad while
 * alpha is positive. The constructor takes the quad, shader and render state from shared
 * factories, so a GL context must be current when it runs.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

import co.brivalix.sdk.Callback;

public class FadeOverlay
{
	private Mesh quad;
	private ShaderProgram program;
	private int colorUniform;
	
	private RenderState renderState;
	
	private Callback onFinished;
	
	private Boolean active = false;
	private Boolean fadingIn = false;
	private float alpha;
	private float elapsed;
	private float duration;
	
	public FadeOverlay() 
	{
		initResources();
		this.alpha = 0.0F;
	}
	
	public FadeOverlay (float alpha)
	{
		initResources();
		this.alpha = alpha;
	}
	
	private void initResources()
	{
		quad = MeshFactory.getFullscreenQuad();
		program = ShaderProgram.createFromPath("screen_fade");
		colorUniform = program.getUniformLocation("u_color");
		renderState = RenderStates.getOverlayState();
	}
	
	public void draw()
	{
		// An alpha of zero or below skips all GL work; this is the resting state after a fade-in.
		if (alpha <= 0)
		{
			return;
		}
		renderState.bind();
		program.use();
		GLES20.glUniform4f(colorUniform, 0, 0, 0, alpha);
		quad.draw();
		
		
	}
	
	public void update(float elapsed)
	{
		if(!active)
		{
			return;
		}
		
		this.elapsed += elapsed;
		
		// At the end of the fade, alpha snaps to its final value. The fade ends and the callback is
		// cleared before it runs, so it fires once and may start another fade.
		if(this.elapsed >= duration)
		{
			alpha = fadingIn ? 0 : 1;
			active = false;
			fadingIn = false;
			if (onFinished != null)
			{
				Callback done = onFinished;
				onFinished = null;
				done.onComplete();
			}
		}
		else
		{
			// Linear ramp: with a duration of 2 and 0.5 elapsed, the factor is 0.25, giving alpha
			// 0.75 when fading in and 0.25 when fading out.
			float alphaFactor = this.elapsed / duration; 	
			alpha = fadingIn ? 1 - alphaFactor : alphaFactor;
		}
	}
	
	public void fadeIn (float duration, Callback onDone)
	{
		// A request made while a fade is running is ignored, and its callback never runs.
		if (active)
		{
			return;
		}
		else
		{
			onFinished = onDone;
			active = true;
			fadingIn = true;
			alpha = 1;
			elapsed = 0;
			this.duration = duration;
		}
	}
	
	public void fadeOut (float duration, Callback onDone)
	{
		if (active)
		{
			return;
		}
		else
		{
			onFinished = onDone;
			active = true;
			fadingIn = false;
			alpha = 1;
			elapsed = 0;
			this.duration = duration;
		}
	}
}
