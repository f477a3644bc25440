/*
 * A drawable scene object. draw multiplies the shared view-projection matrix by transform and
 * passes the result to the material, and does nothing when there is no material. draw uses only
 * transform; position, rotation and scale are not combined into it here.
 */
package co.brivalix.sdk.render;

import math.Matrix4;
import math.Quaternion;
import math.Vector3;

public class SceneNode
{
    public String name;
    public Material material;
    public Vector3 position = new Vector3();
    public Quaternion rotation = new Quaternion();
    public float scale = 1;
    public Matrix4 transform = new Matrix4();
    protected Scene scene;
    
    public void update(float dt) {}


    public void draw()
    {
        if (material != null)
        {
            // Depends on MatrixState.viewProjection, which Scene.renderEye refreshes through
            // setMatrices before it draws nodes.
            Matrix4 mvp = Matrix4.multiply(MatrixState.viewProjection, transform);
            material.draw(mvp);
        }
    }

    /**
    * Attaches the material and points it back at this node.
    **/
    public void setMaterial(Material material)
    {
        this.material = material;
        this.material.setNode(this);
    }

    public void setScene (Scene scene)
    {
        this.scene = scene;
    }
    
    public Scene getScene()
    {
        return scene;
    }

    public void onRemoved() {}
}
