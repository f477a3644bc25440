package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Stand-in for the Cardboard SDK (device and renderer) so the project's code runs: a plain view
 * that can be inflated from a layout and keeps its renderer. It draws nothing itself; the host (a
 * test) calls the Renderer callbacks.
 */
public class CardboardView extends View
{
    /**
     * The callbacks the Cardboard renderer makes on its GL thread.
     */
    public interface Renderer
    {
        void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private Renderer renderer;
    private boolean distortionCorrectionEnabled;

    public CardboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setRenderer(Renderer renderer)
    {
        // Only stores it; nothing here calls its callbacks, unlike the SDK's view.
        this.renderer = renderer;
    }

    public void setDistortionCorrectionEnabled(boolean enabled)
    {
        this.distortionCorrectionEnabled = enabled;
    }
}
