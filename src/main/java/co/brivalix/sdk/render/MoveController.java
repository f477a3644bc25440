package co.brivalix.sdk.render;

import android.view.MotionEvent;

import math.Matrix4;
import math.Vector3;

/**
 * Moves both position and target by the same amount from two input axes, so the direction
 * between them stays the same.
 */
public class MoveController extends SceneNode
{
	private static final float SPEED = 5.0F;
    public Vector3 target;
    private Matrix4 viewMatrix = new Matrix4();
    
    @Override
    public void update(float elapsed)
	{
    	Vector3 elapsedSpeed = new Vector3();
        // The speed is 5 units per second scaled by the axis value. With elapsed 0.1 and axis 1,
        // the move is 0.5.
        elapsedSpeed.x = elapsed * SPEED * scene.input.getAxisValue(MotionEvent.AXIS_X);
        elapsedSpeed.y = 0.0F;
        elapsedSpeed.z = elapsed * SPEED * scene.input.getAxisValue(MotionEvent.AXIS_Y);
        target = Vector3.add(target, elapsedSpeed);
        position = Vector3.add(position, elapsedSpeed);
	}

    @Override
    public void setScene(Scene scene)
    {
        super.setScene(scene);
        
    }

    /**
     * This looks from position toward target, with +Y as up.
     */
    public void updateViewMatrix()
    {
        Vector3 up = new Vector3(0.0F, 1.0F, 0.0F);
        viewMatrix = Matrix4.lookAt(position, target, up);
    }

	public Matrix4 getViewMatrix() {
		return viewMatrix;
	}
}
