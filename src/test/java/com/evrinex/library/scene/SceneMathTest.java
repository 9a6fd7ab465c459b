package com.evrinex.library.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.evrinex.library.view.ConfigBufferList;
import com.lannonia.core.Model3D;
import com.lannonia.core.Point3D;
import com.lannonia.core.Scene;
import com.lannonia.core.ad;

import org.junit.Test;

/**
 * The screen/world math the tool and the room analysis rest on: the camera's projection of world
 * points to pixels and back, and picking a mesh after the vertex controller has moved it.
 */
public class SceneMathTest {

    private static final float EPS = 1e-3f;

    @Test
    public void cameraProjectsWorldPointsToPixelsAndBack() {
        Scene scene = new Scene();
        com.b.a.e camera = scene.b();
        com.b.a.n screen = new com.b.a.n(800, 600);
        camera.a(3f, -2f, -40f);
        // looking along +z, tilted down a little; world y points down
        camera.a(new Point3D(0f, 0.2f, 1f), new Point3D(0f, -1f, 0f));
        camera.d(camera.a((float) Math.toRadians(60)));

        // a point on the view direction lands on the centre of the screen
        Point3D ahead = new Point3D(camera.b());
        ahead.d(25f);
        ahead.k(camera.a());
        Point3D centre = ad.a(camera, screen, ahead);
        assertEquals(400f, centre.b, EPS);
        assertEquals(300f, centre.c, EPS);

        // a world point up and to the right shows up and to the right
        Point3D upRight = new Point3D(ahead);
        upRight.k(new Point3D(4f, -4f, 0f));
        Point3D p = ad.a(camera, screen, upRight);
        assertEquals(true, p.b > 400f && p.c < 300f);

        // the ray through a pixel, at a depth, projects back onto that pixel
        Point3D ray = ad.a(camera, screen, 620, 95, 30f);
        ray.k(camera.a());
        Point3D back = ad.a(camera, screen, ray);
        assertEquals(620f, back.b, EPS);
        assertEquals(95f, back.c, EPS);

        // behind the camera there is no screen point
        Point3D behind = new Point3D(camera.b());
        behind.d(-5f);
        behind.k(camera.a());
        assertNull(ad.a(camera, screen, behind));
    }

    @Test
    public void pickingSeesTheGridWhereTheVertexControllerMovedIt() {
        Scene scene = new Scene();
        // a wall grid as SceneManager.buildGrid makes it: four corners, two triangles
        float[] corners = {0, 0, 10, 4, 0, 10, 4, -4, 10, 0, -4, 10};
        Model3D grid = new Model3D(corners, new float[8], new int[] {0, 3, 2, 0, 2, 1}, 0);
        grid.a(1);
        scene.b(grid);
        // something in front of it that takes no part in picking
        Model3D glass = new Model3D(new float[] {-50, 50, 5, 50, 50, 5, 0, -50, 5}, new float[6],
                new int[] {0, 1, 2}, 0);
        glass.a(0);
        scene.b(glass);

        Point3D eye = new Point3D(2f, -2f, 0f);
        Object[] hit = scene.a(eye, new Point3D(0f, 0f, 1f), 10000f);
        assertSame(grid, hit[1]);
        assertEquals(10f, (Float) hit[0], EPS);

        // the grid is reused for new corners: moved 20 to the right and 5 further away
        ConfigBufferList buffers = new ConfigBufferList();
        buffers.setBuffers(new Point3D[] {new Point3D(20, 0, 15), new Point3D(24, 0, 15),
                new Point3D(24, -4, 15), new Point3D(20, -4, 15)});
        grid.u().a(buffers, true);
        grid.u().a();
        grid.u().b();

        assertNull(scene.a(eye, new Point3D(0f, 0f, 1f), 10000f)[1]);
        Object[] moved = scene.a(new Point3D(22f, -2f, 0f), new Point3D(0f, 0f, 1f), 10000f);
        assertSame(grid, moved[1]);
        assertEquals(15f, (Float) moved[0], EPS);
        float[] box = grid.u().f();
        assertEquals(20f, box[0], EPS);
        assertEquals(24f, box[1], EPS);
    }
}
