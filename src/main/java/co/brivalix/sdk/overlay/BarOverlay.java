/*
 * Draws a textured bar that fills while it is hovered and finishes once, either when progress
 * reaches 1 or when the A button is pressed during hover. Finishing sets the shared finished flag
 * and calls the optional listener. Leaving hover clears progress and the flag, so the same bar can
 * fill and finish again on the next hover. Subclasses supply texture, bounds, colors and alpha;
 * render reads all of them, so they must be set before the first visible frame.
 */
package co.brivalix.sdk.overlay;

import android.opengl.GLES20;
import android.view.KeyEvent;

import math.Color;
import math.Vector2;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render2.HoverTarget;

public abstract class BarOverlay extends HoverTarget {
	/**
	 * Indicates whether or not the progress bar has completed itself
	 */
	boolean finished = false;
	
	/**
	 * The rendering shader program of the bar overlay
	 */
	private ShaderProgram shader;
	
	private Mesh quad;
	

	private float progress = 0;
	private int alphaLoc;
	private int colorBaseLoc;
	private int colorProgressLoc;
	private int progressLoc;
	private int posScaleLoc;

	protected Texture texture;



	private int texLoc;

	public Color currentColor;
	public Color idleColor;
	public Color activeColor;
	public Color progressColor;

	public float alpha;

	public Tickable listener;

	public BarOverlay(Scene renderScene) {
		super(renderScene);

		shader = ShaderProgram.createFromPath("videoOverlayBar");
		// The quad mesh comes from the hover target base and is drawn with the per-instance
		// uniforms set in render.
		quad = acquireSharedTarget();

		alphaLoc = shader.getUniformLocation("u_alpha");
		colorBaseLoc = shader.getUniformLocation("u_color_base");
		colorProgressLoc = shader.getUniformLocation("u_color_progress");
		progressLoc = shader.getUniformLocation("progress");
		posScaleLoc = shader.getUniformLocation("u_xyPos_zw_Scale");
		texLoc = shader.getUniformLocation("u_tex");

		// Pressing the A button while hovered finishes the bar at once
		scene.input.addKeyDownListener(new FinishListener(this), KeyEvent.KEYCODE_BUTTON_A);
	}
	
	/**
	 * Package-private so the key listener can finish the bar; a null listener only sets the flag.
	 */
	final void finish() {
		this.finished = true;
		if(listener != null) listener.onFinished();
	}


	@Override
	public void render() {
		if(visible) {
			shader.use();

			texture.bind(0);
			GLES20.glUniform1i(texLoc, 0);


			Color base;
			// The base color follows hover state at draw time, while the shader receives the
			// progress color and current progress separately to draw the filled part.
			if(isHovered()) base = activeColor;
			else base = idleColor;
			GLES20.glUniform4f(colorBaseLoc, base.r, base.g, base.b, base.a);
			GLES20.glUniform4f(colorProgressLoc, progressColor.r, progressColor.g, progressColor.b, progressColor.a);
			GLES20.glUniform1f(progressLoc, progress);
			GLES20.glUniform1f(alphaLoc, alpha);


			// Bounds upload position and scale into one vec4 uniform before the shared quad is
			// drawn.
			bounds.apply(posScaleLoc);
			quad.draw();
		}
	}

	@Override
	protected void onHoverUpdate(float delta) {
		// Progress rises by half of delta per call, so it fills once delta totals 2; for example,
		// at a delta of 0.016 it takes 125 calls.
		progress += 0.5f * delta;

		if(progress >= 1) {
			// Progress keeps growing past 1 while hover lasts, and the flag keeps finish from
			// firing on every later frame.
			if(!finished) finish();
		}
	}

	@Override
	public void update(float delta, Vector2 loc) {
	}


	@Override
	protected void onHoverEnter() {
		currentColor = activeColor;
	}


	@Override
	protected void onHoverExit() {
		// Resetting finished here is what lets a later hover fire finish and the listener again.
		progress = 0;
		currentColor = idleColor;
		finished = false;
	}


	public float getProgress() {
		return progress;
	}
}
