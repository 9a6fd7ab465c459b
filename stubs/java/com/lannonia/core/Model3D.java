package com.lannonia.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside 3D engine's object (Object3D), under both names the app calls it by
 * (short engine names and long ones). Keeps a mesh, a rotation matrix (the scale is folded into
 * it, as the app expects when it sets a scaled rotation) and a translation matrix, and chains
 * them through its parent: world = rotation * translation * parent's world.
 * What only draws (shader, texture, colour, render hook, lighting, culling) is kept, not used.
 */
public class Model3D {

    private static int nextId = 0;

    private final int id;
    private String name;
    private Object userObject;
    private Mesh mesh;
    private PolygonManager polygons;
    private float scale = 1;
    private Transform rotation = new Transform();
    private Transform translation = new Transform();
    private Model3D parent;
    private final List<Model3D> children = new ArrayList<Model3D>();
    private int collisionMode;
    Scene world;

    float sortOffset;
    boolean sortReversed;
    boolean dirty;
    List<Renderable> renderables = new ArrayList<Renderable>();

    private t shader;
    private y renderHook;
    private au additionalColor;
    private String texture;
    private int transparency = -1;

    /** An object from a vertex list (x, y, z per vertex), a uv list and triangle indices. */
    public Model3D(float[] coords, float[] uvs, int[] indices, int textureId) {
        this(new Mesh(coords, indices));
        polygons = new PolygonManager(indices.length / 3, textureId);
    }

    /** A copy sharing the mesh of obj. */
    public Model3D(Model3D obj) {
        this(obj.mesh);
        polygons = obj.polygons;
        scale = obj.scale;
        rotation = new Transform(obj.rotation);
        translation = new Transform(obj.translation);
        collisionMode = obj.collisionMode;
        texture = obj.texture;
    }

    Model3D(Mesh mesh) {
        synchronized (Model3D.class) {
            id = nextId++;
        }
        this.mesh = mesh;
        polygons = new PolygonManager(mesh.getTriangleCount(), 0);
        name = "object" + id;
    }

    /** cloneObject */
    public Model3D w() {
        return new Model3D(this);
    }

    public void a(String name) {
        this.name = name;
    }

    public String l() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return name;
    }

    public int k() {
        return id;
    }

    /** setUserObject */
    public void a(Object o) {
        userObject = o;
    }

    public Object b() {
        return userObject;
    }

    /** Translates relative to the current translation. */
    public void a(float x, float y, float z) {
        translation.a(new Point3D(x, y, z));
    }

    public void translate(float x, float y, float z) {
        a(x, y, z);
    }

    /** clearTranslation */
    public void t() {
        translation.a(3, 0, 0, 0, 1);
    }

    public Point3D r() {
        float[] row = translation.axes[3];
        return new Point3D(row[0], row[1], row[2]);
    }

    public Point3D getTranslation() {
        return r();
    }

    /** setTranslationMatrix */
    public void b(Transform m) {
        translation = new Transform(m);
    }

    public void setTranslationMatrix(Transform m) {
        b(m);
    }

    public void setTransform(Transform m) {
        b(m);
    }

    /** setScale */
    public void e(float s) {
        rotation.a(s / scale);
        scale = s;
    }

    public void setScale(float s) {
        e(s);
    }

    /** Multiplies the scale. */
    public void d(float s) {
        rotation.a(s);
        scale *= s;
    }

    public float q() {
        return scale;
    }

    public float getScale() {
        return scale;
    }

    public float getModelScale() {
        return scale;
    }

    /** rotateX */
    public void b(float angle) {
        rotation.b(angle);
    }

    /** rotateY */
    public void c(float angle) {
        rotation.c(angle);
    }

    public void rotateY(float angle) {
        c(angle);
    }

    /** setRotationMatrix: its 3x3 part (scale included) replaces the rotation. */
    public void a(Transform m) {
        rotation = new Transform();
        for (int i = 0; i < 3; i++) {
            System.arraycopy(m.axes[i], 0, rotation.axes[i], 0, 3);
        }
    }

    public void setRotation(Transform m) {
        a(m);
    }

    public void setRotationMatrix(Transform m) {
        a(m);
    }

    /** addChild */
    public void b(Model3D child) {
        child.addParent(this);
    }

    public void addChild(Model3D child) {
        b(child);
    }

    public void addParent(Model3D p) {
        if (parent != null) {
            parent.children.remove(this);
        }
        parent = p;
        if (!p.children.contains(this)) {
            p.children.add(this);
        }
    }

    public void removeParent(Model3D p) {
        if (parent == p) {
            p.children.remove(this);
            parent = null;
        }
    }

    public Model3D[] getChildren() {
        return children.toArray(new Model3D[children.size()]);
    }

    public Transform getWorldTransform() {
        Transform m = new Transform();
        for (int i = 0; i < 3; i++) {
            System.arraycopy(rotation.axes[i], 0, m.axes[i], 0, 3);
        }
        m.multiply(translation);
        if (parent != null) {
            m.multiply(parent.getWorldTransform());
        }
        return m;
    }

    public Point3D getWorldPosition() {
        float[] row = getWorldTransform().axes[3];
        return new Point3D(row[0], row[1], row[2]);
    }

    public Point3D getPosition() {
        return getWorldPosition();
    }

    /** The centre of the bounding box in world space. */
    Point3D getWorldCenter() {
        float[] bb = mesh.f();
        Point3D c = new Point3D((bb[0] + bb[1]) / 2, (bb[2] + bb[3]) / 2, (bb[4] + bb[5]) / 2);
        c.a(getWorldTransform());
        return c;
    }

    public Mesh u() {
        return mesh;
    }

    public Mesh getMesh() {
        return mesh;
    }

    public PolygonManager v() {
        return polygons;
    }

    /** setCollisionMode: 0 leaves the object out of picking. */
    public void a(int mode) {
        collisionMode = mode;
    }

    int getCollisionMode() {
        return collisionMode;
    }

    /** setSortOffset */
    public void a(float offset) {
        sortOffset = offset;
    }

    /** build */
    public void c() {
        dirty = true;
    }

    /** calcBoundingBox */
    public void i() {
        mesh.f();
    }

    public void build() {
        c();
    }

    /** touch */
    public void e() {
        dirty = true;
    }

    /** strip */
    public void f() {
    }

    public void a(y hook) {
        renderHook = hook;
    }

    public void a(t shader) {
        this.shader = shader;
    }

    public void a(au color) {
        additionalColor = color;
    }

    /** setTexture by name */
    public void b(String textureName) {
        texture = textureName;
    }

    /** setTransparency */
    public void c(int value) {
        transparency = value;
    }

    /** setLighting */
    public void b(int mode) {
    }

    /** setCulling */
    public void b(boolean culling) {
    }

    /** compile */
    public void a(boolean dynamic, boolean staticUV) {
    }

    /** shareCompiledData */
    public void a(Model3D obj) {
    }
}
