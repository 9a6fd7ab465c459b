/*
 * Renders textured grid meshes built from four corner points into an offscreen framebuffer and
 * hands the pixels to a BitmapIndexCallback as an Android Bitmap. onSurfaceChanged sizes and
 * creates the framebuffer and sets up the scene; onDrawFrame then does work only after another
 * caller sets frameReady to true, and resets it after one delivered bitmap. The constructor and
 * setWallpaperTexture set needsRebuild, so the next ready frame clears the scene and rebuilds the
 * meshes before rendering. The camera is recomputed from offsetX, offsetY and AppState values in
 * setupScene and setViewParams.
 */
package com.evrinex.library.scene;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.evrinex.library.ScribbleActivity;
import com.evrinex.library.callback.BitmapIndexCallback;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.Logger;
import com.evrinex.library.view.ConfigBufferList;
import com.evrinex.library.view.RenderCallbacks;
import com.lannonia.core.Model3D;
import com.lannonia.core.au;
import com.lannonia.core.Point3D;
import com.lannonia.core.ax;
import com.lannonia.core.ay;
import com.lannonia.core.az;
import com.lannonia.core.Scene;
import com.lannonia.core.t;
import com.lannonia.core.y;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the wallpaper grid into an offscreen framebuffer and passes the result on as a bitmap
 */
public class WallpaperRenderer implements GLSurfaceView.Renderer, RenderCallbacks.SceneCallbacks, y {

    /**
     * buildGrids reads indices 0 to 3; the array passed to the constructor replaces this five-slot
     * default.
     */
    private Point3D[] corners = new Point3D[5];

    /**
     * Passed to frameBuffer.a before each render.
     */
    private final au clearColor = new au(255, 255, 255, 0);
    private final ScribbleActivity activity;
    private final Scene scene;

    private GL10 gl;
    private BitmapIndexCallback view;
    private com.b.a.n frameBuffer = null;
    /**
     * Cleared only after a rebuild completes in onDrawFrame, so an OutOfMemoryError during the
     * rebuild leaves it set.
     */
    private boolean needsRebuild = false;
    /**
     * Public so that outside code can request exactly one frame; onDrawFrame sets it back to false
     * after delivering the bitmap.
     */
    public boolean frameReady = false;
    /**
     * viewWidth and viewHeight stay 0 until setViewParams, and onSurfaceChanged then falls back to
     * the surface size.
     */
    private int viewWidth, viewHeight, screenSize;

    /**
     * The default 16 is used only for modes other than 1 and 2.
     */
    private int gridSize = 16;
    private float offsetX, offsetY;

    /**
     * C'tor
     * @param activity Activity this is running in
     * @param scene Scene to render
     */
    public WallpaperRenderer(ScribbleActivity activity, Scene scene, Point3D[] corners, int screenSize) {

        this.scene = scene;
        this.activity = activity;
        needsRebuild = true;
        this.corners = corners;
        setScreenSize(screenSize);
        offsetX = AppState.horizontalFov;
        offsetY = AppState.verticalFov;
    }

    /**
     * Mode 1 fixes the grid size at 100 and mode 2 uses half the screen size with integer division
     * (1080 and 1081 both give 540); other modes keep the previous value.
     */
    public void setScreenSize(int screenSize) {
        this.screenSize = screenSize;

        if (activity.getMode() == 1) {
            gridSize = 100;
        } else if (activity.getMode() == 2) {
            gridSize = this.screenSize / 2;
        }
    }

    /**
     * Recomputed on every call so that a mode change after construction is honoured.
     */
    public int getGridSize() {

        if (activity.getMode() == 1) {
            gridSize = 100;
        } else if (activity.getMode() == 2) {
            gridSize = screenSize / 2;
        }

        return gridSize;
    }

    /**
     * Update the texture used for the wall paper grid mesh.
     *
     * @param bitmap New bitmap
     */
    public void setWallpaperTexture(Bitmap bitmap) {
        // Meshes take textures.b("wallpaper_grid") only when createGridMesh builds them, so a
        // rebuild is how they pick up the new texture.
        needsRebuild = true;

        // Check the cache for our texture
        az textures = az.a();
        synchronized (textures) {
            ax tex = createGridTexture(textures, bitmap);
            if (textures.a("wallpaper_grid")) {
                textures.b("wallpaper_grid", tex);
            } else {
                textures.a("wallpaper_grid", tex);
            }
        }
    }

    /**
     * Sets up the viewing frustum and default camera position
     */
    private void setupScene() {
        // Setup the viewing frustum
        scene.a(1.0f, 10000.0f);
        scene.a(255, 255, 255);
        updateCamera();
    }

    /**
     * Sets the camera angles and the framebuffer size
     */
    public void setViewParams(float offsetX, float offsetY, int vw, int vh) {
        // The view size is read only in onSurfaceChanged, so a new size takes effect at the next
        // surface change, while the camera is updated at once.
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        this.viewWidth = vw;
        this.viewHeight = vh;

        updateCamera();

    }

    /**
     * Builds/rebuilds the full floor mesh, in place of the meshes of the last build
     */
    private void buildGrids() {
        // scene.d() runs before the five new meshes are added to the scene.
        scene.d();

        Point3D x1 = new Point3D(corners[2]);
        x1.l(corners[3]);

        Point3D y1 = new Point3D(corners[0]);
        y1.l(corners[3]);

        // Offset along the normal of the plane spanned by the corners
        Point3D cross = x1.d(y1).b();
        cross.d(533.3333f);

        Point3D v1 = new Point3D(corners[2]);

        Point3D v2 = new Point3D(corners[3]);

        Point3D v3 = new Point3D(corners[0]);

        Point3D v4 = new Point3D(corners[1]);


        // The first mesh uses the untouched copies of corners 0 to 3; after k(cross) changes the
        // copies, each of the next four meshes pairs two original corners with two changed copies.
        createGridMesh(v3, v4, v1, v2);

        v1.k(cross);
        v2.k(cross);
        v3.k(cross);
        v4.k(cross);
        createGridMesh(v4, corners[1], corners[0], v3);
        createGridMesh(corners[1], v4, v1, corners[2]);
        createGridMesh(corners[3], corners[2], v1, v2);
        createGridMesh(v3, corners[0], corners[3], v2);
    }

    private Model3D createGridMesh(Point3D v1, Point3D v2, Point3D v3, Point3D v4) {

        // Stretch is zoom × 15 × h() / gridSize, e.g. zoom 1, h() 200 and grid size 100 give 30.
        float uStretch = (AppState.getZoom() * 0.15f * 100.0f * v1.h(v2) / (getGridSize()));
        float vStretch = (AppState.getZoom() * 0.15f * 100.0f * v1.h(v4) / (getGridSize()));

        float[] raw_quads = {
                v1.b, v1.c, v1.d,
                v2.b, v2.c, v2.d,
                v3.b, v3.c, v3.d,
                v4.b, v4.c, v4.d};

        float[] raw_uvs = {
                0, 0,
                uStretch, 0,
                uStretch, vStretch,
                0, vStretch};

        int[] indices = new int[6];
        indices[1] = 3;
        indices[2] = 2;
        indices[4] = 2;
        indices[5] = 1;

        az textures = az.a();
        Model3D grid = new Model3D(raw_quads, raw_uvs, indices, textures.b("wallpaper_grid"));
        // This renderer is passed to grid.a as the y implementation whose callbacks appear below.
        grid.a(this);
        grid.a(1);
        grid.a(true, false);
        scene.b(grid);

        ay uv1 = new ay(grid.v().a(0), 0, 0, 0, vStretch, uStretch, vStretch);
        grid.v().a(0, uv1);
        ay uv2 = new ay(grid.v().a(1), 0, 0, uStretch, vStretch, uStretch, 0);
        grid.v().a(1, uv2);

        ConfigBufferList buffers = new ConfigBufferList();

        buffers.setBuffers(new Point3D[]{v1, v2, v3, v4});
        grid.u().a(buffers, true);
        grid.u().a();
        grid.u().b();
        grid.e();
        return grid;
    }

    private ax createGridTexture(az textures, Bitmap gridBitmap) {

        ax tex = new ax(gridBitmap, true);
        tex.c(true);
        tex.a();
        tex.a(true);
        return tex;
    }


    /**
     * Called when the contents on screen need updating
     *
     * @param gl GL10
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        // Frames without frameReady return at once and leave GL state untouched.
        if (frameReady) {

            try {
                // Has anything changed?
                if (needsRebuild) {
                    setupScene();
                    buildGrids();
                    needsRebuild = false;
                }

                if (frameBuffer != null) {
                    frameBuffer.a(clearColor);
                    // Render the scene into the framebuffer
                    if (scene != null) {
                        scene.a(frameBuffer);
                        scene.b(frameBuffer);
                    }
                }
            } catch (OutOfMemoryError error) {
                // Failed to allocate/render!
                activity.setResult(77);
                // After the OutOfMemoryError branch, execution still goes on to read and deliver
                // the frame.
                activity.finish();
            }
            // Read the bitmap and pass it to the wallpaper service code
            Bitmap bitmap = readFrame();

            // Uses the GL10 stored by onSurfaceChanged.
            this.gl.glClearColor(0, 0, 0, 0);
            this.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            // The index passed with the bitmap is always 0.
            view.onBitmapReady(bitmap, 0);

            frameReady = false;
        }
    }

    /**
     * The log line prints camera.d() and camera.e() after the offsets have been applied.
     */
    public void updateCamera() {
        scene.c();
        com.b.a.e camera = scene.b();

        camera.a(camera.b(10.0f), camera.b(170.0f));
        camera.a(AppState.getAnimA(), AppState.getAnimB());
        camera.a(0.0f, -10.0f, 0.0f);
        camera.d(camera.a(offsetX));
        camera.c(camera.a(offsetY));
        Logger.logDebug("EXAMPLECORP", "camFOV h:" + camera.d() + " v:" + camera.e());

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {

        // If the surface is smaller than the requested size in either direction, both dimensions
        // fall back to the surface, e.g. a request of 1080×1920 on a 720×1280 surface uses
        // 720×1280; a request of 800×600 is kept.
        if (w < this.viewWidth || h < this.viewHeight) {
            Logger.logDebug("WallpaperRenderer", "framebuffer width and height cannot be larger than screensize, using default size");
            this.viewWidth = w;
            this.viewHeight = h;
        }
        if (viewWidth == 0 || viewHeight == 0) {
            Logger.logDebug("WallpaperRenderer", "framebuffer width and height cannot be 0, using default size");
            this.viewWidth = w;
            this.viewHeight = h;
        }

        // A new framebuffer is made on every surface change; the old one gets c() first.
        recreateFramebuffer(viewWidth, viewHeight);

        // gl is stored for onDrawFrame and the two depth callbacks below.
        this.gl = gl;
        setupScene();
    }

    private void recreateFramebuffer(int w, int h) {

        // Release the old framebuffer
        if (frameBuffer != null) {
            frameBuffer.c();
        }

        // Create the framebuffer at the requested size
        Logger.logInfo("WallpaperRenderer", "creating framebuffer with size w: " + w + " h: " + h);
        frameBuffer = new com.b.a.n(w, h);
    }

    @Override
    public void onSurfaceReady(GL10 gl, RenderCallbacks.SurfaceInfo info) {
        com.b.a.j.y = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The info argument is null here and onSurfaceReady does not read it.
        onSurfaceReady(gl, null);
    }

    @Override
    public void a(int pass) {
        // The a pass enables depth writes and the b pass disables them; blending is disabled in
        // both.
        gl.glDepthMask(true);
        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    public void b(int pass) {
        gl.glDepthMask(false);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * The remaining y callbacks do nothing, and r always reports false.
     */
    @Override
    public void q() {
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public void a(Model3D model) {
    }

    @Override
    public void a(t shader) {
    }

    @Override
    public void a(float value) {
    }

    @Override
    public void a() {
    }

    /**
     * Copies the current frame buffer to a bitmap. The frame buffer is read using OpenGL but
     * the resulting bitmap should be displayed via the Android APIs.
     *
     * @return Bitmap the most recent frame
     */
    private Bitmap readFrame() {

        // Read the offscreen frame buffer
        com.b.a.n fb = frameBuffer;
        // The pixel array is changed in place and then wrapped as the bitmap.
        int[] pixels = fb.f();

        // Swap pixel bytes from ABGR to ARGB as required by Bitmap
        for (int n = 0; n < pixels.length; n++) {
            // Subtracts 0x01000000, then swaps bits 16–23 with bits 0–7 and keeps bits 24–31 and
            // 8–15; e.g. 0xFF112233 becomes 0xFE112233 and then 0xFE332211.
            int color = pixels[n] - 0x01000000;
            int blue = (color & 0x00FF0000) >> 16;
            int red = (color & 0x000000FF) << 16;
            pixels[n] = (color & 0xFF00FF00) + blue + red;
        }

        return Bitmap.createBitmap(pixels, fb.d(), fb.e(),
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Must be set before the first ready frame, since onDrawFrame calls it directly.
     */
    public void setView(BitmapIndexCallback view) {
        this.view = view;
    }

}
