/*
 * Holds the scene's nodes, camera controller and frame timing. update times the frame, updates
 * every node, applies queued additions and removals, and then updates the camera's view matrix.
 * render and renderEye clear the buffers, combine the eye view with the camera view, bind the
 * opaque state, draw every node and call postRenderListener. Nodes are added and removed through
 * queues, so the node list is not changed while update or renderEye iterate over it.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

import co.brivalix.navigation.NavigationInput;
import co.brivalix.sdk.BrivalixSDK;

import math.Color;
import math.Matrix4;
import math.Vector3;

import java.util.ArrayList;
import java.util.LinkedList;

@SuppressWarnings("unchecked")
public class Scene
{
    final static String TAG = "Scene";
    /**
     * Weight of the previous value in the FPS average: with 60 smoothed and a 30 FPS frame, the
     * result is 0.9·60 + 0.1·30 = 57.
     */
    final static float SMOOTHING = .9f;

    public MoveController camera;
    
    /**
     * Scene nodes attached to this scene.
     */
    public LinkedList nodes = new LinkedList<>();
    private ArrayList pendingAdd = new ArrayList<>();
    private ArrayList pendingRemove = new ArrayList<>();

    private long lastFrameTime;
    private float deltaTime;
    public RenderListener postRenderListener;

    private float smoothedFps = 0;

    /**
     * Negates x, mirroring the view horizontally when render is called with flip set.
     */
    private Matrix4 flipMatrix;
    public Vector3 cameraPosition;
    public Vector3 cameraTarget;

    public NavigationInput input;

    public Color clearColor;

    public Scene()
    {
        lastFrameTime = System.nanoTime();
        this.clearColor = new Color();

        this.flipMatrix = new Matrix4(new float[] {
            -1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
        });
    }

    /**
     * Queues a node to be added on the next update and returns it.
    **/
    public SceneNode addNode(SceneNode node)
    {
        pendingAdd.add(node);
        return node;
    }

    public void update()
    {
        long time = System.nanoTime();
        // Integer division truncates to whole milliseconds first: 16.7 ms elapsed gives 16, then
        // 0.016 seconds.
        float delta = (time-lastFrameTime)/(1000000)/1000.0f;

        deltaTime = delta;
        lastFrameTime = time;

        smoothedFps = SMOOTHING * smoothedFps + (1 - SMOOTHING) * (1 / delta);

        for (SceneNode node : (LinkedList<SceneNode>)nodes)
        {
            node.update(delta);
        }

        // Runs after the node loop, so nodes added this frame get their first update on the next
        // frame.
        flushPending();

        if (this.camera != null) {
            this.camera.updateViewMatrix();
        }
    }

    public void renderEye(Matrix4 view, Matrix4 projection, int eye)
    {
        if (camera == null) return;
        // Forces the first bind below to reapply its GL state, whatever was changed since the last
        // eye.
        RenderState.invalidate();
        MatrixState.eye = eye;

        // Eye 0 always clears; other eyes clear only when the platform name matches the string
        // compared here.
        if (eye == 0 || BrivalixSDK.GetVRPlatform().getName().equals("Oculus")) {
            GLES20.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        // The controller's view matrix is applied on the right of the eye's view matrix.
        view = Matrix4.multiply(view, camera.getViewMatrix());

        MatrixState.setMatrices(view, projection);
        RenderStates.getOpaqueState().bind();
        for (SceneNode node : (LinkedList<SceneNode>)nodes)
        {
            node.draw();
        }

        if (postRenderListener != null) {
            postRenderListener.onRender(camera);
        }
    }

    public void render(float[] eyeView, float[] eyeProjection, int eye, boolean flip)
    {
        if (flip)
        {
            Matrix4 view = new Matrix4(eyeView);
            view = Matrix4.multiply(view, this.flipMatrix);
            renderEye(view,new Matrix4(eyeProjection), eye);
        } else
            renderEye(new Matrix4(eyeView), new Matrix4(eyeProjection), eye);
    }

    /**
     * Additions are applied first, so a node added and removed before the same flush ends up
     * absent, with onRemoved called on it.
     */
    public void flushPending()
    {
        for (SceneNode node : (ArrayList<SceneNode>)pendingAdd)
        {
            node.setScene(this);
            nodes.add(node);
        }
        pendingAdd.clear();

        for (SceneNode node : (ArrayList<SceneNode>)pendingRemove)
        {
            node.onRemoved();
            nodes.remove(node);
        }
        pendingRemove.clear();
    }

    public void removeNode(SceneNode node)
    {
        pendingRemove.add(node);
    }


    public float getDeltaTime()
    {
        return deltaTime;
    }


}
