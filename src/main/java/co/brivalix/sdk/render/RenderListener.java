package co.brivalix.sdk.render;

/**
 * Base class for callbacks after a scene's nodes have been drawn; override onRender.
 */
public class RenderListener
{
    /**
    * Called after the scene's nodes have been drawn for an eye.
    **/
    public void onRender(MoveController controller) {
    }

}
