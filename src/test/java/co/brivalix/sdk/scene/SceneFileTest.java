/*
 * Parses a generated compressed version-2 theater file and checks its screen node and camera;
 * separately checks that a stream read error propagates.
 */
package co.brivalix.sdk.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import co.brivalix.SceneFiles;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render2.FlipPass;
import co.brivalix.sdk.render2.MeshPicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneFileTest
{
    @Test
    public void compressedV2TheaterBuildsPickableScreenAndCamera() throws Exception
    {
        // Generated as version 2 and compressed; fromBytes must pick the V2 reader.
        SceneFile file = SceneFile.fromBytes(SceneFiles.theater(2, true));
        assertTrue(file instanceof SceneFileV2);

        Scene scene = file.build();
        // The transforms are read after update.
        scene.update();

        MeshPicker screen = null;
        for (Object node : scene.nodes)
        {
            if (node instanceof MeshPicker)
            {
                screen = (MeshPicker) node;
            }
        }
        assertEquals("Screen", screen.name);
        assertTrue(screen.material instanceof FlipPass);
        // Six indices make two triangles: one quad.
        assertEquals(6, screen.material.mesh.getIndices().length);
        // Element 14 of the column-major 4×4 matrix is the z translation.
        assertEquals(-5f, screen.transform.values[14], 0f);
        assertTrue(scene.nodes.contains(scene.camera));
        assertEquals(-2f, scene.camera.target.z, 0f);
    }

    @Test
    public void readFailureReachesTheCaller() throws Exception
    {
        FileInputStream stream = new FileInputStream(File.createTempFile("scene", ".isf"));
        // Closing first makes any read fail with IOException.
        stream.close();
        assertThrows(IOException.class, () -> SceneFile.fromStream(stream));
    }
}
