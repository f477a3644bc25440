package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

/**
 * Stand-in for the Cardboard SDK (device and renderer) so the project's code runs: one eye's
 * viewport, view matrix and vertical field of view, as the host (a test) gives them.
 */
public class Eye
{
    private final Viewport viewport;
    private final float[] eyeView;
    private final float fovY;

    /**
     * eyeView is a column-major 4x4 matrix; fovY is the vertical field of view in degrees.
     */
    public Eye(Viewport viewport, float[] eyeView, float fovY)
    {
        this.viewport = viewport;
        this.eyeView = eyeView;
        this.fovY = fovY;
    }

    public Viewport getViewport()
    {
        return viewport;
    }

    public float[] getEyeView()
    {
        return eyeView;
    }

    /**
     * A column-major perspective projection for this eye's field of view and viewport aspect.
     */
    public float[] getPerspective(float zNear, float zFar)
    {
        float[] perspective = new float[16];
        // Symmetric here; the SDK's eye uses per-side field-of-view angles.
        Matrix.perspectiveM(perspective, 0, fovY, (float) viewport.width / viewport.height, zNear, zFar);
        return perspective;
    }
}
