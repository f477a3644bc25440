/*
 * Builds unit-sphere meshes by repeatedly subdividing an icosahedron. getSphere clamps the level
 * to 0–6, loads the twelve base vertices and twenty faces, and then each pass splits every
 * triangle into four. getMidpoint makes neighbouring triangles share one new vertex per edge, and
 * addVertex pushes every vertex out to radius 1. Level n gives 20·4^n triangles and 10·4^n+2
 * vertices; level 1, for example, gives 80 and 42. Finished meshes are kept per level in a static
 * cache shared by all instances.
 */
package co.brivalix.sdk.render;

import java.util.ArrayList;
import java.util.HashMap;

import math.Vector3;

public class IcoSphere
{
    /**
     * Golden ratio; the points (±1, ±PHI, 0) and their cyclic permutations are the corners of a
     * regular icosahedron.
     */
    private static final float PHI = 1.618034f;
    /**
     * Maps an edge key to the index of its midpoint vertex; cleared for each build because the
     * indices refer to the current vertices list.
     */
    private HashMap<Long, Integer> midpointCache = new HashMap<>();
    private ArrayList<Vector3> vertices = new ArrayList<>();
    private static final float[][] VERTICES = {
        {-1,  PHI, 0},
        { 1,  PHI, 0},
        {-1, -PHI, 0},
        { 1, -PHI, 0},
        { 0, -1,  PHI},
        { 0,  1,  PHI},
        { 0, -1, -PHI},
        { 0,  1, -PHI},
        { PHI, 0, -1},
        { PHI, 0,  1},
        {-PHI, 0, -1},
        {-PHI, 0,  1},
    };
    private static final int[][] FACES = {
        {0,  11, 5},
        {0,  5,  1},
        {0,  1,  7},
        {0,  7,  10},
        {0,  10, 11},
        {1,  5,  9},
        {5,  11, 4},
        {11, 10, 2},
        {10, 7,  6},
        {7,  1,  8},
        {3,  9,  4},
        {3,  4,  2},
        {3,  2,  6},
        {3,  6,  8},
        {3,  8,  9},
        {4,  9,  5},
        {2,  4,  11},
        {6,  2,  10},
        {8,  6,  7},
        {9,  8,  1},
    };

    private int getMidpoint(int a, int b)
    {
        // The edge key is the same whichever way round the indices come
        boolean smallerFirst = a < b;
        // The smaller index goes in the high 32 bits and the larger in the low bits, so edge (5,
        // 3) gives (3 << 32) + 5.
        long key = ((long)(smallerFirst?a:b) << 32) + (smallerFirst?b:a);
        Integer ret = midpointCache.get(key);
        if (ret != null)
        {
            return ret;
        }


        Vector3 va = vertices.get(a);
        Vector3 vb = vertices.get(b);
        // The chord midpoint lies inside the sphere; addVertex projects it back out to radius 1.
        Vector3 vm = new Vector3((va.x + vb.x) / 2, (va.y + vb.y) / 2, (va.z + vb.z) / 2);
        int index = addVertex(vm);
        midpointCache.put(key, index);
        return index;
    }

    private int addVertex(Vector3 vm)
    {
        // Base vertices have length sqrt(1 + PHI²) ≈ 1.902, so they are scaled to unit length here
        // as well.
        float len = (float)Math.sqrt(vm.x * vm.x + vm.y * vm.y + vm.z * vm.z);

        vertices.add(new Vector3(vm.x / len, vm.y / len, vm.z / len));
        return vertices.size() - 1;
    }

    private static HashMap<Integer, Mesh> sphereCache = new HashMap<>();

    public Mesh getSphere(int detail)
    {
        if (detail < 0) detail = 0;
        else if (detail > 6) detail = 6;

        Mesh mesh = sphereCache.get(detail);
        if (mesh != null) return mesh;

        vertices = new ArrayList<>();
        midpointCache.clear();
        ArrayList<int[]> faces = new ArrayList<>();

        for (int i = 0; i < VERTICES.length; i++)
        {
            float[] vx = VERTICES[i];
            addVertex(new Vector3(vx[0], vx[1], vx[2]));
        }

        for (int i = 0; i < FACES.length; i++)
        {
            faces.add(FACES[i]);
        }

        for (int i = 0; i < detail; i++)
        {
            ArrayList<int[]> faces2 = new ArrayList<>();
            for (int[] t : faces)
            {
                int a = getMidpoint(t[0], t[1]),
                    b = getMidpoint(t[1], t[2]),
                    c = getMidpoint(t[2], t[0]);

                // The three corner triangles keep the parent's winding order, and the fourth is
                // the centre triangle.
                faces2.add(new int[]{t[0], a, c});
                faces2.add(new int[]{t[1], b, a});
                faces2.add(new int[]{t[2], c, b});
                faces2.add(new int[]{a, b, c});
            }
            faces = faces2;
        }

        float[] positionValues = new float[vertices.size() * 3];
        for (int i = 0; i < vertices.size(); i++)
        {
            Vector3 v = vertices.get(i);
            positionValues[i * 3 + 0] = v.x;
            positionValues[i * 3 + 1] = v.y;
            positionValues[i * 3 + 2] = v.z;
        }

        int[] indices = new int[faces.size() * 3];
        for (int i = 0; i < faces.size(); i++)
        {
            int[] v = faces.get(i);
            indices[i * 3 + 0] = v[0];
            indices[i * 3 + 1] = v[1];
            indices[i * 3 + 2] = v[2];
        }

        mesh = new Mesh(positionValues, null, null, indices);
        sphereCache.put(detail, mesh);
        return mesh;
    }
}
