/*
 * Keeps a name-keyed Hashtable of ViewState entries for one Scene and sets up shaders on the
 * entries' meshes. assignTypeIndices hands each entry's secondary model and cached models to
 * scene.a, then gives each distinct model id a grey level through a HotspotsShaderProgram, while
 * typeIds keeps the reverse map from level to model id. drawAll and drawSimple instead give
 * primary meshes a ColorShaderProgram whose gamma is the reciprocal of the entry's offset, or a
 * shared PlantShaderProgram when the entry has a tertiary bitmap. setup must supply the Context
 * before any shader is built, since every shader constructor takes it. buildGrid separately builds
 * or refits a textured four-corner quad.
 */
package com.evrinex.library.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrinex.common.data.model.CatalogItem;
import com.evrinex.library.AppResources;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.view.ConfigBufferList;
import com.evrinex.library.shader.ColorShaderProgram;
import com.evrinex.library.shader.HotspotsShaderProgram;
import com.evrinex.library.shader.PlantShaderProgram;
import com.lannonia.core.Model3D;
import com.lannonia.core.au;
import com.lannonia.core.Point3D;
import com.lannonia.core.ax;
import com.lannonia.core.ay;
import com.lannonia.core.az;
import com.lannonia.core.Scene;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * Maintains a Hashtable that maps a name to a ViewState holding the rendering data required.
 * Methods are also provided to clear, remove, add and retrieve entries within the table
 *
 */
public class SceneManager {

    /**
     * Maps each non-zero index handed out by assignTypeIndices to the model id that got it; 0 is
     * never a key because all ungrouped ids share it. Each assignTypeIndices run replaces the map,
     * so a map obtained earlier through getTypeIds keeps its old contents.
     */
    private HashMap<Integer, String> typeIds = new HashMap<Integer, String>();

    /**
     * Only the scene is stored here; context stays null until setup is called.
     */
    public SceneManager(Scene scene) {
        this.scene = scene;
    }

    public void setup(Scene scene, Context context) {
        this.scene = scene;
        this.context = context;
    }

    private Scene scene;
    /**
     * Single get and put calls lock the Hashtable themselves, but iterating its key set does not,
     * so every loop below holds the table's lock explicitly.
     */
    private Hashtable<String, ViewState> entries = new Hashtable<String, ViewState>();
    private Context context;

    public ViewState getEntry(String index) {
        return entries.get(index);
    }

    public ViewState putEntry(String index, ViewState entry) {
        return entries.put(index, entry);
    }

    public void assignTypeIndices() {
        if (entries != null) {
            synchronized (entries) {
                if (entries != null && entries.size() > 0) {
                for (String key : entries.keySet()) {

                    // First pass: each non-null secondary model is passed to scene.a.
                    if (getEntry(key).getBitmapSecondary() != null) {

                        scene.a(getEntry(key).getBitmapSecondary());
                    }

                }

                for (String key : entries.keySet()) {

                    // Second pass: every value in each entry's bitmap cache goes to scene.a, with
                    // no null check.
                    for (String groupIdPos : getEntry(key).getBitmapCache().keySet()) {
                        scene.a(getEntry(key).getBitmapCache().get(groupIdPos));
                    }
                }

                Set<String> keys = entries.keySet();
                // Numbering starts at 1 because 0 is the shared level for every id that gets no
                // group of its own.
                int counter = 1;

                // Each distinct model id with a non-generic path gets its own index starting at 1, all others get 0

                HashMap<String, Integer> GroupIdMap = new HashMap<String, Integer>();
                typeIds = new HashMap<Integer, String>();

                // With the hotspot flag off (it defaults to true), every model id maps to 0 and
                // typeIds stays empty.
                boolean hotspotToggle = HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_hotspot", true);

                for (String key : keys) {

                    CatalogItem CL_obj = getEntry(key).getRenderer();

                    // Only the first entry seen for a model id decides its level; later entries
                    // with that id reuse it even if their path differs. Example: A(id m1, path
                    // "Sofa"), B(id m2, path "Generic"), C(id m1) gives m1→1, m2→0, C gets 1,
                    // typeIds {1: m1}; Hashtable iteration order is not fixed, so which id gets
                    // which number can vary.
                    if (!GroupIdMap.containsKey(CL_obj.getModelId())) {

                        if (hotspotToggle) {

                            // The "Generic" test ignores case, and a null path is treated the same
                            // as "Generic".
                            if (CL_obj.getPath() != null && !"Generic".equalsIgnoreCase(CL_obj.getPath())) {

                                GroupIdMap.put(CL_obj.getModelId(), counter);
                                typeIds.put(counter, CL_obj.getModelId());

                                counter++;

                            } else {

                                GroupIdMap.put(CL_obj.getModelId(), 0);
                            }
                        } else {

                            GroupIdMap.put(CL_obj.getModelId(), 0);
                        }

                    }

                    // The level becomes a grey value: applyGrayColor divides it by 255, so level 0
                    // gives components 0 and level 1 gives about 0.0039 each.
                    applyGrayColor(getEntry(key).getBitmapPrimary(), (GroupIdMap.get(CL_obj.getModelId())));

                }
                }
            }
        }
    }

    /**
     * A new HotspotsShaderProgram is built on every call and "iColor" is passed to it as
     * (value/255, value/255, value/255, 1); if building fails, the error is printed and mesh.a is
     * not called.
     */
    public void applyGrayColor(Model3D mesh, float value) {
        if (mesh != null) {
            synchronized (scene) {
                try {
                    HotspotsShaderProgram shader = new HotspotsShaderProgram(context);

                    shader.a("iColor", new float[]{
                            value / 255, value / 255, value / 255, 1});
                    mesh.a(shader);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Integer, String> getTypeIds() {
        return typeIds;
    }

    public void setTypeIds(HashMap<Integer, String> typeIds) {
        this.typeIds = typeIds;
    }

    /**
     * Undoes the first two passes of assignTypeIndices with scene.b, but leaves the table itself
     * unchanged. The two passes take the lock separately, so another thread can change the table
     * between them.
     */
    public void releaseAll() {
        synchronized (entries) {
            for (String key : entries.keySet()) {
                if (getEntry(key).getBitmapSecondary() != null) {

                    scene.b(getEntry(key).getBitmapSecondary());
                }
            }
        }
        synchronized (entries) {
            for (String key : entries.keySet()) {

                for (String groupIdPos : getEntry(key).getBitmapCache().keySet()) {
                    scene.b(getEntry(key).getBitmapCache().get(groupIdPos));
                }
            }
        }

    }

    public void prepareObject(Model3D mesh) {

        if (mesh != null) {
            synchronized (scene) {
                try {

                    // The plant shader is built once and then reused for every mesh; if its
                    // constructor throws, the field stays null and the next call tries again.
                    if (shader == null) shader = new PlantShaderProgram(context);

                    if (shader != null) {
                        mesh.b(0);
                        mesh.a(new au(100, 100, 0));
                        mesh.a(shader);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The entry is looked up with mesh.l() as key; a tertiary bitmap selects the plant shader,
     * otherwise the gamma colour shader is used. Any exception, such as a missing entry, is
     * printed and the mesh is left as it was.
     */
    private void drawObject(Model3D mesh) {
        synchronized (scene) {
            try {

                ColorShaderProgram s;

                if (getEntry(mesh.l()).getBitmapTertiary() != null) {
                    prepareObject(mesh);

                } else {

                    // The entry's overlay shader is reused when set; a newly created one is not
                    // stored back, so the next draw creates another.
                    s = getEntry(mesh.l()).getOverlay();
                    mesh.b(0);
                    // Differs from drawSimple only in passing au(0, 0, 0) here instead of au(100,
                    // 100, 0).
                    mesh.a(new au(0, 0, 0));
                    if (s == null) {
                        s = createGammaEffect(mesh);
                    }

                    if (getEntry(mesh.l()) != null)
                        s.a("gamma", 1f / getEntry(mesh.l()).getOffset());
                    mesh.a(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void drawAll() {
        if (entries != null && entries.size() > 0) {
            synchronized (entries) {
                for (String key : entries.keySet()) {
                    drawObject(getEntry(key).getBitmapPrimary());
                }
            }
        }
    }

    /**
     * The try is outside the loop, so one failing primary mesh stops f() from being called on the
     * entries after it.
     */
    public void updateAll() {
        try {
            if (entries != null && entries.size() > 0) {
                synchronized (entries) {
                    for (String key : entries.keySet()) {
                        getEntry(key).getBitmapPrimary().f();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Set<String> getEntryNames() {
        // This is the table's live key set, so it changes with the table and iterating it needs
        // the same lock the loops above use.
        return entries.keySet();
    }

    public void removeEntry(String index) {
        entries.remove(index);
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * releaseAll walks the entries, so it has to run before this if the scene is to get scene.b
     * for their models.
     */
    public void clearEntries() {
        entries.clear();
    }

    /**
     * @param mesh model to shade
     */
    public void drawSimple(Model3D mesh) {

        // Same as the colour branch of drawObject, but never switches to the plant shader.
        if (mesh != null) {
            synchronized (scene) {

                try {

                    ColorShaderProgram s;
                    s = getEntry(mesh.l()).getOverlay();
                    mesh.b(0);
                    mesh.a(new au(100, 100, 0));
                    if (s == null) {
                        s = createGammaEffect(mesh);
                    }

                    if (getEntry(mesh.l()) != null)
                        s.a("gamma", 1f / getEntry(mesh.l()).getOffset());
                    mesh.a(s);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private PlantShaderProgram shader;

    public Model3D buildGrid(Point3D v1, Point3D v2, Point3D v3, Point3D v4, Model3D grid) {

        // The texture repeat for each side is the corner-to-corner h() value divided by 10, e.g.
        // 50 gives a stretch of 5.
        float uStretch = (v1.h(v2)) / 10f;
        float vStretch = (v1.h(v4)) / 10f;

        // An existing grid skips texture loading and mesh creation and only gets its texture
        // coordinates and corner buffers refreshed below.
        if (grid == null) {
            az textures = az.a();

            synchronized (textures) {
                // The "wall_grid" texture is decoded and registered once while the texture store
                // is locked; the stream is closed in finally even if decoding throws.
                if (!textures.a("wall_grid")) {

                    InputStream gridStream = context.getResources().openRawResource(AppResources.DrawableResources.wall_grid);
                    Bitmap gridBitmap;
                    try {
                        gridBitmap = BitmapFactory.decodeStream(gridStream);
                    } finally {
                        try {
                            gridStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ax tex = createGridTexture(textures, gridBitmap);
                    textures.a("wall_grid", tex);
                }
            }

            float[] raw_quads = {v1.b, v1.c, v1.d, v2.b, v2.c, v2.d, v3.b, v3.c, v3.d, v4.b, v4.c, v4.d};

            // Corners get texture coordinates (0,0), (u,0), (u,v), (0,v) in v1..v4 order.
            float[] raw_uvs = {0, 0, uStretch, 0, uStretch, vStretch, 0, vStretch};

            // Indices {0,3,2,0,2,1} form two triangles that share the edge between vertices 0 and
            // 2.
            int[] indices = new int[6];
            indices[1] = 3;
            indices[2] = 2;
            indices[4] = 2;
            indices[5] = 1;

            grid = new Model3D(raw_quads, raw_uvs, indices, textures.b("wall_grid"));

            grid.a(1);

            grid.c(255);
            grid.a(true, false);
            grid.a("wall_grid");
            scene.b(grid);
        }

        // Rewrites the two entries of grid.v() at 0 and 1 with the current stretch values, so a
        // reused grid also picks up new stretches.
        ay uv1 = new ay(grid.v().a(0), 0, 0, 0, vStretch, uStretch, vStretch);
        grid.v().a(0, uv1);
        ay uv2 = new ay(grid.v().a(1), 0, 0, uStretch, vStretch, uStretch, 0);
        grid.v().a(1, uv2);

        ConfigBufferList buffers = new ConfigBufferList();
        // Corners are passed in the same v1..v4 order as the vertex array.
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
     * @param mesh model whose entry supplies the gamma value
     */
    public ColorShaderProgram createGammaEffect(Model3D mesh) {
        // Returns null when mesh is null or building the shader fails; gamma is set only when the
        // mesh has an entry.
        try {
            if (mesh != null) {
                ColorShaderProgram s;
                s = new ColorShaderProgram(context);
                if (getEntry(mesh.l()) != null)
                    s.a("gamma", 1f / getEntry(mesh.l()).getOffset());
                return s;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
