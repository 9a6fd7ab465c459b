/*
 * Drives the GL scene that puts product models over a room photo: it loads products singly, as
 * assembly sets or from saved scenes, places and poses their parts, and keeps them in a keyed
 * registry held by SceneManager. Most public methods only set pending values and flags
 * (pendingReload, pendingRemove, shotMode, pendingYaw, pendingLift and others). onDrawFrame
 * consumes them in a fixed order: removals, pending loads, clear or sync, queued moves of the
 * selection, drawing, then captures and activity callbacks. Finished loads arrive through
 * onImageLoad and are wrapped in a BitmapTaskRunnable for the activity's render queue;
 * loadModelIntoScene places the parts and counts pendingLoads down under loadLock. selectModel and
 * setSelectedAssembly keep selectedModel, selectedAssembly, assemblyMode and scale in step, and
 * buildSnapshot, loadScene and restoreScene convert between placed items and SceneData.
 */
package com.evrinex.library.scene;

import CyriLia.EffectsComposer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.evrinex.model.manifest.ManifestProduct;
import com.evrinex.model.manifest.ModelBase;
import com.evrinex.model.manifest.ModelManifest;
import com.evrinex.library.ToolActivity;
import com.evrinex.library.callback.BitmapIndexCallback;
import com.evrinex.library.callback.ImageLoadCallback;
import com.evrinex.library.callback.IntSelectionCallback;
import com.evrinex.library.callback.MarkerCallback;
import com.evrinex.library.view.OverlayItem;
import com.evrinex.library.scene.gl.SceneCallbacks;
import com.evrinex.library.scene.gl.SurfaceInfo;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.CacheEntry;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.Logger;
import com.evrinex.library.util.ModelLoader;
import com.evrinex.library.util.SceneController;
import com.evrinex.library.util.SceneData;
import com.evrinex.library.util.StyleConstants;
import com.evrinex.library.util.VectorUtils;
import com.evrinex.library.util.parsedObjects.AutosaveItem;
import com.evrinex.library.util.parsedObjects.JsonGenerator;
import com.lannonia.core.ae;
import com.lannonia.core.Transform;
import com.lannonia.core.Model3D;
import com.lannonia.core.as;
import com.lannonia.core.at;
import com.lannonia.core.au;
import com.lannonia.core.Point3D;
import com.lannonia.core.ax;
import com.lannonia.core.az;
import com.lannonia.core.Scene;
import com.lannonia.core.Picking;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneRenderer
        implements GLSurfaceView.Renderer, ImageLoadCallback,
        SceneCallbacks
{

    // Constants
    private final int maxModels = 10;

    // General vars
    private boolean viewportReady = false;
    private boolean contextReady = false;
    private ae screenshotWriter = null;
    private GL10 gl;

    // Angles
    private float cameraPitch;
    /**
     * Yaw in radians queued by rotateBy and setYawDelta. onDrawFrame adds it to the selected model
     * or assembly root and then resets it to 0. setModelRotation and setItemRotation drop it, so
     * an absolute turn discards any queued relative one.
     */
    float pendingYaw = 0.0f;

    // Rendering
    private com.b.a.n renderTarget;
    private Scene scene;
    /**
     * All four components are 0; it is passed to renderTarget.a at the start of every drawn frame.
     */
    private final au clearColor = new au(0, 0, 0, 0);

    // State
    as frameEdgeW;
    /**
     * The selected part. selectModel sets it together with scale and selectedProduct. initScene,
     * loadScene, removeModel and resetRenderState null it, and resetRenderState leaves
     * selectedProduct as it was.
     */
    private Model3D selectedModel = null;
    private ModelBase selectedProduct;
    /**
     * Counts outstanding model loads. Every finished or failed load decrements it under loadLock,
     * and onDrawFrame may set it to -1 for a pending-product reload.
     */
    public int pendingLoads = 0;

    // Models and poses
    private final ToolActivity activity;
    /**
     * Built while scene is still null, because field initializers run before the constructor body;
     * the constructor's setup call then hands it the real scene and the activity.
     */
    private SceneManager sceneTree = new SceneManager(scene);
    /**
     * Ids of products whose load has started in the current batch. loadScene sends later items of
     * an id found here to waitingItems instead of loading them again. The set is cleared when
     * pendingLoads reaches 0.
     */
    private HashSet<String> loadedProductIds = new HashSet<String>();
    /**
     * Per product id, the saved items waiting for a copy of that product's parts.
     * loadModelIntoScene drains a list when its product arrives with map set. When the product
     * fails, it subtracts the list's size from pendingLoads instead.
     */
    private Hashtable<String, List<SceneData.SceneItem>> waitingItems = new Hashtable<String, List<SceneData.SceneItem>>();
    /**
     * Every loaded assembly. "collection___" keys use the index in this list, so removing one
     * assembly shifts the indices, and therefore the keys, of the assemblies after it.
     */
    private ArrayList<SceneController> assemblies = new
            ArrayList<SceneController>();
    /**
     * Non-null exactly when setSelectedAssembly last received an assembly, which also sets
     * assemblyMode.
     */
    private SceneController selectedAssembly = null;
    /**
     * Set by setupCamera to 40·tan(cameraPitch). It is the default z for a new placement when the
     * screen ray in updateCamera or computeCameraPosition gives no hit.
     */
    private float cameraDistance;
    private Point3D sceneOffset;

    // Event handlers
    private BitmapIndexCallback renderListener;
    private IntSelectionCallback
            loadingListener;
    private MarkerCallback touchListener;
    private final ModelLoader
            modelLoader;

    // Scene item vars
    float pendingSpinX = 0.0f;
    private float spinInput = 0.0f;
    /**
     * pendingDepth and pendingLift are applied to the selection and zeroed by onDrawFrame. A
     * nonzero lift is applied alone in its frame, so pendingSpinX and pendingDepth wait until the
     * next frame.
     */
    private float pendingDepth = 0.0f;
    private float pendingLift = 0.0f;
    /**
     * Target scale of the selection. onDrawFrame applies it whenever it differs from the selected
     * model's q(), using the assembly root in assembly mode. selectModel and setSelectedAssembly
     * copy the current q() into it, so selecting something never resizes it.
     */
    private float scale = 1.0f;

    // Floor
    public float floorHeight = 0f;
    /**
     * For version "1" scenes, the y (c) of corner 3 as saved, before loadScene doubles corners 2
     * and 3. placeModels subtracts it from posY for items whose sort order is above 200.
     */
    private float floorShift = 0f;
    /**
     * While false, the next initScene derives the light from the photo, loads pendingPlacements,
     * updates floorHeight and places the camera. onDrawFrame also will not dismiss the loading
     * dialog until this is true.
     */
    private boolean lightingReady = false;

    // Guidelines
    as frameOutline;
    as frameEdgeX;
    as frameEdgeY;
    as frameEdgeZ;

    /**
     * Guide grids, built by showGrid only when activity.showGrid is set. hideGrid nulls all five,
     * and showGrid rebuilds the top guide when guideTop is null and the four side guides when
     * guideLeft is null.
     */
    Model3D guideTop;
    Model3D guideLeft;
    Model3D guideRight;
    Model3D guideFar;
    Model3D guideNear;

    // Drawing flags (set by context)
    private int shotMode = -1;
    /**
     * Set together with pendingRemoveKey under removeLock by requestRemove, so onDrawFrame removes
     * the item between frames rather than while the caller runs.
     */
    private boolean pendingRemove = false;
    private String pendingRemoveKey = "";
    /**
     * Set by loadPendingProduct; onDrawFrame clears it and starts loading AppState's pending
     * product.
     */
    private Boolean pendingReload = false;
    /**
     * After the next drawn frame, onDrawFrame calls activity.autoSave once and clears this.
     */
    public boolean pendingCapture = false;
    private boolean pendingSync = false;
    private boolean pendingClear = false;
    private boolean pendingRefresh = false;
    public boolean pendingScreenshot = false;
    /**
     * A preview first calls assignTypeIndices and sets pendingScreenshot. On a later frame the
     * screen is captured over black and sent as mode 5, and pendingRestore then makes the
     * following frame call activity.refreshView.
     */
    public boolean pendingPreview = false;
    public boolean pendingRestore = false;
    public boolean hasDefaultScene = false;

    // Assembly mode
    public boolean assemblyMode = false;
    /**
     * The overlay a replacement load takes its place from. placeModels reads its position, turn,
     * scale and brightness; onItemsLoaded nulls it.
     */
    public OverlayItem activeAssembly;
    public OverlayItem pendingAssemblyLoad;
    public OverlayItem pendingVariationLoad;
    /** The placement a product added from its tag takes once loaded. */
    public ManifestProduct pendingTransform;
    /** Products added since the tool opened; a save reminder shows every few of them. */
    public int addedItemCount = 0;
    /** Where a duplicated product goes in the pending product's product list (-1: at the end). */
    public int insertIndex = -1;
    /** The key of the product being duplicated. */
    public String selectedKey;
    /** Set once the design's bitmap overlay is on screen. */
    public boolean overlayShown = false;
    /** The camera projects in perspective; there is no orthographic view. */
    public boolean orthographic = false;
    /** Whether taps and gestures may change the selection. */
    public boolean selectionEnabled = true;
    /** A product picked from the product tag whose load is under way. */
    public ProductTagRequest productTagPending;

    /**
     * A product picked from the product tag: its id, its family, and whether the pick was
     * cancelled.
     */
    public static class ProductTagRequest {
        private final String id;
        private final String family;
        private final boolean cancelled;

        public ProductTagRequest(String id, String family, boolean cancelled) {
            this.id = id;
            this.family = family;
            this.cancelled = cancelled;
        }

        public String getId() {
            return id;
        }

        public String getFamily() {
            return family;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
    /**
     * Guards pendingLoads and the batch bookkeeping in loadModelIntoScene. Failed and successful
     * loads both decrement under it.
     */
    private Object loadLock = new Object();
    /**
     * Pairs pendingRemoveKey with pendingRemove so onDrawFrame never sees one without the other.
     */
    private final Object removeLock = new Object();

    /**
     * Set by handleGlError after a GL error or an OutOfMemoryError and never cleared here.
     * Afterwards loadModelIntoScene treats every load as failed and placeModels adds nothing.
     */
    public boolean glFailed = false;
    /**
     * Incremented by onDrawFrame each time it starts a non-assembly pending-product load.
     */
    public int glErrorCount = 0;
    private String glVendor;
    private String glRenderer;

    /**
     * True between the two frames of a shotMode capture: drawAll has run, and the framebuffer will
     * be read next frame.
     */
    public boolean pendingSwap = false;
    public boolean pendingRedraw = false;
    boolean hasCamera = false;
    public boolean pendingDismiss = false;

    // background brightness, used as gamma for captures
    public float itemScale = 1.0f;
    /**
     * Float.MIN_VALUE means unset. Otherwise the next item placeModels places takes this as its
     * offset (brightness), and the value is reset, also when placing throws.
     */
    public float pendingSetZ = Float.MIN_VALUE;
    public Dialog loadingDialog;

    private Point3D averageColor;
    /**
     * Products loaded the next time initScene rebuilds lighting; each goes to the selected
     * assembly when assemblyMode is on.
     */
    private final ArrayList<ModelBase> pendingPlacements = new ArrayList
            <ModelBase>();
    // drawing is skipped while this is false
    public boolean renderEnabled = true;
    /**
     * While true onDrawFrame draws nothing. prepareAssembly sets it; loadScene, restoreScene,
     * handleGlError and the end of a load batch clear it.
     */
    private boolean loadInProgress = false;
    private float orbitSpeed = 0.8f;
    Model3D gridModel = at.a(10.0F);
    /**
     * Set at the end of each onSurfaceChanged, also when creating the render target failed;
     * isReady returns it.
     */
    private boolean surfaceInitialized = false;

    /**
     * The loader's listener is this renderer, so every model the loader finishes comes back
     * through onImageLoad.
     */
    public SceneRenderer(ToolActivity activity, Scene scene) {
        this.scene = scene;
        sceneTree.setup(scene, activity);
        this.activity = activity;
        modelLoader = new ModelLoader();
        modelLoader.setListener(this);
    }

    /**
     * Callers such as getModel, setItemBrightness and removeModel chain on the result without a
     * check, so the key must be registered.
     */
    public ViewState getSceneItem(String key) {
        return sceneTree.getEntry(key);
    }

    public Set<String> getItemKeys() {
        return sceneTree.getEntryNames();
    }

    public void putSceneItem(String key, ViewState value) {
        sceneTree.putEntry(key, value);
    }

    public String getAssemblyKey(String resId) {
        // Looks up an id in the selected assembly's labels map, which placeModels fills with
        // overlay image ids or product guids mapped to scene keys; null when no assembly is
        // selected.
        return selectedAssembly != null ? selectedAssembly.labels.get(resId)
                : null;
    }

    public Model3D getModel(String key) {
        return getSceneItem(key).getBitmapPrimary();
    }

    /**
     * Builds a new table from the registry on each call. Hashtable rejects null values, so every
     * entry needs a renderer product set.
     */
    public Hashtable<String, ModelBase> getProducts() {
        Hashtable<String, ModelBase> res = new Hashtable<String, ModelBase>();
        for (String k : getItemKeys()) {
            res.put(k, getSceneItem(k).getRenderer());
        }
        return res;
    }

    public Hashtable<String, Float> getBrightnessMap() {
        Hashtable<String, Float> res = new Hashtable<String, Float>();
        for (String k : getItemKeys()) {
            res.put(k, getSceneItem(k).getOffset());
        }
        return res;
    }

    /**
     * Brightness lives in the entry's offset slot; getBrightnessMap, buildItem and placeModels use
     * the same slot.
     */
    public void setItemBrightness(String key, float scale) {
        getSceneItem(key).setOffset(scale);
    }

    public float getItemBrightness(String key) {
        return getSceneItem(key).getOffset();
    }

    public void setRenderListener(BitmapIndexCallback listener) {
        renderListener = listener;
    }

    public void setLoadingListener(IntSelectionCallback listener) {
        loadingListener = listener;
    }

    public void setTouchListener(MarkerCallback
                                         listener) {
        touchListener = listener;
    }

    /**
     * Any value other than -1 starts a capture; the mode is handed back to renderListener with the
     * bitmap.
     */
    public void requestCapture(int mode) {
        shotMode = mode;
    }

    /**
     * Reads the rendered frame and composites it over the gamma-corrected
     * background photo.
     *
     * @return A capture of just the visible content.
     */
    private Bitmap captureFramebuffer() {
        // Any exception is logged and gives null, which the caller still forwards to showBitmap
        // and the listener.
        Bitmap result = null;
        try {
            // b2 is a mutable copy of the photo. gammaCorrection receives the original, the copy
            // and itemScale, and b2 then serves as the background.
            Bitmap image = AppState.getBitmap();
            Bitmap b2 = image.copy(image.getConfig(), true);
            EffectsComposer.gammaCorrection(image, b2,
                    itemScale);
            // Uses the GL handle stored by onGlContextCreated, so this has to run on the GL
            // thread; its only caller is onDrawFrame.
            Bitmap b3 = readPixels(0, 0, AppState.getScreenWidth(), AppState
                    .getScreenHeight(), gl);
            result = compositeBitmaps(b2, b3);
        } catch (Exception e) {
            AppUtils.printException(null, e);
        }
        return result;
    }

    /**
     * Reads the rendered frame and composites it over a black background.
     */
    private Bitmap captureScreen() {
        Bitmap result = null;
        try {
            // The background is an opaque black bitmap of screen size in the photo's config. Both
            // images then share one aspect, so compositeBitmaps takes its first branch with ratio
            // 1 and crops nothing.
            Bitmap b2 = Bitmap.createBitmap(AppState.getScreenWidth(), AppState
                    .getScreenHeight(), AppState.getBitmap().getConfig());
            Canvas c2 = new Canvas(b2);
            c2.drawColor(0xff000000);
            Bitmap b3 = readPixels(0, 0, AppState.getScreenWidth(), AppState
                    .getScreenHeight(), gl);
            result = compositeBitmaps(b2, b3);
        } catch (Exception e) {
            AppUtils.printException(null, e);
        }
        return result;
    }

    /**
     * Reads pixels from the current GL framebuffer into a bitmap.
     */
    public static Bitmap readPixels(int x, int y, int w, int h, GL10 gl) {
        // b holds y + h rows of w pixels, because glReadPixels reads from row 0 up to row y + h,
        // and only the first h rows are copied out. The callers here pass x = y = 0, so b and bt
        // are both w·h.
        int b[] = new int[(y + h) * w];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        gl.glReadPixels(x, 0, w, y + h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
                ib);
        for (int i = 0, k = 0; i < h; i++, k++) {
            // OpenGL's pixel layout is incompatible with Android's bitmap,
            // so red and blue are swapped and rows are flipped.
            for (int j = 0; j < w; j++) {
                int pix = b[i * w + j];
                // Bits 16–23 move down to 0–7 and bits 0–7 move up to 16–23, while alpha and green
                // stay in place; the mask drops the sign bits that >> carries in. Example:
                // 0xFF0000FF gives pb 0x00, pr 0x00FF0000 and 0xFF000000 kept, so the result is
                // 0xFFFF0000.
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // Row i of the read lands at row h − 1 − i, with k always equal to i; for h = 4,
                // row 0 goes to row 3.
                bt[(h - k - 1) * w + j] = pix1;
            }
        }
        // Below API 11 the bitmap is RGB_565, which has no alpha channel, so the overlay would
        // then be opaque.
        return Bitmap.createBitmap(bt, w, h, Build.VERSION.SDK_INT < 11 ?
                Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
    }

    /**
     * Merges two bitmaps into a composite, cropping the background to the
     * aspect ratio of the foreground.
     *
     * @param image1 The background.
     * @param image2 Foreground
     */
    private Bitmap compositeBitmaps(Bitmap image1, Bitmap image2) {
        Bitmap b3;

        int border;
        int offset;
        // Example: a 1600×900 background (1.78) and a 1080×1920 foreground (0.5625) take this
        // branch. ratio = 900/1920 = 0.46875, scaledWidth = round(506.25) = 506, border = (1600 −
        // 506)/2 = 547, and b3 is 506×900.
        if (image1.getWidth() / (float) image1.getHeight() >= image2
                .getWidth() / (float) image2.getHeight()) {
            // cut left/right ("border")
            float ratio = image1.getHeight() / (float) image2.getHeight();
            int scaledWidth = Math.round(ratio * image2.getWidth());
            border = (image1.getWidth() - scaledWidth) / 2;
            offset = 0;
        } else {
            // cut top/bottom ("offset")
            float ratio = image1.getWidth() / (float) image2.getWidth();
            // Example: a 1000×1000 background (1.0) and an 800×400 foreground (2.0) come here.
            // ratio = 1000/800 = 1.25, scaledHeight = 500, offset = 250, and b3 is 1000×500.
            int scaledHeight = Math.round(ratio * image2.getHeight());
            offset = (image1.getHeight() - scaledHeight) / 2;
            border = 0;
        }

        b3 = Bitmap.createBitmap(image1.getWidth() - border * 2, image1
                .getHeight() - offset * 2, image1.getConfig());
        Canvas c3 = new Canvas(b3);
        Paint p = AppUtils.createPaint();

        // The centred crop of the background fills b3, then the whole foreground is stretched over
        // the same rectangle on top of it.
        c3.drawBitmap(image1, new Rect(border, offset, image1.getWidth() -
                border, image1.getHeight() - offset), new Rect(0, 0, b3
                .getWidth(), b3.getHeight()), AppUtils.createPaint());
        c3.drawBitmap(image2, new Rect(0, 0, image2.getWidth(), image2
                .getHeight()), new Rect(0, 0, b3.getWidth(), b3.getHeight
                ()), p);
        return b3;
    }

    /**
     * Returns null when buildSnapshot fails. Passing clear = false keeps the scene as it is while
     * serializing.
     */
    public String serializeItem(String saveName, AutosaveItem previousUuids) {
        String res = null;
        SceneData sceneState = buildSnapshot(false, saveName);
        if (sceneState != null) {
            res = sceneState.toUploadJson(previousUuids);
        }
        return res;
    }

    /**
     * Snapshots without clearing the scene and returns SceneData's JSON form.
     */
    public String getItemJson(String name) {
        SceneData sceneState = buildSnapshot(false, name);
        return sceneState.toJson();
    }

    /**
     * Copies the room state from AppState and one SceneItem per single product or assembly into a
     * new SceneData. Any exception is printed and gives null, also when clear was requested.
     */
    public SceneData buildSnapshot(boolean clear, String name) {
        SceneData state = new SceneData();
        try {
            // Arrays.copyOf copies the array but shares the Point3D elements with AppState.
            state.cubeCorners = AppState.getCubeCorners() == null ? null :
                    Arrays.copyOf(AppState.getCubeCorners(), AppState
                            .getCubeCorners().length);
            if (AppState.getAnimA() != null) {
                state.xAxis = new Point3D(AppState.getAnimA());
            }
            state.version = AppState.sceneVersion;
            state.yAxis = new Point3D(AppState.getAnimB());
            Bitmap bm = AppState.getBitmap();
            state.width = bm.getWidth();
            state.height = bm.getHeight();
            state.cameraYFov = SceneData.fitVerticalFov(AppState.horizontalFov,
                    getRenderTarget().d(), getRenderTarget().e(), state
                            .width, state.height, state.version);
            state.cameraXFov = SceneData.toHorizontalFov(AppState.horizontalFov,
                    getRenderTarget().d(), getRenderTarget().e(), state
                            .width, state.height, state.version);
            state.globalScale = AppState.getZoom();
            // The timestamp is the current time in UTC.
            state.timeStamp = Calendar.getInstance(TimeZone.getTimeZone
                    ("UTC")).getTime();
            state.sceneName = name;
            state.bgBrightness = itemScale;
            ArrayList<SceneData.SceneItem> parts = new ArrayList<SceneData
                    .SceneItem>();
            for (String key : getProducts().keySet()) {
                Model3D m3d = getSceneItem(key).getBitmapPrimary();
                // assembly members are saved with their assembly
                if (m3d.b() != null && m3d.b() instanceof
                        SceneController) {
                    continue;
                }
                SceneData.SceneItem item = buildItem(key, m3d);
                parts.add(item);
            }

            // Each assembly becomes one item with children, so the parts skipped in the loop above
            // are saved inside it.
            for (SceneController controller : assemblies) {
                SceneData.SceneItem item = buildAssemblyItem(controller);
                parts.add(item);
            }

            // output parts
            state.models = new SceneData.SceneItem[parts.size()];
            state.models = parts.toArray(state.models);

            // The snapshot is finished before clearing. The grid is hidden, scene.d() is called
            // and initScene runs, which with lightingReady already set only clears the selection
            // and calls scene.a(1, 10000). The grid is then shown again if activity.showGrid is
            // on.
            if (clear) {
                hideGrid();
                scene.d();
                initScene();
                if (activity.showGrid) {
                    showGrid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = null;
        }
        return state;
    }

    /**
     * The children are built with buildItem in the iteration order of the sprite map, and each
     * still keeps its own pose.
     */
    public SceneData.SceneItem buildAssemblyItem(SceneController controller) {
        SceneData.SceneItem result = new SceneData.SceneItem();
        result.mainNode = controller.getRootSprite();
        result.extraData = controller.getContext();
        result.productId = result.extraData.getModelId();
        result.variationId = result.extraData.getVariationId();
        result.zIndex = controller.getContext().getSortOrder();
        result.children = new SceneData.SceneItem[controller.getSprites()
                .size()];
        int i = 0;
        for (String key : controller.getSprites().keySet()) {
            SceneData.SceneItem item = buildItem(key, controller.getSprites().get(key));
            result.children[i] = item;
            i++;
        }
        // Saved scale is the root's q() times 0.01/0.15, the inverse of the 0.15/0.01 factor in
        // loadAssembly. For example, q() = 0.3 is saved as 0.02 and reloads as a manifest scale of
        // 0.3.
        result.scale = result.mainNode.q() * .01f / .15f;
        // The turn saved is the controller's offset, which setItemRotation and onDrawFrame's yaw
        // keep up to date; brightness is the controller's zoom.
        result.yRot = controller.offset;
        result.brightness = controller.getZoom();
        Point3D pos = result.mainNode.r();
        result.posX = pos.b;
        result.posY = pos.c;
        result.posZ = pos.d;
        return result;
    }

    /**
     * Gathers everything restoreItem needs to add the item again: the main, secondary and tertiary
     * nodes, every cached part by name, and the pose. zIndex is fixed at 200 here, while
     * buildAssemblyItem takes the context's sort order.
     */
    private SceneData.SceneItem buildItem(String key, Model3D m3d) {
        SceneData.SceneItem item = new SceneData.SceneItem();
        ViewState cacheEntry = getSceneItem(key);
        item.mainNode = m3d;
        item.altNode = cacheEntry.getBitmapSecondary();
        item.extraData = cacheEntry.getRenderer();

        for (String modNName : cacheEntry.getBitmapCache().keySet()) {
            item.nodesByName.put(modNName, cacheEntry.getBitmapCache().get(modNName));
        }

        item.hoverNode = cacheEntry.getBitmapTertiary();
        item.productId = cacheEntry.getRenderer().getModelId();
        item.variationId = item.extraData.getVariationId();
        Point3D pos = m3d.r();
        item.posX = pos.b;
        item.posY = pos.c;
        item.posZ = pos.d;
        item.zIndex = 200;
        item.scale = m3d.q();
        // The entry's getScale slot holds the item's turn in radians (setModelRotation,
        // onDrawFrame and restoreItem store it there), and getOffset holds its brightness.
        item.yRot = cacheEntry.getScale();
        item.brightness = cacheEntry.getOffset();
        return item;
    }

    /**
     * Parses a saved scene and starts loading its products. The SceneData is built from sceneName
     * and errCat, and dataString is read only for per-product JSON from its "items" array, matched
     * on "u". Items without a match get generic JSON from generateProductJson. An exception after
     * parsing is printed, and the remaining items are not queued.
     */
    @SuppressLint("NewApi")
    public void loadScene(String dataString, String sceneName, Dialog
            loadingDialog, int width, int height, String errCat,
                          String errAction) {
        try {
            this.loadingDialog = loadingDialog;
            // Cleared first so frames keep drawing while the loads queued below run.
            loadInProgress = false;
            SceneData sceneState;
            try {
                sceneState = new SceneData(sceneName, errCat);
            } catch (Exception e) {
                // A parse failure returns before the selection, the registry or the scene is
                // touched.
                Logger.logError("load scene", "error: " + e.getStackTrace());
                return;
            }
            selectedModel = null;
            selectedProduct = null;
            sceneTree.clearEntries();
            scene.d();
            scene.c();

            // The saved axes, field-of-view angles and zoom go into AppState before initScene,
            // because setupCamera reads them from there.
            AppState.setAnimB(sceneState.yAxis);
            AppState.setAnimA(sceneState.xAxis);
            AppState.sceneVersion = sceneState.version;
            AppState.verticalFov = sceneState.getVerticalFov(width, height);
            AppState.horizontalFov = sceneState.getHorizontalFov(width, height);
            AppState.setZoom(sceneState.globalScale);
            AppState.scale = AppState.getZoom();
            AppState.scaleLocked = sceneState.scaleLock;

            itemScale = sceneState.bgBrightness;
            // Scenes saved with version "1" use a different wall height
            if (sceneState.cubeCorners != null && sceneState.version == "1") {
                // floorShift keeps corner 3's saved y before corners 2 and 3 have their y doubled;
                // a saved y of 1.2 gives floorShift 1.2 and a new y of 2.4.
                floorShift = sceneState.cubeCorners[3].c;
                sceneState.cubeCorners[3].c *= 2.0F;
                sceneState.cubeCorners[2].c *= 2.0F;
            }

            if (sceneState.cubeCorners != null) {
                // Arrays.copyOf does not exist below API 9, so System.arraycopy makes the same
                // shallow copy there.
                if (Build.VERSION.SDK_INT >= 9) {
                    AppState.setCubeCorners(Arrays.copyOf(sceneState
                            .cubeCorners, sceneState.cubeCorners.length));
                } else {
                    Point3D[] a = new Point3D[sceneState.cubeCorners
                            .length];
                    System.arraycopy(sceneState.cubeCorners, 0, a, 0,
                            sceneState.cubeCorners.length);
                    AppState.setCubeCorners(a);
                }
            }
            // Cleared so that initScene derives the light again from the photo and calls
            // setupCamera with the axes just stored.
            lightingReady = false;
            initScene();
            // For this one source pendingLoads is left as it was; otherwise it starts at the item
            // count, and each finished or failed load takes one off.
            if (!errAction.equals("product catalog source home")) {
                pendingLoads = sceneState.models.length;
            }
            ax.b(true);

            // With no items, no load will ever finish to request dismissal, so the dialog is
            // flagged here for onDrawFrame to close.
            if (sceneState.models == null || sceneState.models.length == 0) {
                pendingDismiss = true;
            }

            HashMap<String, JSONObject> jsonTable = new HashMap<String,
                    JSONObject>();
            // Entries are keyed by their "u" value; when two entries share a key, the later one
            // wins.
            JSONObject j = new JSONObject(dataString);
            if (j.has("items")) {
                JSONArray children = j.getJSONArray("items");
                if (children != null) {
                    for (int i = 0; i < children.length(); i++) {
                        JSONObject child = children.getJSONObject(i);
                        jsonTable.put(child.optString("u"), child);
                    }
                }
            }

            for (SceneData.SceneItem item : sceneState.models) {
                // Matches on the saved item's productId, so items with the same product share one
                // JSON entry.
                JSONObject product = jsonTable.get(item.productId);
                if (product == null) {
                    product = generateProductJson(item);
                }
                ModelBase modBase = HomeStylerUtils.parseProduct(product, true);

                // There are three routes. Items with children are assemblies. A product already
                // loading in this batch, and not in duplicateFixModelIds, is queued for a copy.
                // Anything else starts a background load.
                if (item.children != null) { // Load assembly
                    ModelManifest manifest = new ModelManifest(modBase, item);
                    loadAssemblyDefault(manifest, item);
                } else if (loadedProductIds.contains(modBase.getModelId())
                        && !AppState2.getInstance().duplicateFixModelIds.contains(modBase
                        .getModelId())) {
                    // The product is already loading; this item gets a copy
                    // of it once it has loaded.
                    List<SceneData.SceneItem> lst = waitingItems
                            .get(modBase.getModelId());
                    if (lst == null) {
                        lst = new ArrayList<SceneData.SceneItem>();
                        waitingItems.put(modBase.getModelId(), lst);
                    }
                    lst.add(item);
                } else { // Load immediately
                    // ImageTaskRunnable runs on AppState2.networkExecutor with this renderer, the
                    // parsed product and the saved item as its pose.
                    loadedProductIds.add(modBase.getModelId());
                    AppState2.networkExecutor.execute(new ImageTaskRunnable(this, modBase, item));
                }
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Builds a SceneController for a manifest, hands its root to the scene and assemblies, then
     * queues one background load per manifest product, each posed from the manifest. The
     * controller is in assemblies before any part finishes, so placeModels and findAssemblyByModel
     * can reach it. isCached picks AppState's cached product JSON over generic JSON.
     */
    public void loadAssembly(ModelManifest manifest, SceneData.SceneItem
            assemblyItem, boolean isCached) throws JSONException {
        int size = manifest.getProducts().size();
        /** Create one item for each product in the manifest file **/
        SceneData.SceneItem[] items = new SceneData.SceneItem[size];

        /** Define each item based on the items in the manifest **/
        manifest.setScale(assemblyItem.scale * 0.15F / 0.01F);
        // The setScale call above multiplies the saved scale by 0.15/0.01, that is by 15, so a
        // saved 0.02 gives 0.3.
        for (int i = 0; i < size; i++) {
            ManifestProduct mProduct = manifest.getProducts().get(i);
            SceneData.SceneItem item = new SceneData.SceneItem();
            item.productId = mProduct.getProductId();
            item.variationId = mProduct.getProductId();

            // Layout 0 reads its position with y and z swapped and divided by 100. Position b 300,
            // c 150, d 0 gives (3, 0, 1.5) before posCopy.d(6.6666665); y is negated afterwards.
            if (manifest.getLayoutType() == 0) {
                // these are relative positions
                item.posX = mProduct.getPosition().b / 100.0F;
                item.posY = mProduct.getPosition().d / 100.0F;
                item.posZ = mProduct.getPosition().c / 100.0F;

                Point3D posCopy = new Point3D(item.posX, item.posY, item
                        .posZ);
                posCopy.d(6.6666665F);

                item.posX = posCopy.b;
                item.posY = -posCopy.c;
                item.posZ = posCopy.d;

                // Degrees to radians
                item.yRot = (float) Math.toRadians(mProduct.getRotation());
            } else if (manifest.getLayoutType() == 1) {
                // these are relative positions
                item.posX = mProduct.getPosition().b;
                item.posY = mProduct.getPosition().c;
                item.posZ = mProduct.getPosition().d;

                // Layout 1 takes position and rotation as stored, with no conversion from degrees.
                // Any other layout type leaves position and rotation at the new SceneItem's
                // defaults.
                item.yRot = mProduct.getRotation();
            }

            // Every part gets the fixed scale 0.06666666 and the assembly's brightness, while the
            // root carries the set's size.
            item.scale = 0.06666666F;
            item.brightness = assemblyItem.brightness;
            items[i] = item;
        }

        SceneController newController = new SceneController(manifest);
        newController.initRoot(assemblyItem);
        // Layout 0 roots are placed by computeCameraPosition, in front of the camera or against a
        // wall; layout 1 roots take the saved position.
        if (manifest.getLayoutType() == 0) {
            Point3D cPos = computeCameraPosition(newController.getRootSprite(),
                    manifest, newController);
            newController.setTranslation(cPos);
        } else if (manifest.getLayoutType() == 1) {
            newController.setTranslation(new Point3D(assemblyItem.posX,
                    assemblyItem.posY, assemblyItem.posZ));
        }
        newController.setZoom(assemblyItem.brightness);

        // Add the assembly root to the scene; its products are loaded in the
        // background.
        scene.b(newController.getRootSprite());
        assemblies.add(newController);

        for (SceneData.SceneItem item : items) {
            JSONObject productJson;
            // Cached JSON may wrap the product under "item"; an entry without that key is used
            // whole.
            if (isCached) {
                JSONObject json = new JSONObject(AppState.getCachedProduct
                        (item.productId));
                JSONObject json2 = json.optJSONObject("item");
                if (json2 == null) {
                    json2 = json; // not saved with spec data
                }
                productJson = json2;
            } else {
                productJson = generateProductJson(item);
            }

            ModelBase product = HomeStylerUtils.parseProduct(productJson,
                    !isCached);
            Logger.logDebug("_TESTING_", "Adding Load " + product + " to " +
                    "Assembly: " + newController + ". Product Id: " + product
                    .getModelId() + ", u:" + product.getGuid());

            newController.getItems().add(product);
            // The product's JSON is cached only the first time, so later cached loads of the same
            // id read it back.
            if (!AppState.isProductCached(product.getModelId())) {
                AppState.cacheProduct(product.getModelId(), productJson
                        .toString());
            }
            // Recording the id makes loadScene queue later saved items of the same product for
            // copies, unless the id is in duplicateFixModelIds.
            loadedProductIds.add(product.getModelId());
            // Kick off the load and pass along the item info
            AppState2.networkExecutor.execute(new
                    ImageTaskWithRegionRunnable(this, product, item,
                    newController));
        }
    }

    /**
     * Loads an assembly from generated product JSON instead of the cache.
     */
    public void loadAssemblyDefault(ModelManifest manifest,
                                    SceneData.SceneItem assemblyItem) throws
            JSONException {
        loadAssembly(manifest, assemblyItem, false);
    }

    /**
     * Fallback JSON built from the item's id, zIndex and variation with generic placeholder
     * fields. It is used when a saved scene has no JSON for the product and for uncached assembly
     * parts.
     */
    private JSONObject generateProductJson(SceneData.SceneItem item) {
        return JsonGenerator.generateProductJson(item.productId, 0.0f, item
                .zIndex, "", "Generic", "", "", "Generic", "", "",
                new ArrayList<>(), item.variationId);
    }

    /**
     * Adds again items whose nodes already exist in a SceneData, without loading anything. Unlike
     * loadScene it does not clear the registry or call scene.d(), and it leaves pendingLoads
     * alone. lightingReady = false makes initScene recompute the light and the camera.
     */
    public void restoreScene(SceneData state, Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
        loadInProgress = false;
        scene.c();
        lightingReady = false; // forces the light color to be recomputed
        initScene();

        Logger.logError("AUTODESK", "Scene Load " + state.models.length);
        for (SceneData.SceneItem item : state.models) {
            restoreItem(item);
        }

        if (!pendingReload) {
            loadInProgress = false;
        }
        Logger.logError("AUTODESK", "Scene Loaded actually " + sceneTree
                .getEntryCount());
    }

    /**
     * Deserialize an item into the scene.
     *
     * @param dto A model generated by deserialization.
     */
    private void restoreItem(SceneData.SceneItem dto) {

        // An item counts as an assembly only with at least one child; an empty children array is
        // restored as a single product.
        boolean isAssembly = dto.children != null && dto.children.length > 0;
        scene.b(dto.mainNode);

        // The registry key is the main node's l() value, the name placeModels gave it.
        String key = dto.mainNode.l();
        dto.mainNode.a(1);

        if (!isAssembly) {
            putSceneItem(key, new ViewState(dto.mainNode));
            getSceneItem(key).setRenderer(dto.extraData);
            getSceneItem(key).setScale(dto.yRot);
            getSceneItem(key).setOffset(dto.brightness);

            if (dto.altNode != null) { // the shadow
                getSceneItem(key).setBitmapSecondary(dto.altNode);
                scene.b(dto.altNode);
            }

            if (dto.nodesByName != null) {
                for (String k : dto.nodesByName.keySet()) {
                    getSceneItem(key).getBitmapCache().put(k, dto.nodesByName.get
                            (k));
                    scene.b(dto.nodesByName.get(k));
                }
            }
            if (dto.hoverNode != null) {
                getSceneItem(key).setBitmapTertiary(dto.hoverNode);
                scene.b(dto.hoverNode);
            }
        } else {
            // An assembly item restores its parts only if an assembly with this root is already in
            // assemblies; otherwise only the root is handed to the scene. Each child is restored
            // recursively, and labels maps its productId to its key.
            SceneController assembly = findAssemblyByModel(dto
                    .mainNode);
            if (assembly != null) {
                assembly.offset = dto.yRot;
                for (SceneData.SceneItem i : dto.children) {
                    restoreItem(i);
                    assembly.labels.put(i.productId, i.mainNode.l());
                }
            }
        }
    }

    /**
     * Only records the target; onDrawFrame applies it to the selection on the next drawn frame.
     */
    public void setScale(float scale) {
        this.scale = scale;
        Logger.logDebug("_TESTING_", "Setting scale to " + scale);

    }

    public float getScale() {
        return scale;
    }

    public void setYawDelta(float value) {
        this.pendingYaw = value;
    }

    public float getYawDelta() {
        return pendingYaw;
    }

    /**
     * Sets the rotation of the selected model and drops any pending yaw.
     *
     * @param value The new rotation, in radians.
     */
    public void setModelRotation(float value) {
        pendingYaw = 0f;
        // The transform gets scale, π and value through its a, b and c calls, and the same π is
        // passed to model.b in placeModels. The entry's getScale slot then holds value as the
        // turn. selectedModel must be non-null.
        Transform transform = new Transform();
        transform.a(scale);
        transform.b(3.1415927F);
        transform.c(value);
        selectedModel.a(transform);
        getSceneItem(selectedModel.l()).setScale(value);
    }

    public ViewState getSelectedEntry() {
        return selectedModel != null ? getSceneItem(selectedModel.l()) :
                null;
    }

    /**
     * For an assembly root: the transform gets the root's own q() rather than scale, and the turn
     * is stored in controller.offset, which buildAssemblyItem saves as yRot.
     */
    public void setItemRotation(float value, Model3D model, ModelManifest
            manifest, SceneController controller) {
        pendingYaw = 0f;

        Transform transform = new Transform();
        transform.a(model.q());
        transform.c(value);
        model.a(transform);
        controller.offset = value;
    }

    /**
     * @param mKey
     * @return radians.
     */
    public float getItemRotation(String mKey) {
        return getSceneItem(mKey).getScale();
    }

    /**
     * Choosing the model already selected does nothing. For a new model, scale is copied from its
     * q() and selectedProduct from its registry entry. selectedModel is nulled meanwhile, so a
     * failed lookup leaves nothing selected. Null clears both fields.
     */
    public synchronized void selectModel(Model3D model) {
        try {
            if (model != selectedModel) {
                if (model != null) {
                    selectedModel = null;
                    scale = model.q();
                    Logger.logDebug("_TESTING_", "m_scale Setting scale to " + scale);
                    selectedProduct = getSceneItem(model.l()).getRenderer();
                } else {
                    selectedProduct = null;
                }
                selectedModel = model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ModelBase getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(ModelBase product) {
        selectedProduct = product;
    }

    public Model3D getSelectedModel() {
        return selectedModel;
    }

    public com.b.a.n getRenderTarget() {
        return renderTarget;
    }

    /**
     * Always clears the selection and calls scene.a(1, 10000). The lighting steps run only while
     * lightingReady is false. If AppState has no photo, activity.designBitmap is used and cached
     * as the photo; with neither, the activity is finished and lightingReady stays false.
     */
    private void initScene() {
        selectedModel = null;
        selectedProduct = null;
        scene.a(1.0F, 10000.0F);
        // auto-set the light color from the average color of the photo
        if (!lightingReady) {
            Bitmap bm = AppState.getBitmap();
            if (bm == null) {
                if (activity.designBitmap == null) {
                    activity.finish();
                    return;
                }
                bm = activity.designBitmap;
                AppState.setBitmapHolder(new CacheEntry(activity
                        .designBitmap));
            }
            try {
                averageColor = ImageColors.Sampler.averageColor(bm);
                // A largest channel of 0 or less, as for a black photo, falls back to white with
                // max 1, so 1/max never divides by zero.
                float max = Math.max(averageColor.b, Math.max(averageColor
                        .c, averageColor.d));
                if (max <= 0.0f) {
                    averageColor = new Point3D(1.0F, 1.0F, 1.0F);
                    max = 1.0f;
                }
                averageColor.d(1.0f / max);

                // After the d(1/max) call, each channel v becomes 0.7 + 0.3·v, which for v between
                // 0 and 1 keeps the light between 70% and 100% of white; v = 0.5 gives 0.85. The
                // casts below truncate.
                averageColor = new Point3D(1.0f - 0.3f + averageColor.b *
                        0.3f, 1.0f - 0.3f + averageColor.c * 0.3f,
                        0.3f * averageColor.d + (1.0f - 0.3f));
                averageColor.d(255.0f);

                scene.a((int) averageColor.b, (int)
                        averageColor.c, (int) averageColor.d);
            } catch (Exception ex) {
                // Any failure while sampling leaves a white light.
                scene.a(255, 255, 255);
            }

            lightingReady = true;
            // Entries are loaded from the last index down, so remove(i) never shifts an entry not
            // yet visited.
            if (pendingPlacements.size() != 0) {
                for (int i = pendingPlacements.size() - 1; i >= 0; i--) {
                    ModelBase modelBase = pendingPlacements.get(i);
                    modelLoader.loadModel(activity, modelBase, null,
                            assemblyMode ? selectedAssembly : null);
                    pendingPlacements.remove(i);
                }
            }

            // The floor height must be current before setupCamera, which puts the camera at
            // floorHeight + 10.
            updateFloorHeight();
            setupCamera();
        }
    }

    public boolean canLift() {
        return true;
    }

    /**
     * True only for sort orders 400 and 410. The order is read from the selected assembly's
     * context when one is selected, otherwise from the selected product. Without a selected
     * product or room corners the result is false.
     */
    public boolean isOnWall() {
        if (selectedProduct == null || AppState.getCubeCorners() == null) {
            return false;
        }
        if (selectedAssembly != null) {
            return selectedAssembly.getContext() != null && (selectedAssembly.getContext()
                    .getSortOrder().intValue() == 400 || selectedAssembly.getContext()
                    .getSortOrder().intValue() == 410);
        } else {
            return selectedProduct.getSortOrder().intValue() == 400
                    || selectedProduct.getSortOrder().intValue() == 410;
        }
    }

    /**
     * The floor height is corner 3's c component; without corners it is 0.
     */
    public void updateFloorHeight() {
        if (AppState.getCubeCorners() != null) {
            floorHeight = AppState.getCubeCorners()[3].c;
            Logger.logError("newFloor", String.valueOf(floorHeight));
        } else {
            floorHeight = 0.0f;
        }
    }

    public void onIdle() {
    }

    /**
     * Places the camera based on the AppState, creating the scene if needed.
     */
    public void setupCamera() {
        // With no scene yet, a new one is created and shared with the scene manager and the
        // activity.
        if (scene == null) {
            scene = new Scene();
            sceneTree.setup(scene, activity);
            activity.sceneGraph = scene;
        }
        scene.c();
        com.b.a.e camera = scene.b();
        camera.a(camera.b(10.0F), camera.b(170.0F));
        camera.a(new Transform());
        // Version "1.3" scenes use floor height 0. This also overwrites floorHeight for the later
        // clamping in setItemPosition and the grid in showGrid.
        if (AppState.sceneVersion.equals("1.3")) {
            floorHeight = 0.0F;
        }
        camera.a(4, floorHeight + 10.0f); // set to distance

        // A new camera is set up only if an axis is absent and AppState is not ready.
        // AppState.getValues() entries 1 and 2, if present, feed two camera.a calls about the x
        // and z axes. The resulting axes and a look rotation are then stored in AppState, so later
        // calls take the else branch and reuse them with both field-of-view angles.
        if ((AppState.getAnimB() == null || AppState.getAnimA() == null) &&
                !AppState.ready) {
            // Create the camera
            sceneOffset = new Point3D();
            if (AppState.getValues() != null) {
                sceneOffset.b = AppState.getValues()[1];
                sceneOffset.d = AppState.getValues()[2];
                camera.a(new Point3D(1.0F, 0.0F, 0.0F), sceneOffset.b);
                camera.a(new Point3D(0.0F, 0.0F, 1.0F), -sceneOffset.d);
            }
            AppState.setAnimB(camera.b());
            AppState.setAnimA(camera.c());
            camera.d(-1.0F);
            camera.c(camera.a(AppState.verticalFov));

            AppState.setCameraTransform(SceneData.lookRotation(AppState.getAnimB(),
                    AppState.getAnimA()));
        } else // load from previous
        {
            camera.a(AppState.getAnimB(), AppState.getAnimA());
            camera.d(camera.a(AppState.horizontalFov));
            camera.c(camera.a(AppState.verticalFov));
        }
        // cameraPitch = π/2 − AnimB.j(z axis) − π/4, floored at 0, and cameraDistance =
        // 40·tan(pitch). Example: j() = 0.5 gives pitch ≈ 1.571 − 0.5 − 0.785 = 0.285 and a
        // distance of about 11.7.
        cameraPitch = (float) Math.max(0.0, (Math.PI / 2) - AppState
                .getAnimB().j(new Point3D(0.0F, 0.0F, 1.0F)) - Math.PI / 4);
        cameraDistance = (float) (2.0 * Math.tan(cameraPitch)) * 20.0F;
    }

    /**
     * Requests a reload of the pending product on the next render cycle.
     */
    public void loadPendingProduct() {
        // A replacement loads with the overlay of the product it replaces.
        activeAssembly = pendingVariationLoad != null ? pendingVariationLoad : pendingAssemblyLoad;
        // Both overlays are cleared so that only activeAssembly carries the chosen one into
        // placeModels. pendingReload makes the next onDrawFrame start the load.
        pendingVariationLoad = null;
        pendingAssemblyLoad = null;
        addedItemCount++;
        pendingReload = true;
    }

    /**
     * Does no GL work itself: it wraps the result in a BitmapTaskRunnable and hands it to
     * activity.queueRenderEvent, so placement happens later, in queue order.
     */
    @Override
    public void onImageLoad(Object product, Bitmap imagePackage, Model3D[]
            loaded, SceneData.SceneItem data, SceneController refresh) {
        activity.queueRenderEvent(new BitmapTaskRunnable(this, product,
                imagePackage, loaded, data, refresh));
    }

    /**
     * Places one finished load and keeps the batch count. A null product, null parts or glFailed
     * count as a failure: one load comes off pendingLoads, plus, with map set, every item waiting
     * on the product. Otherwise the texture is cached once per id, waiting items get copies, the
     * parts are placed, and with map set the originals are released. Each outcome notifies
     * loadingListener, and a count of 0 ends the batch.
     */
    public void loadModelIntoScene(Object product, Bitmap imagePackage,
                                   Model3D[] loaded, SceneData.SceneItem data,
                                   boolean map, SceneController refresh,
                                   Model3D shadowNode) {
        if (product == null || loaded == null || glFailed) {
            Logger.logError("AUTODESK", "Error loading object!!");
            Logger.logDebug("_TESTING_", "Error loading object!!");
            // The product is cast before it is checked, so a null product logs "null" as its id.
            ModelBase modelBase = (ModelBase) product;
            AnalyticsLogger.logDeviceEvent(new String[]{"failed to load " +
                    "model", "Model", modelBase == null ? "null" :
                    modelBase.getModelId()});

            synchronized (loadLock) {
                pendingLoads -= 1;
                if (map && waitingItems != null && modelBase != null) {
                    List<SceneData.SceneItem> items = waitingItems
                            .get(modelBase.getModelId());
                    if (items != null) {
                        // the waiting copies will not load either
                        pendingLoads -= items.size();
                        items.clear();
                    }
                }
                // loadingListener must be set before any load finishes; it receives the count
                // after the decrement.
                loadingListener.onSelected(getPendingLoads());
                // Example: 3 outstanding, and one product fails with 2 items waiting on it: 3 − 1
                // − 2 = 0, so loading ends and the dialog is flagged for dismissal.
                if (pendingLoads == 0) {
                    loadInProgress = false;
                } else if (pendingLoads < 0) {
                    // A count below 0, as after onDrawFrame's −1, is reset to 0 and drawing is
                    // turned back on.
                    pendingLoads = 0;
                    loadInProgress = false;
                    renderEnabled = true;
                }
                if (pendingLoads <= 0) {
                    pendingDismiss = true;
                }
            }
        } else {
            try {
                ModelBase modelBase = (ModelBase) product;
                if (imagePackage != null) {
                    az cache = az.a();
                    // The shared texture cache is locked, so two loads of one id create only one
                    // texture. Once the texture exists, the source bitmap is recycled and must not
                    // be used again.
                    synchronized (cache) {
                        if (!cache.a(modelBase.getModelId())) {
                            ax texture = new ax(imagePackage, true);
                            texture.c(true);
                            cache.a(modelBase.getModelId(), texture);
                            if (imagePackage != null) {
                                imagePackage.recycle();
                            }
                            // Below 16384000 bytes of free heap, com.b.a.a.b_2.a() is called, as
                            // resetRenderState and onSurfaceChanged also do.
                            if (Runtime.getRuntime().freeMemory() < 16384000L) {
                                com.b.a.a.b_2.a();
                            }
                        }
                    }
                }

                // When the caller passes no shadow and there are at least two parts, the last part
                // whose name starts with "shadow" becomes the shadow.
                if (shadowNode == null && loaded.length >= 2) {
                    shadowNode = findShadowModel(loaded, modelBase);
                }

                Model3D clonedShadow = null;
                // Each item waiting on this product gets its own parts. The shadow part is
                // duplicated with new Model3D(shadowNode), the others with w(), and every copy gets a
                // name with a random suffix. The copies must be made here, before the map branch
                // below releases the originals with f().
                if (map && waitingItems != null) {
                    List<SceneData.SceneItem> items = waitingItems
                            .get(modelBase.getModelId());
                    if (items != null) {
                        // Load a copy of the models for every item waiting
                        // on the same product
                        for (SceneData.SceneItem item : items) {
                            Model3D[] shadows = new Model3D[loaded.length];
                            for (int i = 0; i < shadows.length; i++) {
                                if (loaded[i] == shadowNode) {
                                    shadows[i] = new Model3D(shadowNode);
                                    clonedShadow = shadows[i];
                                } else {
                                    shadows[i] = loaded[i].w();
                                    loaded[i].a(shadows[i]);
                                }
                                shadows[i].a(String.valueOf(loaded[i].l()) + Math.random());
                            }
                            // Each copy recurses with map false, so it neither reads waitingItems
                            // nor releases parts, and item.info serves as its controller. Each
                            // recursive call takes one off pendingLoads, matching the count
                            // loadScene gave that waiting item.
                            loadModelIntoScene(modelBase.copy(), null, shadows, item,
                                    false, item.info, clonedShadow);
                            if (clonedShadow != null) {
                                clonedShadow.f();
                            }
                        }
                        items.clear();
                    }
                }

                placeModels(modelBase, loaded, data, shadowNode, refresh);

                // Only the top-level call releases its parts with f() and nulls the array slots;
                // the copies made above keep their own parts.
                if (map) {
                    synchronized (az.a()) {
                        if (loaded != null) {
                            for (int i = 0; i < loaded.length; i++) {
                                loaded[i].f();
                                loaded[i] = null;
                            }
                            if (shadowNode != null) {
                                shadowNode.f();
                            }
                        }
                    }
                }
            } catch (OutOfMemoryError oome) {
                handleGlError();
            } catch (Exception ex) {
                AppUtils.printException(activity, ex);
            } finally {
                // Runs after success and after caught errors alike, so every placement attempt
                // takes exactly one off the count.
                synchronized (loadLock) {
                    pendingLoads -= 1;
                    loadingListener.onSelected(getPendingLoads());
                    if (pendingLoads == 0) {
                        // At 0 the batch ends: ids and waiting lists are cleared so later loads of
                        // the same product start afresh, cache.c() is called under the cache lock,
                        // and sceneTree.updateAll() runs.
                        loadedProductIds.clear();
                        waitingItems.clear();

                        az cache = az.a();
                        synchronized (cache) {
                            try {
                                cache.c();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        sceneTree.updateAll();
                        loadInProgress = false;
                    } else if (pendingLoads < 0) {
                        // This is reached, for example, after onDrawFrame sets -1 for a
                        // pending-product reload: the decrement gives -2, which is reset to 0.
                        pendingLoads = 0;
                        loadInProgress = false;
                        renderEnabled = true;
                    }
                    if (pendingLoads <= 0) {
                        pendingDismiss = true;
                    }
                }
                // The pending product is cleared after every load attempt, whether it succeeded or
                // failed.
                if (AppState.getPendingProduct() != null) {
                    AppState.setPendingProduct((ModelBase) null);
                }
            }
        }
    }

    /**
     * Finds the first plant part and registers it with the scene manager.
     *
     * @param models The list.
     * @return -1 on fail or an index in the parcel of models.
     */
    private int findPlantIndex(Model3D[] models) {
        // Only the first part whose name starts with "plant", in any case, goes to prepareObject;
        // placeModels makes that part the entry's tertiary node.
        int result = -1;
        int modelLength = models.length;
        if (models != null && modelLength != 0) {
            for (int i = 0; i < modelLength; i++) {
                Model3D m = models[i];
                if (m.l().toLowerCase().startsWith("plant")) {
                    sceneTree.prepareObject(m);
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Adds the loaded parts of a product to the scene, picks the main part
     * and applies the item's pose.
     */
    private void placeModels(ModelBase product, Model3D[] models,
                             SceneData.SceneItem pose, Model3D
                                     shadowModel, SceneController controller) {
        // Picks the main part, hands the others to it, registers an entry under the main part's
        // key and poses it. With a controller the part joins that assembly, or replaces the
        // overlay's part when activeAssembly is set. The main part then becomes the selection, and
        // its assembly (or none) the selected assembly. Any exception is printed and pendingSetZ
        // is reset.
        try {
            String type;
            int modelLength = models.length;
            if (models != null && modelLength != 0 && !glFailed) {
                Logger.logError("modelLength", "" + modelLength);
                int secondaryIndex = findPlantIndex(models);
                // Masks, flares and cutouts are found by a substring of the name here, while the
                // passes below classify by prefix.
                raiseMaskModels(models);
                raiseFlareModels(models);
                raiseCutoutModels(models);
                Model3D model = null;
                // First pass, by prefix from classifyModel. Shadows get c(255), glass gets the
                // shared 8×8 "glass_texture", created once, env parts are left alone, and masks
                // get a(0). The first regular part becomes the main part. Every regular part is
                // renamed object3d_<k()>_<random>, so copies of one product get distinct keys.
                for (int k = 0; k < modelLength; k++) {
                    Model3D tModel = models[k];
                    type = classifyModel(tModel);
                    tModel.a(1);
                    if (type.equals("shadow")) {
                        tModel.c(255);
                    } else if (type.equals("glass")) {
                        az glit = az.a();
                        if (!glit.a("glass_texture")) {
                            ax fancyGlass = new ax(8, 8,
                                    au.a);
                            glit.a("glass_texture", fancyGlass);
                        }
                        tModel.b("glass_texture");
                        tModel.c(255);
                    } else if (!type.equals("env")) {
                        if (type.equals("mask")) {
                            tModel.a(0);
                        } else if (!type.equals("plant") && type.equals("[REGULAR]")) {
                            String prefix = "object3d_";
                            if (model == null) {
                                tModel.a(prefix + tModel
                                        .k() + "_" + Math.random());
                                if (modelLength == 1) {
                                    tModel.b(String.valueOf(product.getModelId()));
                                }
                                model = tModel;
                            } else {
                                tModel.a(prefix + tModel.k() +
                                        "_" + Math.random());
                            }
                        }
                    }
                }
                // With no regular part, masks get a(1) back, and the first plant, mask, flare or
                // cutout part becomes the main part; failing that, part 0 is used.
                if (model == null) {
                    for (int k = 0; k < modelLength; k++) {
                        Model3D tModel = models[k];
                        type = classifyModel(tModel);
                        if (type.equals("mask")) {
                            tModel.a(1);
                        }
                    }
                    for (int k = 0; k < modelLength; k++) {
                        Model3D tModel = models[k];
                        boolean c = false;
                        type = classifyModel(tModel);
                        if (type.equals("plant") || type.equals("mask")
                                || type.equals("flare") || type.equals
                                ("cutout")) {
                            c = true;
                        }
                        if (c) {
                            model = tModel;
                            break;
                        }
                    }
                }
                // fallback if the above methods all fail
                if (model == null && modelLength > 0) {
                    model = models[0];
                }

                // Every part gets the product id through b(String), and every part other than the
                // main one is passed to model.b(m).
                int total_edges = 0;
                for (Model3D m : models) {
                    m.b(false);
                    m.b(String.valueOf(product.getModelId()));
                    m.i();
                    m.c();
                    total_edges += m.u().e();
                    if (m != model) {
                        model.b(m);
                    }
                }

                Logger.logDebug("_TESTING_", "Adding to world, id: " + product.getModelId() + ", " +
                        "variation? " + product.isVariant() + ", parent: " + product.getVariationId());
                model.b(3.1415927F);
                model.i();

                // The registry key is the main part's l(), which is the object3d_ name given above
                // whenever a regular part exists.
                putSceneItem(model.l(), new ViewState(model));
                getSceneItem(model.l()).setOverlay(
                        sceneTree
                                .createGammaEffect(model));
                // A replacement (activeAssembly set) swaps the overlay's part through
                // attachToAssembly at the fixed deflate 0.06666666. Otherwise the part joins the
                // controller's sprites, is centred by pose.scale for layout 0, and is passed to
                // the root's b(). findAssemblyOf and buildSnapshot then look for the controller
                // through model.b().
                if (controller != null) {
                    if (activeAssembly != null) {
                        attachToAssembly(activeAssembly.getImage(), product, model);
                        centerModel(model, 0.06666666F);
                    } else {
                        controller.getSprites().put(model.l(), model);
                        if (controller.getContext().getLayoutType() == 0) {
                            centerModel(model, pose.scale);
                        }
                        controller.getRootSprite().b(model);
                    }
                    model.a(controller);
                }
                // Every non-main part that is neither a shadow nor a plant goes into the entry's
                // cache by name; buildItem saves that cache as nodesByName and removeModel clears
                // it.
                for (int k = 0; k < modelLength; k++) {
                    Model3D tModel = models[k];
                    if (tModel == model) {
                        continue;
                    }
                    type = classifyModel(tModel);
                    boolean shadow = false;
                    if (!type.equals("shadow") && !type.equals("plant")) {
                        shadow = true;
                    }
                    if (shadow) {
                        getSceneItem(model.l()).getBitmapCache().put(tModel.l(), tModel);
                    }
                }
                if (secondaryIndex != -1) {
                    getSceneItem(model.l()).setBitmapTertiary(
                            models[secondaryIndex]);
                }
                getSceneItem(model.l()).setRenderer(product);
                // With a saved pose, scale, position, turn (also kept as the entry's turn) and
                // brightness come from it. In version "1" scenes with corners, items of sort order
                // above 200 move down by floorShift. Without a pose, scale is 0.01/(0.15·zoom), so
                // zoom 2 gives 0.0333, and brightness is 1.
                if (pose != null) {
                    Logger.logDebug("_TESTING_", "Setting scale of model to " + pose.scale);
                    model.e(pose.scale);
                    if (product.getSortOrder().intValue() > 200 &&
                            AppState.sceneVersion.equals("1") &&
                            AppState.getCubeCorners() != null) {
                        model.a(pose.posX, pose.posY -
                                floorShift, pose.posZ);

                    } else {
                        model.a(pose.posX, pose.posY, pose.posZ);
                    }
                    model.c(pose.yRot);
                    getSceneItem(model.l()).setScale(pose.yRot);
                    getSceneItem(model.l()).setOffset(pose.brightness);
                } else {
                    Logger.logDebug("_TESTING_", "Setting scale (2) of model to " + 0.01f / (0.15f * AppState.getZoom()));
                    model.e(.01f
                            / (0.15f * AppState.getZoom()));
                    getSceneItem(model.l()).setOffset(1.0f);
                }
                // The product records the final q(), after the pose was applied.
                product.setScale(model.q());

                // A queued brightness overrides the pose's value for this one item.
                if (pendingSetZ != Float.MIN_VALUE) {
                    getSceneItem(model.l()).setOffset(pendingSetZ);
                    pendingSetZ = Float.MIN_VALUE;
                }

                // The label key is the overlay's image id for a replacement, and the product's
                // guid otherwise. getAssemblyKey, getCollectionId and attachToAssembly look the
                // scene key up through it.
                if (controller != null) {
                    if (activeAssembly != null) {
                        String key = activeAssembly.getImage();
                        controller.labels.put(key, model.l());
                    } else {
                        controller.labels.put(product.getGuid(), model.l());
                    }
                }

                if (shadowModel != null) {
                    getSceneItem(model.l()).setBitmapSecondary(
                            shadowModel);
                }

                scene.a(models);
                // Outside assembly mode, a product added from the catalog takes the current
                // selection's scale. It then becomes the selection, so scale matches its q(). A
                // set's part keeps its size within the set: its root gives the set its size.
                if (activity.addingFromCatalog && selectedModel != null &&
                        !assemblyMode && controller == null) {
                    // apply the existing scale to the new object
                    Logger.logDebug("_TESTING_", "Setting scale (3) of model to " + scale);
                    model.e(scale);
                }
                selectModel(model);
                // A part selects its assembly (scale then follows the root's q()); any other
                // product none.
                setSelectedAssembly(controller);
                // Items without a saved pose are placed by updateCamera, which needs the
                // selectedModel and selectedProduct just set.
                if (pose == null) {
                    updateCamera();
                }
                // A replacement takes the overlay's position, clamped. A visible overlay resets
                // the turn to 0, gives the model getX() as scale, sets getWidth() as the target
                // scale, and sets sort order 200. Otherwise getHeight() becomes brightness, getY()
                // the turn, and getX() the target scale.
                if (activeAssembly != null) {
                    Logger.logDebug("_TESTING_", "Setting scale (4) of model to " + activeAssembly.getX());
                    setItemPosition(activeAssembly.getPosition(), model, true);
                    if (activeAssembly.isVisible()) {
                        setModelRotation(0.0F);
                        selectedModel.e(activeAssembly.getX());
                        selectedProduct.setSortOrder(Integer.valueOf(200));
                        setScale(activeAssembly.getWidth());
                    } else {
                        getSceneItem(model.l()).setOffset(activeAssembly.getHeight());
                        setModelRotation(activeAssembly.getY());
                        setScale(activeAssembly.getX());
                    }
                }
                Logger.logDebug("_TESTING_", "Added Model: " + model.l());
            }
        } catch (Exception e) {
            e.printStackTrace();
            pendingSetZ = Float.MIN_VALUE;
        }

    }

    /**
     * Centers a model on its scaled bounding box.
     *
     * @param model
     * @param deflate the scale applied to the bounds
     */
    private void centerModel(Model3D model, float deflate) {
        // The six values from u().f() are read as three pairs. After d(deflate), x is minus the
        // first pair's average, y is minus the third value, and z is the third pair's average.
        float[] dim = model.u().f();
        float f1 = dim[0], f2 = dim[1], f3 = dim[2], f4 = dim[3];
        float f5 = dim[4], f6 = dim[5];
        Point3D p00 = new Point3D(f1, f2, 0.0F);
        Point3D p01 = new Point3D(f3, f4, 0.0F);
        Point3D p10 = new Point3D(f5, f6, 0.0F);
        p00.d(deflate);
        p01.d(deflate);
        p10.d(deflate);
        float x1x2AVG = -((p00.b + p00.c) / 2.0F);
        float diff2 = -p01.b;
        float y1y2Total = (p10.c + p10.b) / 2.0F;
        model.a(x1x2AVG, diff2, y1y2Total);
    }

    /**
     * Only in assembly mode, and a selected assembly is required. Each sprite gets a(0, 0,
     * −0.06666666·|f5 − f6|/2) from the assembly bounds; bounds values 3 and −3 give −0.2.
     */
    public void updateAssemblyPositions() {
        if (!assemblyMode) {
            return;
        }
        SceneController controller = getSelectedAssembly();
        float[] dim = controller.getBounds();
        float f1 = dim[0], f2 = dim[1], f3 = dim[2], f4 = dim[3];
        float f5 = dim[4], f6 = dim[5];

        for (String key : controller.getSprites().keySet()) {
            Model3D model = controller.getSprites().get(key);
            model.a(0.0F, 0.0F, -0.06666666F * Math.abs(f5 - f6) / 2.0F);
        }
    }

    /**
     * Replaces the product with the given uuid in the selected assembly by a
     * newly loaded model.
     */
    private void attachToAssembly(String uuidIn, ModelBase product, Model3D model) {
        // The assembly swaps its product first, then finds the old part's key through the label of
        // findItem(uuidIn)'s guid. The local selectedModel, the old part, is read before
        // removeModel drops its entry and is then replaced by the new model in the sprites.
        selectedAssembly.replaceItem(uuidIn, product);

        String k2 = getAssemblyKey(selectedAssembly.findItem(uuidIn).getGuid());
        Model3D selectedModel = getSceneItem(k2).getBitmapPrimary();

        removeModel(k2);
        selectedAssembly.replaceSprite(selectedModel, model);

    }

    /**
     * Pushes every mask far enough back to always appear behind the other
     * parts.
     *
     * @param modelList An array of possible models. Not every member will be a
     *                  mask.
     */
    private void raiseMaskModels(Model3D[] modelList) {
        // Matches "mask" anywhere in the name in any case, and the random 0–49 added gives each
        // mask its own value.
        for (int j = 0; j < modelList.length; j++) {
            Model3D w = modelList[j];
            if (w.l().toLowerCase().contains("mask")) {
                w.a(-100000.0F + (int) (Math
                        .random() * 50.0));
            }
        }
    }

    /**
     * Flares and cutouts get +100000 plus 0–49, the opposite sign from masks, and flares also get
     * c(255), as shadows and glass do in placeModels.
     */
    private void raiseFlareModels(Model3D[] modelList) {
        for (int j = 0; j < modelList.length; j++) {
            Model3D w = modelList[j];
            if (w.l().toLowerCase().contains("flare")) {
                w.a(100000.0F + (int) (Math
                        .random() * 50.0));
                w.c(255);
            }
        }
    }

    /**
     * Same +100000 range as flares, but cutouts get no c(255).
     */
    private void raiseCutoutModels(Model3D[] modelList) {
        for (int j = 0; j < modelList.length; j++) {
            Model3D w = modelList[j];
            if (w.l().toLowerCase().contains("cutout")) {
                w.a(100000.0F + (int) (Math
                        .random() * 50.0));
            }
        }
    }

    /**
     * Returns the effect prefix that the model's name starts with, or
     * "[REGULAR]" if none.
     *
     * @param tModel The model to classify.
     */
    private String classifyModel(Model3D tModel) {
        // Returns the first entry of StyleConstants.effectNames that the lowercased name starts
        // with, so the order of that list decides overlapping prefixes. The result is null only
        // for a null model.
        String result = null;
        if (tModel != null) {
            result = "[REGULAR]";
            int i1 = 0;
            int effectCount = StyleConstants.effectNames.length;

            while (i1 < effectCount) {
                if ((tModel.l().toLowerCase().startsWith(StyleConstants.effectNames[i1]))) {
                    result = StyleConstants.effectNames[i1];
                    break;
                }
                i1++;
            }
        }
        return result;
    }

    /**
     * @param models
     * @param pom    needed to sanity-check conditions
     * @return the last shadow model or null
     */
    private Model3D findShadowModel(Model3D[] models, ModelBase pom) {
        // The loop never breaks, so the last part starting with "shadow" wins; each part's name is
        // logged on the way.
        Model3D shadowModel = null;
        if (models == null || pom == null) {
            return shadowModel;
        }
        int i = 0;
        for (Model3D m : models) {
            Logger.logDebug("_TESTING_", pom.getModelId() + " i: " + i + ", m.getName" +
                    "(): " + m.l());
            if (m.l().toLowerCase().startsWith("shadow")) {
                shadowModel = m;
            }
            i++;
        }
        return shadowModel;
    }

    public HashMap<Integer, String> getIdNameMap() {
        return sceneTree.getTypeIds();
    }

    public void setIdNameMap(HashMap<Integer, String> map) {
        sceneTree.setTypeIds(map);
    }

    public void enterAssemblyMode() {
        assemblyMode = true;
    }

    public void exitAssemblyMode() {
        assemblyMode = false;
    }

    /**
     * Places an assembly root in front of the camera, or against a wall for
     * wall products.
     *
     * @param model The assembly root model.
     * @param h     The assembly manifest.
     * @return the chosen position.
     */
    public Point3D computeCameraPosition(Model3D model, ModelManifest h,
                                    SceneController controller) {
        // The default point is (0, 0, cameraDistance). The root first gets rotation 0.0001 through
        // setItemRotation, and the point returned is the one the root is moved to at the end.
        Point3D camera = new Point3D(0.0F, 0.0F, cameraDistance);
        try {
            setItemRotation(0.0001F, model, h, controller);
            model.t();
            com.b.a.e cam = scene.b();
            // The ray goes through the screen point at d()/2 across and 0.75·e() down the render
            // target.
            Point3D ray = com.b.a.ad.a(cam, getRenderTarget(), getRenderTarget().d() / 2, (int) (getRenderTarget().e() * 0.75)).b();
            Point3D v2 = new Point3D(0.0F, 1.0F, 0.0F);
            // The guard keeps the division below away from zero. For example, cam.a().e(up) = 10
            // and ray.e(up) = −0.5 give distance 20, and the result replaces the default through
            // camera.a(resScale).
            if (Math.abs(ray.e(v2)) > 0.0001) {
                float distance = -cam.a().e(v2)
                        / (ray
                        .e(v2));

                Point3D resScale = new Point3D(cam.a());
                ray.d(distance);
                resScale.k(ray);
                camera.a(resScale);
            }

            // Sort order 100 replaces the point with (0, 1, cameraDistance), and 500 with (0,
            // 1.5·cam.a().c, 30). Other orders keep the ray result, and 400 and 410 then try the
            // wall.
            int grouping = h.getSortOrder();
            /* Determine the camera position */
            if (grouping == 100) {
                camera = new Point3D(0.0F, 1.0F, cameraDistance);
            }
            if (grouping == 500) {
                camera = new Point3D(0.0, cam.a().c * 1.5, 30.0);
            }

            if (grouping == 400
                    || grouping == 410) {
                // Corner 3 is tried first, then corner 2, each only when its com.b.a.ad.a screen
                // position lies inside the display's width and height. With neither, corners 3 and
                // 2 (and for 400 also 0 and 1) are combined with factor 0.5 or 0.25. wallNorm
                // comes from corner 2 relative to corner 3 and is flipped for order 400 on the
                // corner 2 branch.
                if (AppState.getCubeCorners() != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay()
                            .getMetrics(dm);
                    final int realHeight = dm.heightPixels;
                    final int width = dm.widthPixels;
                    Point3D sky = new Point3D(AppState.getCubeCorners()[2]);
                    sky.l(AppState.getCubeCorners()[3]);
                    Point3D wallNorm = sky.b();
                    wallNorm.d(1.0F);
                    Point3D screenPos = com.b.a.ad.a(cam, renderTarget, AppState.getCubeCorners()[3]);
                    if (screenPos != null
                            && screenPos.b >= 0.0F
                            && screenPos.c >= 0.0F
                            && screenPos.b < width
                            && screenPos.c < realHeight) {
                        camera = new Point3D(AppState.getCubeCorners()[3]);
                        if (grouping == 400) {
                            camera.k(AppState.getCubeCorners()[0]);
                            camera.d(0.5F);
                        }
                        camera.k(wallNorm);
                    } else {
                        screenPos = com.b.a.ad.a(cam, renderTarget,
                                AppState.getCubeCorners()[2]);
                        if (screenPos != null
                                && screenPos.b >= 0.0F
                                && screenPos.c >= 0.0F
                                && screenPos.b < width
                                && screenPos.c < realHeight) {
                            camera = new Point3D(AppState.getCubeCorners()[2]);
                            if (grouping == 400) {
                                camera.k(AppState.getCubeCorners()[1]);
                                camera.d(0.5F);
                                wallNorm.d(-1.0F);
                            }
                            camera.k(wallNorm);
                        } else {
                            camera = new Point3D(AppState.getCubeCorners()[3]);
                            camera.k(AppState.getCubeCorners()[2]);
                            if (grouping == 400) {
                                camera.k(AppState.getCubeCorners()[0]);
                                camera.k(AppState.getCubeCorners()[1]);
                                camera.d(0.25F);
                            } else {
                                // midpoint between the two corners
                                camera.d(0.5F);
                            }
                        }
                    }
                    // Assemblies measure the turn against the x axis, signed by the up component,
                    // whereas updateCamera measures against z and adds 3π/2, so the two formulas
                    // are not interchangeable.
                    Point3D camNorm = new Point3D(1.0F, 0.0F, 0.0F);
                    float targetYaw = Math.signum(wallNorm.d(camNorm).e(new Point3D(0.0F, 1.0F, 0.0F))) *
                            -wallNorm.j(camNorm);
                    setItemRotation(targetYaw, model, h, controller);

                    // Snapping without a visible grid turns the frame on; showGrid then adds only
                    // the frame edges, because guides need activity.showGrid.
                    if (!activity.showGrid && activity.snapToGrid) {
                        showGrid();
                    }
                }
            }

            model.a(camera.b, camera.c, camera.d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * The same placement as computeCameraPosition, applied to the selected single model through
     * setModelRotation. It needs selectedModel and selectedProduct, and any failure is only
     * printed.
     */
    public synchronized void updateCamera() {
        try {
            setModelRotation(0.0001F);
            selectedModel.t();
            Point3D camera = new Point3D(0.0F, 0.0F, cameraDistance);
            com.b.a.e cam = scene.b();

            Point3D ray = com.b.a.ad.a(cam, getRenderTarget(),
                    getRenderTarget().d() / 2, (int) (getRenderTarget()
                            .e() * 0.75)).b();
            Point3D v2 = new Point3D(0.0F, 1.0F, 0.0F);
            if (Math.abs(ray.e(v2)) > 0.0001) {
                float distance = -cam.a().e(v2)
                        / (ray
                        .e(v2));
                Point3D resScale = new Point3D(cam.a());
                ray.d(distance);
                resScale.k(ray);
                camera.a(resScale);
            }

            /* Determine the camera position */
            if (selectedProduct.getSortOrder().intValue() == 100) {
                camera = new Point3D(0.0F, 1.0F, cameraDistance);
            }

            if (selectedProduct.getSortOrder().intValue() == 500) {
                camera = new Point3D(0.0, cam.a().c * 1.5,
                        30.0);

            }

            if (selectedProduct.getSortOrder().intValue() == 400 || selectedProduct
                    .getSortOrder().intValue() == 410) {
                if (AppState.getCubeCorners() != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay()
                            .getMetrics(dm);
                    final int realHeight = dm.heightPixels;
                    final int width = dm.widthPixels;
                    Point3D sky = new Point3D(AppState.getCubeCorners()[2]);
                    sky.l(AppState.getCubeCorners()[3]);
                    Point3D wallNorm = sky.b();
                    wallNorm.d(1.0F);
                    Point3D screenPos = com.b.a.ad.a(cam, renderTarget, AppState.getCubeCorners()[3]);
                    if (screenPos != null
                            && screenPos.b >= 0.0F
                            && screenPos.c >= 0.0F
                            && screenPos.b < width
                            && screenPos.c < realHeight) {
                        camera = new Point3D(AppState.getCubeCorners()[3]);
                        if (selectedProduct.getSortOrder().intValue() == 400) {
                            camera.k(AppState.getCubeCorners()[0]);
                            camera.d(0.5F);
                        }
                        camera.k(wallNorm);
                    } else {
                        screenPos = com.b.a.ad.a(cam, renderTarget,
                                AppState.getCubeCorners()[2]);
                        if (screenPos != null
                                && screenPos.b >= 0.0F
                                && screenPos.c >= 0.0F
                                && screenPos.b < width
                                && screenPos.c < realHeight) {
                            camera = new Point3D(AppState.getCubeCorners()[2]);
                            if (selectedProduct.getSortOrder().intValue() == 400) {
                                camera.k(AppState.getCubeCorners()[1]);
                                camera.d(0.5F);
                                wallNorm.d(-1.0F);
                            }
                            camera.k(wallNorm);
                        } else {
                            camera = new Point3D(AppState.getCubeCorners()[3]);
                            camera.k(AppState.getCubeCorners()[2]);
                            if (selectedProduct.getSortOrder().intValue() == 400) {
                                camera.k(AppState.getCubeCorners()[0]);
                                camera.k(AppState.getCubeCorners()[1]);
                                camera.d(0.25F);
                            } else {
                                // midpoint between the two corners
                                camera.d(0.5F);
                            }
                        }
                    }

                    Point3D camNorm = new Point3D(0.0F, 0.0F, 1.0F);
                    // The turn is wallNorm.j(z axis) + π/2 + π; setModelRotation also stores it as
                    // the entry's turn and drops pendingYaw.
                    float angle = wallNorm.j(camNorm) +
                            1.5707964F + 3.1415927F; // radians
                    setModelRotation(angle);

                    if (!activity.showGrid && activity.snapToGrid) {
                        showGrid();
                    }
                }
            }

            selectedModel.a(camera.b, camera.c, camera.d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a product's models from the local cache if present, otherwise
     * through the model loader.
     */
    void loadModelOrCached(ModelBase productData, SceneData.SceneItem
            meta, SceneController parent) {
        // A local hit goes straight to onImageLoad with the cached bitmap and parts, so both paths
        // end in the same queued placement. A miss loads through modelLoader, whose listener is
        // this renderer.
        try {
            Pair cachedModels = modelLoader
                    .loadLocally(activity, productData, false);
            if (cachedModels == null) {
                modelLoader.loadModel(activity, productData, meta, parent);
            } else {
                onImageLoad(productData, (Bitmap) cachedModels.first,
                        (Model3D[]) cachedModels.second, meta, parent);
            }
        } catch (Exception err) {
            AppUtils.printException(activity, err);
        }
    }

    /**
     * Screen positions keyed by entry key, or one "collection___<index>" entry per assembly built
     * from the root position, bounds value 2 and getScale(); parts of one assembly share that
     * entry. Plain models for which scene.a(k()) is null are left out.
     */
    public HashMap<String, Point3D> getItemPositions() {
        HashMap<String, Point3D> preDeclaredPositions = new HashMap<String, Point3D>();
        for (String key : getItemKeys()) {
            Model3D printer = getSceneItem(key).getBitmapPrimary();
            SceneController controller = findAssemblyOf(printer);
            if (controller != null) {
                int itemIndex = indexOfAssembly(controller);
                if (!preDeclaredPositions.containsKey("collection___" + itemIndex)) {
                    float[] dim = controller.getBounds();
                    Point3D offset = controller.getRootSprite().r();
                    Point3D anchor = new Point3D(offset.b, dim[2], offset.d);
                    anchor.d(getScale());
                    anchor.k(offset);
                    Point3D manipulable = com.b.a.ad.a(scene.b(), getRenderTarget(), anchor);
                    preDeclaredPositions.put("collection___" + itemIndex, manipulable);
                }
            } else if (scene.a(printer.k()) != null) {
                Point3D manipulable = com.b.a.ad.a(renderTarget, printer);
                preDeclaredPositions.put(key, manipulable);
            }
        }
        return preDeclaredPositions;
    }

    /**
     * A selected assembly takes precedence; its key has the same "collection___<index>" form that
     * onDrawFrame and getController parse.
     */
    public String getSelectedKey() {
        return selectedAssembly != null ? "collection___" +
                indexOfAssembly(selectedAssembly) : selectedModel != null ?
                selectedModel.l() : null;
    }

    /**
     * Removes the entry's secondary, tertiary and cached parts where the scene holds them, then
     * the primary and the registry entry. Removing the selected model also clears the selection
     * and hides the grid. An unknown key throws inside the try and is only printed.
     */
    public synchronized void removeModel(String key) {
        Logger.logDebug("_TESTING_", "Removing model: " + key);
        try {
            if (getSceneItem(key).getBitmapPrimary()
                    .equals(selectedModel)) {
                selectedModel = null;
                selectedProduct = null;
                hideGrid();
            }
            if (getSceneItem(key).getBitmapSecondary() != null) {
                removeFromWorld(
                        getSceneItem(key).getBitmapSecondary());
            }
            if (getSceneItem(key).getBitmapTertiary() != null) {
                removeFromWorld(getSceneItem(key).getBitmapTertiary());
            }
            if (getSceneItem(key).getBitmapCache().size() > 0) {
                for (String model3dName : getSceneItem(key).getBitmapCache().keySet()) {
                    removeFromWorld(
                            getSceneItem(key).getBitmapCache()
                                    .get(model3dName));
                }
                getSceneItem(key).getBitmapCache().clear();
            }
            scene.a(getSceneItem(key).getBitmapPrimary());
            sceneTree.removeEntry(key);
            // Remove references from the assembly labels
            if (selectedAssembly != null) {
                // values().remove takes out only the first label mapped to this key, and only in
                // the selected assembly.
                selectedAssembly.labels.values().remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A model is passed to scene.a(model) only when scene.a finds its name.
     */
    public synchronized void removeFromWorld(Model3D model) {
        String key = model.l();
        if (scene.a(key) != null) {
            scene.a(model);
        }
    }

    /**
     * Each part goes through removeModel, which leaves the sprite map unchanged while its keys are
     * iterated. The controller is released and removed from assemblies, which renumbers later
     * "collection___" keys. The selection is then cleared, and pendingClear makes the next frame
     * call drawAll.
     */
    private void removeAssembly(int assemblyIndex) {
        SceneController ass = assemblies.get(assemblyIndex);
        for (String key : ass.getSprites().keySet()) {
            removeModel(key);
        }
        exitAssemblyMode();
        ass.release();
        getAssemblies().remove(ass);
        setSelectedAssembly(null);
        selectModel(null);
        hideGrid();
        setPendingClear(true);
    }

    // ----------------------------------------------- //
    // MAIN RENDER LOOP
    // ----------------------------------------------- //

    @Override
    public void onDrawFrame(GL10 gl) {
        // Removals, pending loads and clear or sync requests run every frame, even while drawing
        // is held back; everything from the loadInProgress check on runs only when drawing is
        // allowed.
        if (pendingRemove) {
            synchronized (removeLock) {
                if (!"".equals(pendingRemoveKey)) {
                    // Keys starting with "collection" name an assembly by the index after "___",
                    // so "collection___2" removes assemblies[2]. The flag clears only once a
                    // non-empty key has been handled.
                    if (pendingRemoveKey.startsWith("collection")) {
                        removeAssembly(Integer.parseInt
                                (pendingRemoveKey.split("___")[1]));
                    } else {
                        removeModel(pendingRemoveKey);
                    }
                    pendingRemoveKey = "";
                    pendingRemove = false;
                }
            }
        }

        // A pending assembly loads through loadAssemblyDefault with scale 0.0667 / zoom. Other
        // pending products go through the model loader with pendingLoads at -1, so the finishing
        // load drives it below zero and it is reset to 0.
        if (pendingReload) {
            pendingReload = false;
            // The pending product stays in AppState until loadModelIntoScene clears it after the
            // load.
            if (AppState.getPendingProduct() != null) {
                if (AppState.getPendingProduct().isAssembly()) {
                    try {
                        SceneData.SceneItem working = new SceneData.SceneItem();
                        // For example, zoom 2 gives 0.0333.
                        working.scale = (0.06666666F / AppState.getZoom());
                        loadAssemblyDefault((ModelManifest) AppState
                                .getPendingProduct(), working);
                    } catch (Exception e) {
                        AppUtils.printException(activity, e);
                    }
                } else {
                    glErrorCount++;
                    pendingLoads = -1;
                    modelLoader.loadModel(activity, AppState.getPendingProduct(), null,
                            assemblyMode ? selectedAssembly : null);
                }
            }
        }

        // A refresh drops any sync and becomes a clear, which is handled just below in the same
        // frame.
        if (pendingRefresh) {
            setPendingRefresh(false);
            setPendingSync(false);
            setPendingClear(true);
        }

        // A clear calls drawAll and takes precedence; a sync set alongside it stays set for a
        // later frame.
        if (pendingClear) {
            sceneTree.drawAll();
            pendingClear = false;
        } else if (pendingSync) {
            // A sync calls drawSimple only on the selection: every sprite of the selected assembly
            // in assembly mode, or else the selected model under its own lock.
            if (assemblyMode) {
                if (selectedAssembly != null
                        && selectedAssembly.getSprites() != null) {
                    for (String key : selectedAssembly.getSprites().keySet()) {
                        Model3D aitem = selectedAssembly.getSprites().get(key);
                        sceneTree.drawSimple(aitem);
                    }
                }
            } else if (selectedModel != null) {
                synchronized (selectedModel) {
                    sceneTree.drawSimple(selectedModel);
                }
            }
            setPendingSync(false);
        }

        // While a load holds drawing back or rendering is off, the captures, dialog dismissal and
        // activity callbacks below wait as well.
        if (!loadInProgress && renderEnabled) {
            try {
                // color, depth and stencil buffers; mode 3 also clears bit 0x8000
                GLES20.glClear(AppState.openGlVersion == 3 ? 50432 : 17664);

                renderTarget.a(clearColor);
                if (selectedModel != null) {
                    // Queued changes reach the selection only if its product is not locked. In
                    // assembly mode they go to the root, and yaw also accumulates in the
                    // controller's offset; otherwise it accumulates in the entry's turn.
                    if (!selectedProduct.isLocked()) {
                        if (selectedModel.q() != scale) {
                            if (assemblyMode) {
                                selectedAssembly.getRootSprite().e(
                                        scale);
                            } else {
                                Logger.logDebug("_TESTING_", "Setting model scale (8) to " + scale);
                                selectedModel.e(scale);
                            }
                        }

                        if (pendingYaw != 0.0F) {
                            if (assemblyMode) {
                                selectedAssembly.getRootSprite().c(
                                        pendingYaw);
                                selectedAssembly.offset += pendingYaw;
                            } else {
                                selectedModel.c(pendingYaw);
                                getSceneItem(
                                        selectedModel.l())
                                        .setScale(
                                                getSceneItem(
                                                        selectedModel
                                                                .l()).getScale()
                                                        + pendingYaw);
                            }
                            pendingYaw = 0.0F;
                        }
                        if (pendingLift != 0.0F) {
                            if (assemblyMode) {
                                selectedAssembly.getRootSprite().a(
                                        0.0F, pendingLift, 0.0F);
                            } else
                                selectedModel.a(0.0F, pendingLift,
                                        0.0F);
                            pendingLift = 0.0F;
                        } else {
                            if (pendingSpinX != 0.0F) {
                                if (assemblyMode) {
                                    selectedAssembly.getRootSprite().a(
                                            pendingSpinX, 0.0F,
                                            0.0F);
                                } else
                                    selectedModel.a(pendingSpinX, 0.0F,
                                            0.0F);
                                pendingSpinX = 0.0F;
                            }
                            if (pendingDepth != 0.0F) {
                                if (assemblyMode) {
                                    selectedAssembly.getRootSprite().a(
                                            0.0F, 0.0F, pendingDepth);
                                } else
                                    selectedModel.a(0.0F, 0.0F,
                                            pendingDepth);
                                pendingDepth = 0.0F;
                            }
                        }
                    }
                }

                /* render the scene graph */
                this.gl.glEnable(GL10.GL_BLEND);
                // ONE, ONE_MINUS_SRC_ALPHA is the blend rule for premultiplied colours; blending
                // is switched off again after the capture steps.
                this.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                scene.a(renderTarget);
                scene.b(renderTarget);

                renderTarget.g();

                if (pendingCapture) {
                    activity.autoSave();
                    pendingCapture = false;
                }

                if (pendingRestore) {
                    activity.refreshView();
                    pendingRestore = false;
                }

                // Order matters: a screenshot sets pendingRestore for the next frame, and a
                // preview is checked after the screenshot, so its screenshot is taken one frame
                // later, with type indices already assigned.
                if (pendingScreenshot) {
                    renderListener.onBitmapReady(captureScreen(), 5);
                    sceneTree.releaseAll();
                    setPendingClear(true);
                    pendingScreenshot = false;
                    pendingRestore = true;
                }

                if (pendingPreview) {
                    sceneTree.assignTypeIndices();
                    pendingScreenshot = true;
                    pendingPreview = false;
                }

                // The capture takes two frames: the models are reloaded first,
                // the snapshot is taken on the next frame.
                if (shotMode != -1) {
                    if (!pendingSwap) {
                        sceneTree.drawAll();
                        pendingSwap = true;
                    } else {
                        // The second frame reads the framebuffer drawn after drawAll, shows the
                        // bitmap, hands it to renderListener with shotMode, and resets the mode to
                        // -1.
                        Bitmap bm = captureFramebuffer();

                        activity.showBitmap(bm);
                        renderListener.onBitmapReady(bm, shotMode);
                        pendingSwap = false;
                        shotMode = -1;
                    }
                }

                this.gl.glDisable(GL10.GL_BLEND);

                // The dialog closes only when one exists, no loads are outstanding and lighting is
                // ready; pendingDismiss stays set until all three hold.
                if (pendingDismiss && loadingDialog != null && pendingLoads ==
                        0 && lightingReady) {
                    pendingDismiss = false;
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    activity.showProgress();
                }

                if (activity.cameraOrGalleryMode) {
                    activity.showProgress();
                }

                // These activity calls run on every drawn frame: assembly mode calls resetView.
                // Otherwise clearSelection runs, then refreshMenu and showLoading with a selected
                // model, or hideLoading and dismissDialog without one.
                if (assemblyMode) {
                    activity.resetView();
                } else {
                    activity.clearSelection();
                    if (selectedModel != null) {
                        activity.refreshMenu();
                        activity.showLoading();
                    } else {
                        activity.hideLoading();
                        activity.dismissDialog();
                    }
                }

            } catch (RuntimeException e) {
                // Only runtime errors whose message contains "ERROR: before: glError" count as GL
                // failures; other runtime exceptions are dropped, and OutOfMemoryError counts as a
                // GL failure too.
                if (e.getMessage() != null && e.getMessage().contains("ERROR: before: glError")) {
                    handleGlError();
                }
            } catch (OutOfMemoryError oome) {
                handleGlError();
            } catch (Exception ex) {
                AppUtils.printException(activity, ex);
                resetRenderState();
            }
        }
    }

    /**
     * Resets the renderer after a GL or memory error and notifies the
     * activity the first time it happens.
     */
    private void handleGlError() {
        // activity.setSaving(true) is called only on the first failure; glFailed then stays set,
        // so later loads fail as well.
        resetRenderState();
        loadInProgress = false;
        if (!glFailed) {
            activity.setSaving(true);
        }
        glFailed = true;
    }

    /**
     * Clears the selection and all pending manipulations and frees memory.
     */
    private synchronized void resetRenderState() {
        // Clears the selected model but not selectedProduct, resets the target scale to 0.08,
        // drops every queued move and the capture mode, then calls com.b.a.a.b_2.a().
        selectedModel = null;
        pendingLift = 0.0F;
        scale = 0.08f;
        Logger.logDebug("_TESTING_", "m_scale (2) Setting scale to " + scale);
        pendingYaw = 0.0F;
        pendingSpinX = 0.0F;
        pendingDepth = 0.0F;
        shotMode = -1;
        com.b.a.a.b_2.a();
    }

    public boolean isReady() {
        return surfaceInitialized;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The scene's lock is held while the render target is replaced and lighting is set up, and
        // any old target gets c() before the new one is made.
        viewportReady = true;
        synchronized (scene) {

            if (renderTarget != null) {
                renderTarget.c();
            }

            com.b.a.a.b_2.a();

            /* Create the buffers for this viewport */
            try {
                // OpenGL version 1 selects the constructor that takes the GL handle. On failure the
                // GPU vendor, renderer and dimensions are reported.
                if (AppState.openGlVersion == 1) {
                    renderTarget = new com.b.a.n(gl, width, height);
                } else {
                    renderTarget = new com.b.a.n(width, height);
                }
            } catch (Exception e) {
                e.printStackTrace();
                glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
                glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
                String s1 = "\nAppCache.OPENGL_VERSION = " + AppState.openGlVersion;
                String s2 = "\ndims = " + width + "x" + height;
                String s3 = "\nGPU Vendor = " + glVendor;
                String s4 = "\nGPU Renderer = " + glRenderer;
                activity.setSaving(false);
                String errorMessage = "Exception while initing framebuffer!" + s1 + s2
                        + s3 + s4;
                HomeStylerUtils.reportError(e, errorMessage);
            }

            // Times initScene for the debug log.
            Date date = new Date();

            if (!lightingReady) {
                initScene();
            }

            Logger.logDebug("AUTODESK", "Time passed: "
                    + (new Date().getTime() - date.getTime()));

            surfaceInitialized = true;

        }
    }

    public void moveX(float value) {
        // The move is stored in both spinInput and pendingSpinX; onDrawFrame applies pendingSpinX
        // as an x move and resets it.
        spinInput = value;
        pendingSpinX = value;
    }

    public Point3D getPosition() {
        // Falls back to a new Point3D when nothing is selected or reading the position throws.
        try {
            if (assemblyMode) {
                if (selectedAssembly != null)
                    return selectedAssembly.getRootSprite().r();
            } else {
                if (selectedModel != null)
                    return selectedModel.r();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Point3D();
    }

    public void setPosition(Point3D pos) {
        setPositionWithClamp(pos, true);
    }

    public void setPositionWithClamp(Point3D pos, boolean shouldClamp) {
        if (assemblyMode) {
            Logger.logError("Art", "setPosition assembly");
            setItemPosition(pos, selectedAssembly.getRootSprite(), shouldClamp);
        } else {
            Logger.logError("Art", "setPosition model");
            setItemPosition(pos, selectedModel, shouldClamp);
        }
    }

    /**
     * Clamps the target height against the room, then moves the model through a Transform built
     * from pos. Bounds come from the selected assembly in assembly mode, and from the model
     * otherwise. The bottom reference uses getScale()·0.01/0.15 in assembly mode (0.3 gives 0.02)
     * and the model's q() otherwise.
     */
    public void setItemPosition(Point3D pos, Model3D model, boolean
            shouldClamp) {
        final float oldY = model.r().c;
        final float difference = pos.c - oldY;
        SceneController controller = getSelectedAssembly();
        float[] dim;
        if (assemblyMode) {
            dim = controller.getBounds();
        } else {
            dim = model.u().f();
        }
        float f1 = dim[0], f2 = dim[1], f3 = dim[2], f4 = dim[3];

        float f5 = dim[4];
        float f6 = dim[5];
        Point3D oldBottom = new Point3D(f2, f3, f5);
        float modelScale = getScale() * .01f / .15f;
        if (assemblyMode) {
            oldBottom.d(modelScale);
        } else {
            oldBottom.d(model.q());
        }
        oldBottom.k(model.r());
        // For wall products outside assembly mode, if the first reference's c lies 0.1 or more
        // from the current y, the reference is rebuilt from bounds values 1, 3 and 4.
        if (isOnWall() && !assemblyMode) {
            // use a rotation-independent bounding box
            if (!(Math.abs(oldBottom.c - oldY) < .1)) {
                oldBottom = new Point3D(f2, f4, f5);
                oldBottom.d(model.q());
                oldBottom.k(model.r());
            }
        }

        if (AppState.getCubeCorners() != null) {
            // keep the top of the object below the ceiling
            Point3D toptop = new Point3D(AppState.getCubeCorners()[0]);
            toptop.l(AppState.getCubeCorners()[3]);
            Point3D normal = toptop.b();
            Point3D safeZone = VectorUtils.dotProduct(pos, normal,
                    VectorUtils.dotProduct(oldBottom, AppState.getCubeCorners
                            ()[3], normal));

            float safeValue = safeZone.c;
            // oldY + difference equals pos.c, so this caps pos.c at safeZone.c. pos is changed in
            // place, so the caller's Point3D changes too.
            if (oldY + difference > safeValue) {
                Logger.logError("_TESTING_", "Changing " + pos.c + " to " + safeZone.c);
                Logger.logError("_TESTING_", "LocBottom: " + dim[0] +
                        "," + dim[1] + "," + dim[2] + "," + dim[3] + "," +
                        dim[4] + "," + dim[5]);
                pos.c = safeValue;
            }
            // Wall products are also kept up from the floor: the reference uses bounds 1, 2 − 3
            // and 4 with corner 0, and pos.c is raised to at least safeZone.c − floorHeight.
            if (isOnWall()) {
                // keep the bottom of the model above the floor
                float[] dim2 = model.u().f();
                if (assemblyMode) {
                    dim2 = getSelectedAssembly().getBounds();
                }
                f2 = dim2[1];
                f3 = dim2[2];
                f4 = dim2[3];
                f5 = dim2[4];
                oldBottom = new Point3D(f2, f3 - f4, f5);
                if (assemblyMode) {
                    oldBottom.d(getScale() * .01f / .15f);
                } else {
                    oldBottom.d(getScale());
                }
                oldBottom.k(model.r());
                Point3D ground = new Point3D(AppState.getCubeCorners()[3]);
                ground.l(AppState.getCubeCorners()[0]);
                normal = ground.b();
                safeZone = VectorUtils.dotProduct(pos, normal,
                        VectorUtils.dotProduct(oldBottom, AppState
                                .getCubeCorners()[0], normal));
                if (oldY + difference < (safeZone.c - floorHeight)) {
                    pos.c = safeZone.c - floorHeight;
                }
            }
        }

        Transform transform = new Transform();
        transform.a(pos);
        model.b(transform);
    }

    public void moveZ(float value) {
        // Stored for onDrawFrame, which applies it as a z move when no lift is queued.
        pendingDepth = value;
    }

    public void moveVertical(float diff) {
        // Applies the height change at once rather than through onDrawFrame, and drops any queued
        // lift so it is not applied as well.
        Point3D pos = new Point3D(getPosition());
        pos.c += diff;
        setPositionWithClamp(pos, false);
        pendingLift = 0.0F;
    }

    public int getPendingLoads() {
        return pendingLoads;
    }

    public void setPendingLoads(int pendingLoads) {
        this.pendingLoads = pendingLoads;
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public void requestRemove(String key) {
        synchronized (removeLock) {
            // Only one removal can wait at a time; a second call before the next frame replaces
            // the key.
            pendingRemoveKey = key;
            pendingRemove = true;
        }
    }

    /**
     * Multiplies the scale of all items by a factor.
     *
     * @param factor The amount to scale by.
     */
    public synchronized void scaleAllItems(float factor) {
        // Every primary part gets d(factor), and the selection's target is multiplied too, so
        // onDrawFrame keeps it in step with the parts; a target of 0.2 with factor 1.5 becomes
        // 0.3.
        Logger.logDebug("_TESTING_", "Scaling all objects by " + factor);
        for (String key : getItemKeys()) {
            getSceneItem(key).getBitmapPrimary()
                    .d(factor);
        }
        scale *= factor;
    }

    @Override
    public void onGlContextCreated(GL10 gl, SurfaceInfo surfaceInfo) {
        // Stores the GL handle that the capture methods and onDrawFrame's blend calls use, sets
        // com.b.a.j.y and com.b.a.j.C, and logs the GPU vendor and renderer.
        contextReady = true;
        com.b.a.j.y = false;
        com.b.a.j.C = true;
        this.gl = gl;

        glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
        Logger.logError("vendor", glVendor);
        glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        Logger.logError("vendor", glRenderer);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Context setup is shared with onGlContextCreated, with no surface info.
        onGlContextCreated(gl, null);
    }

    @Override
    public void onDestroyed() {
    }

    public SceneController findAssemblyOf(Model3D model) {
        // A model linked to a controller returns it at once; otherwise each assembly's sprites are
        // searched by the model's key. A plain model gives null.
        if (model.b() != null && model.b() instanceof SceneController) {
            // Known to be an assembly
            return (SceneController) model.b();
        } else {
            for (SceneController c : assemblies) {
                if (c.getSprites().containsKey(model.l())) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * @param model The test model.
     * @return true if an item has the model as a part or as its shadow.
     */
    public boolean containsModel(Model3D model) {
        // Only cached parts and secondary nodes are checked, not primary or tertiary nodes.
        for (String key : getItemKeys()) {
            if (getSceneItem(key).getBitmapCache().containsValue(model) || model.equals(getSceneItem(key)
                    .getBitmapSecondary())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the assembly whose root is the given model.
     *
     * @param model The root model of the assembly.
     * @return the assembly or null.
     */
    public SceneController findAssemblyByModel(Model3D model) {
        // Compares roots by identity and returns the first match.
        SceneController out = null;
        for (SceneController s : assemblies) {
            if (s.getRootSprite() == model) {
                out = s;
                break;
            }
        }
        return out;
    }

    public void setSelectedAssembly(SceneController selectedAssembly) {
        // Selecting an assembly turns assemblyMode on and copies its root's q() into scale, so
        // onDrawFrame does not resize it; null turns assembly mode off.
        this.selectedAssembly = selectedAssembly;
        if (selectedAssembly != null) {
            this.assemblyMode = true;
            scale = this.selectedAssembly.getRootSprite().q();
        } else {
            this.assemblyMode = false;
            // out of the assembly, scale follows the model that stays selected again
            if (selectedModel != null) {
                scale = selectedModel.q();
            }
        }
    }

    public SceneController getSelectedAssembly() {
        return selectedAssembly;
    }

    public ArrayList<SceneController> getAssemblies() {
        return assemblies;
    }

    /**
     * @param selected The assembly to search for.
     * @return its index in the assembly list, or 0 if not found.
     */
    public int indexOfAssembly(SceneController selected) {
        int rindex = 0;
        for (int i = 0; i < assemblies.size(); i++) {
            if (assemblies.get(i) == selected) {
                rindex = i;
                break;
            }
        }
        return rindex;
    }

    /**
     * Adds the room frame edges and, if the grid is shown, the guide grids.
     */
    public void showGrid() {
        try {
            au c = new au(255, 255, 255);
            // Room corners must be set; otherwise this throws and the exception is logged. The
            // copies are lowered by floorHeight, so the frame sits relative to the current floor.
            Point3D[] corners = new Point3D[AppState.getCubeCorners().length];
            for (int i = 0; i < corners.length; i++) {
                corners[i] = new Point3D(AppState.getCubeCorners()[i]);
                corners[i].c -= floorHeight;
            }

            Point3D inf = new Point3D(corners[2]);
            inf.l(corners[3]);
            Point3D wallNorm = new Point3D(corners[0]);
            wallNorm.l(corners[3]);
            wallNorm = inf.d(wallNorm).b();
            wallNorm.d(200.0F);

            Point3D f = new Point3D(corners[2]);
            Point3D g = new Point3D(corners[3]);
            Point3D a = new Point3D(corners[0]);
            Point3D av = new Point3D(corners[1]);

            // Each piece is created only when missing, so repeated calls add no duplicates.
            // hideGrid nulls them to allow a rebuild.
            if (frameOutline == null) {
                frameOutline = new as(corners, c);
                frameOutline.a(5.0f);
                scene.a(frameOutline);
            }

            if (activity.showGrid) {
                if (guideTop == null) {
                    guideTop = sceneTree.buildGrid(a, av, f, g, guideTop);
                }
            }

            // The wallNorm offset is added after the top guide is built, so the top guide uses the
            // unshifted corner copies and the side guides the shifted ones.
            if (frameOutline != null) {
                f.k(wallNorm);
                g.k(wallNorm);
                a.k(wallNorm);
                av.k(wallNorm);
            }

            if (activity.showGrid) {
                if (guideLeft == null) {
                    guideLeft = sceneTree.buildGrid(av, corners[1], corners[0], a, guideLeft);
                    guideRight = sceneTree.buildGrid(corners[1], av, f, corners[2], guideRight);
                    guideFar = sceneTree.buildGrid(corners[3], corners[2], f, g, guideFar);
                    guideNear = sceneTree.buildGrid(a, corners[0], corners[3], g, guideNear);
                }
            }

            // The four edges join each lowered corner to its shifted copy and are built only
            // together, keyed on frameEdgeX, so repeated calls add no duplicates.
            if (frameEdgeX == null) {
                Point3D[] xCorners = {corners[0], a};
                Point3D[] yCorners = {corners[1], av};
                Point3D[] zCorners = {corners[2], f};
                Point3D[] wCorners = {corners[3], g};

                frameEdgeX = new as(xCorners, c);
                frameEdgeY = new as(yCorners, c);
                frameEdgeZ = new as(zCorners, c);
                frameEdgeW = new as(wCorners, c);
                frameEdgeX.a(5.0f);
                frameEdgeY.a(5.0f);
                frameEdgeZ.a(5.0f);
                frameEdgeW.a(5.0f);

                scene.a(frameEdgeX);
                scene.a(frameEdgeY);
                scene.a(frameEdgeZ);
                scene.a(frameEdgeW);
            }
        } catch (Exception e) {
            AppUtils.printException(activity, e);
        }
    }

    /**
     * Resets the item and assembly selection.
     */
    public void clearSelection() {
        // Hides the grid only when snapping alone turned it on, then clears the model and the
        // assembly selection and asks the next frame for a clear.
        if (!activity.showGrid && activity.snapToGrid) {
            hideGrid();
        }
        selectModel(null);
        this.setPendingClear(true);
        exitAssemblyMode();
        setSelectedAssembly(null);
    }

    /**
     * Removes the frame edges and guide grids from the scene.
     */
    public void hideGrid() {
        try {
            // Frame pieces go through scene.b and guides through scene.a; the fields are nulled so
            // the next showGrid rebuilds them.
            if (frameOutline != null) {
                scene.b(frameOutline);
                scene.b(frameEdgeX);
                scene.b(frameEdgeY);
                scene.b(frameEdgeZ);
                scene.b(frameEdgeW);
            }
            frameOutline = null;
            frameEdgeX = null;
            frameEdgeY = null;
            frameEdgeZ = null;
            frameEdgeW = null;

            if (guideTop != null) {
                scene.a(guideTop);
                scene.a(guideLeft);
                scene.a(guideRight);
                scene.a(guideFar);
                scene.a(guideNear);
            }
            guideTop = null;
            guideLeft = null;
            guideRight = null;
            guideFar = null;
            guideNear = null;
        } catch (Exception e) {
            AppUtils.printException(activity, e);
        }
    }

    /**
     * @param clearNextCall the pendingClear to set
     */
    public void setPendingClear(boolean clearNextCall) {
        this.pendingClear = clearNextCall;
    }

    /**
     * @param pendingSync the pendingSync to set
     */
    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    /**
     * @param pendingRefresh the pendingRefresh to set
     */
    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * Queues a vertical move of the selection, applied on the next frame.
     */
    public void lift(float value) {
        pendingLift = value;
    }

    /**
     * Queues a turn of the selection about the vertical axis, applied on the next frame.
     *
     * @param degrees The turn, in degrees.
     */
    public void rotateBy(float degrees) {
        // Turns add up until the next frame; two calls of 45 give π/2 ≈ 1.571.
        pendingYaw += (float) Math.toRadians(degrees);
    }

    /**
     * @return the rotation of the selected assembly or model, in radians.
     */
    public float getRotation() {
        // An assembly's turn is its controller's offset; a single model's is the entry's stored
        // turn, and with nothing selected the result is 0.
        if (assemblyMode && selectedAssembly != null) {
            return selectedAssembly.offset;
        }
        return selectedModel != null ? getItemRotation(selectedModel.l()) : 0f;
    }

    /**
     * @return the screen mapping of the current camera and render target.
     */
    public Transform getProjectionMatrix() {
        return Picking.projection(scene.b(), renderTarget.d(), renderTarget.e());
    }

    /**
     * The view's screen mapping, which turns tapped pixels back into rays.
     */
    public Transform getViewMatrix() {
        return getProjectionMatrix();
    }

    /**
     * @return the direction the camera looks in.
     */
    public Point3D getViewDirection() {
        return scene.b().b();
    }

    public ModelBase getProductForModel(Model3D model) {
        // An unregistered model gives null instead of throwing.
        ViewState entry = getSceneItem(model.l());
        return entry != null ? entry.getRenderer() : null;
    }

    /**
     * @return whether the model is the root of an assembly.
     */
    public boolean isGroupChild(Model3D model) {
        return findAssemblyByModel(model) != null;
    }

    /**
     * @param key The scene key of an assembly part.
     * @return the id the part has in its assembly, or null.
     */
    public String getCollectionId(String key) {
        // A reverse lookup of labels across all assemblies; the first id mapped to the key wins.
        for (SceneController c : assemblies) {
            for (String id : c.labels.keySet()) {
                if (key.equals(c.labels.get(id))) {
                    return id;
                }
            }
        }
        return null;
    }

    /**
     * @return the key of the product that a product picked in its place replaces, or null when an
     * assembly part is replaced (the assembly swaps it itself).
     */
    public String getPendingRemoval() {
        return assemblyMode ? null : getSelectedKey();
    }

    /**
     * Holds rendering back until every part of the assembly about to load is in.
     */
    public void prepareAssembly() {
        loadInProgress = true;
    }

    /**
     * A product leaving the wall keeps its position and turn.
     */
    public void releaseFromWall() {
    }

    public void releaseAssemblyFromWall(Model3D root, ModelManifest manifest, SceneController controller) {
    }

    public boolean isRotatable() {
        return selectedProduct != null && !selectedProduct.isLocked();
    }

    /**
     * Selects the assembly the given model is part of again, or none.
     */
    public void setCollection(Model3D model) {
        setSelectedAssembly(model != null ? findAssemblyOf(model) : null);
    }

    public void setInteractionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    public void setRenderingEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    public void setModified(boolean modified) {
        activity.dirty = modified;
    }

    /**
     * The last load has finished: its replacement overlay is spent.
     */
    public void onItemsLoaded() {
        activeAssembly = null;
    }

    /**
     * @param key A scene key: "collection___" and an assembly index, or a model's key.
     * @return the assembly it names or holds the model, or null.
     */
    public SceneController getController(String key) {
        // "collection___<n>" names assemblies[n] directly, so an index past the end throws. Any
        // other key resolves through its entry's primary model and findAssemblyOf.
        if (key.startsWith("collection___")) {
            return assemblies.get(Integer.parseInt(key.split("___")[1]));
        }
        ViewState entry = getSceneItem(key);
        return entry != null ? findAssemblyOf(entry.getBitmapPrimary()) : null;
    }
}
