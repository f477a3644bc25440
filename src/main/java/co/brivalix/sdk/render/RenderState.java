/*
 * Bundles cull, depth and blend settings so they can be applied to GL as one unit. A static record
 * of the last applied instance lets bind skip GL calls when nothing changed. invalidate clears
 * that record so the next bind reapplies, and Scene calls it before each eye.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

public class RenderState
{
    private static RenderState current = null;

    public boolean blendEnabled;
    public int blendEquation;
    public int blendSrc;
    public int blendDst;

    public boolean cullEnabled;
    public int cullFace;

    public boolean depthWrite;
    public boolean depthTest;
    public int depthFunc;

    public static void invalidate()
    {
        current = null;
    }

    private void applyState()
    {
        if (cullEnabled)
        {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(cullFace);
        } else
            GLES20.glDisable(GLES20.GL_CULL_FACE);

        GLES20.glDepthMask(depthWrite);
        // The depth function is only set when depth writes are on; otherwise the previous function
        // stays in effect.
        if (depthWrite)
            GLES20.glDepthFunc(depthFunc);

        if (depthTest)
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        else
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        if (blendEnabled)
        {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(blendEquation);
            GLES20.glBlendFunc(blendSrc, blendDst);
        } else
            GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void bind()
    {
        // Only touch GL state when a different state was last applied
        if (current != this)
        {
            applyState();
            // Fields changed on the instance that is already current are not reapplied until
            // invalidate is called.
            current = this;

        } 
        
    }
}
