package co.brivalix.sdk.render;

import android.view.MotionEvent;

import math.Matrix4;
import math.Vector3;

/**
 * Moves both position and position2 by the same amount from two input axes, so the direction
 * between them stays the same.
 */
public class MoveController extends SceneNode
{
	private static final float SPEED = 5.0F;
    public Vector3 position2;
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
        position2 = Vector3.add(position2, elapsedSpeed);
        position = Vector3.add(position, elapsedSpeed);
	}

    @Override
    public void setScene(Scene scene)
    {
        super.setScene(scene);
        
    }

    /**
     * This looks from position toward position2, with +Y as up.
     */
    public void updateViewMatrix()
    {
        Vector3 temp = new Vector3(0.0F, 1.0F, 0.0F);
        viewMatrix = Matrix4.lookAt(position, position2, temp);
    }

	public Matrix4 getViewMatrix() {
		return viewMatrix;
	}
}
