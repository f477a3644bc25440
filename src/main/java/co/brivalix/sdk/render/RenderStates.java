/*
 * Lazily creates three shared RenderState presets on the first call to any getter, so every caller
 * gets the same instances and RenderState.bind can skip repeats. Opaque tests and writes depth
 * with no blending. Blend uses source-alpha blending with a depth test but no depth writes.
 * Overlay blends with no depth test or writes. Culling is off in all three, so their cullFace
 * values have no effect.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

public class RenderStates
{
    private static RenderState opaqueState;
    private static RenderState blendState;
    private static RenderState overlayState;

    private static boolean initialized = false;

    public static RenderState getOpaqueState()
    {
        if (!initialized)
            initStates();
        return opaqueState;
    }

    public static RenderState getBlendState()
    {
        if (!initialized)
            initStates();
        return blendState;
    }

    public static RenderState getOverlayState()
    {
        if (!initialized)
            initStates();
        return overlayState;
    }

    private static void initStates()
    {
        opaqueState = new RenderState();
        opaqueState.blendEnabled = false;

        opaqueState.cullEnabled = false;
        opaqueState.cullFace = GLES20.GL_FRONT;

        opaqueState.depthWrite = true;
        opaqueState.depthTest = true;
        // LEQUAL lets a fragment at exactly the stored depth pass, not only fragments that are
        // nearer.
        opaqueState.depthFunc = GLES20.GL_LEQUAL;

        blendState = new RenderState();
        blendState.blendEnabled = true;
        blendState.blendEquation = GLES20.GL_FUNC_ADD;
        blendState.blendSrc = GLES20.GL_SRC_ALPHA;
        blendState.blendDst = GLES20.GL_ONE_MINUS_SRC_ALPHA;

        blendState.cullEnabled = false;
        blendState.cullFace = GLES20.GL_BACK;

        // Blended geometry is depth tested against what is already drawn but writes no depth, so
        // it does not hide what comes after it.
        blendState.depthWrite = false;
        blendState.depthTest = true;
        blendState.depthFunc = GLES20.GL_LEQUAL;

        overlayState = new RenderState();
        overlayState.blendEnabled = true;
        overlayState.blendEquation = GLES20.GL_FUNC_ADD;
        overlayState.blendSrc = GLES20.GL_SRC_ALPHA;
        overlayState.blendDst = GLES20.GL_ONE_MINUS_SRC_ALPHA;

        overlayState.cullEnabled = false;
        // With depth ignored entirely, overlay geometry shows over anything drawn before it.
        overlayState.depthWrite = false;
        overlayState.depthTest = false;

        initialized = true;
    }
}
