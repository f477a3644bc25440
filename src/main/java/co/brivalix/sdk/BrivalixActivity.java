/*
 * Cardboard VR activity that drives an AdPlayback object through the renderer callbacks and feeds
 * it input. onCreate sets the SDK's ad context, creates the NavigationInput and the AdPlayback,
 * and attaches the Cardboard view found by resource name. Each frame, onDrawFrame calls update,
 * restores the framebuffer and draws both eyes, and onFinishFrame then updates the video frame.
 * Key and motion events go to the input handler, except volume keys. Pause and resume are passed
 * on to the player.
 */
package co.brivalix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import co.brivalix.ads.AdPlayback;
import co.brivalix.navigation.NavigationInput;
import co.brivalix.vast.VASTException;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;

public class BrivalixActivity extends CardboardActivity implements CardboardView.Renderer
{
	/**
	 * Clip distances for each eye's perspective matrix; geometry nearer than 0.1 or farther than
	 * 2000 units is cut off.
	 */
	private static final float NEAR_PLANE = 0.1f;
	private static final float FAR_PLANE = 2000.0f;
    /**
     * Static, so its value is shared across instances. It flips after every eye draw: starting
     * true, the left eye leaves it false and the right eye brings it back to true.
     */
    private static boolean evenFrame = true;
    private AdPlayback adRenderer;
    private NavigationInput inputHandler;
	private CardboardView cardboardView;

    /**
     * Returns the name of the framebuffer currently bound in the GL context; 0 means the default
     * framebuffer.
     */
    private int getCurrentFramebuffer()
    {
        //Get the current framebuffer
        IntBuffer value = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, value);
        return value.get(0);
    }
    private void bindFramebuffer(int framebufferIndex)
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIndex);
    }

	/**
	 * Gives the SDK the host's context as its ad context; the activity replaces it with itself in
	 * onCreate.
	 */
	public static void initialize(Context context)
	{
		BrivalixSDK.SetAdContext(context);
	}

	/**
	 * Accepts any object but casts it to Activity, which throws ClassCastException for anything
	 * else, and then starts this activity from it.
	 */
	public static void launch(Object activity)
    {
        Activity unityActivity = (Activity)activity;
        unityActivity.startActivity(new Intent(unityActivity, BrivalixActivity.class));
    }

    public void renderEye(Eye eye) {
        Viewport vp = eye.getViewport();
        GLES20.glViewport(vp.x, vp.y, vp.width, vp.height);
        float[] mView = eye.getEyeView();
        float[] mProjection = eye.getPerspective(NEAR_PLANE, FAR_PLANE);

        adRenderer.draw(mView, mProjection, evenFrame, false);

        evenFrame = !evenFrame;
    }

    /**
     * Here the third draw argument is the eye flag, true for the left eye, not the alternating
     * evenFrame.
     */
    public void renderEyeFlag(Eye eye, boolean isLeftEye) {
        Viewport vp = eye.getViewport();
        GLES20.glViewport(vp.x, vp.y, vp.width, vp.height);
        float[] mView = eye.getEyeView();
        float[] mProjection = eye.getPerspective(NEAR_PLANE, FAR_PLANE);

        adRenderer.draw(mView, mProjection, isLeftEye, false);
        evenFrame = !evenFrame;
    }

    public void updateHead(HeadTransform headTransform) {
        adRenderer.update();
    }

    /**
     * An empty override, so the back key does not finish the activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces any context set through initialize with this activity.
        BrivalixSDK.SetAdContext(this);

        inputHandler = new NavigationInput();

        try {
            // On a VASTException the error is reported, the activity finishes, and the view setup
            // below is skipped.
            adRenderer = new AdPlayback(this, inputHandler);
        } catch(VASTException error) {
            BrivalixSDK.HandleError(error);
            finish();
            return;
        }

        // Layout and view ids are resolved by name in the app's package, so the host must ship
        // resources named common_ui and cardboard_view; getIdentifier returns 0 for a missing
        // name.
        int commonUi = getResources().getIdentifier("common_ui", "layout", getPackageName());
        int cardboardViewId = getResources().getIdentifier("cardboard_view", "id", getPackageName());
        setContentView(commonUi);
        cardboardView = (CardboardView) findViewById(cardboardViewId);
        cardboardView.setRenderer(this);
        setCardboardView(cardboardView);
        cardboardView.setDistortionCorrectionEnabled(true);

    }
    @Override
    public void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye)
    {
        GLES20.glDisable( GLES20.GL_SCISSOR_TEST );

        // Rebinds the framebuffer that was bound on entry once the update has run, so a binding
        // changed during updateHead does not redirect the eye draws.
        int leftBuffer = getCurrentFramebuffer();
        updateHead(headTransform);
        bindFramebuffer(leftBuffer);

        renderEyeFlag(leftEye, true);
        renderEyeFlag(rightEye, false);
    }
    @Override
    public void onFinishFrame(Viewport viewport)
    {
        // Called after both eyes of each frame are drawn.
        adRenderer.updateVideoFrame();
    }
    @Override
    public void onSurfaceCreated(EGLConfig config)
    {
        // The player is started only once a GL surface exists.
        adRenderer.start();
    }
    @Override
    public void onSurfaceChanged(int width, int height)
    {

    }
    @Override
    public void onRendererShutdown()
    {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(inputHandler == null)
        {
            return false;
        }
        else {
            // Volume keys return false so the system still handles volume; every other key goes to
            // the input handler and is consumed.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                return false;
            }

            inputHandler.onKeyEvent(event);
            return true;
        }
    }
    /**
     * Key-up events take the same path; NavigationInput tells them apart by their action.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return onKeyDown(keyCode, event);
    }
    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        if(inputHandler == null)
        {
            return false;
        } else {
            // All generic motion events are forwarded and consumed once the input handler exists.
            inputHandler.onMotionEvent(event);
            return true;
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        adRenderer.resume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        adRenderer.pause();
    }
}
