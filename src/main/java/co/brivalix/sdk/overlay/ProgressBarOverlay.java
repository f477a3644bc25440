/*
 * Holds a media player and a shader program built from the ProgressBar sources. The constructor
 * looks up the color and progress uniform locations. Rendering only activates that program, and
 * update ignores its arguments.
 */
package co.brivalix.sdk.overlay;

import android.media.MediaPlayer;

import math.Vector2;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render2.HoverTarget;

public class ProgressBarOverlay extends HoverTarget {
	private float progress;
	
	private ShaderProgram shader;
	
	private MediaPlayer media;
	private int colorLoc;
	private int progressLoc;

	private Mesh ownerShader;

	private Mesh ownerQuad;

	public ProgressBarOverlay(MediaPlayer player, Scene renderScene) { 
		super(renderScene);
		this.media = player;
		this.progress = 0;
		this.shader = ShaderProgram.createFromPaths("ProgressBar", "ProgressBar");
		
		colorLoc = shader.getUniformLocation("u_color");
		progressLoc = shader.getUniformLocation("u_progress");
		
		
	}

	@Override
	public void render() {
		shader.use();
	}

	@Override
	public void update(float delta, Vector2 loc) {}
}
