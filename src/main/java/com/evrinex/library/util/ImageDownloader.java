/*
 * Loads one image into an ImageView, or onto a button, from the cache, a content URI, the offline
 * package or over HTTP, then shows it as an AsyncTask. Callers set the public flags for caching,
 * scaling, cropping, EXIF rotation, animations and saving, then call one of the display methods,
 * which all go through startDownload. startDownload caps the size, tags the view with the url and
 * with this task so duplicate requests are dropped and older ones cancelled, rewrites
 * profile-picture urls, and executes. doInBackground resolves a resized url, tries the cache and
 * otherwise calls fetchBitmap, which walks urlSourceIndex through fallback sources on HTTP errors
 * and downloads again on checksum mismatches. onPostExecute shows the result only while the view's
 * tag still matches and notifies the listener from a finally block.
 */
package com.evrinex.library.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.evrinex.library.AppResources;
import com.evrinex.library.callback.ImageDownloadCallback;
import com.evrinex.library.callback.StringCallback;
import com.evrinex.library.controls.FullscreenZoomView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;

public class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {

    // CONSTANTS

    /**
     * To fill the view ONLY. Does not maintain image proportions.
     */
    private final static int SCALE_TYPE_FILL_IMAGE_VIEW = 0x01;

    /**
     * To be used with background drawables.
     */
    private final static int SCALE_TYPE_FILL_BACKGROUND_DRAWABLE = 0x00;

    // PUBLIC MEMBERS

    /**
     * Determines how the bitmap is set on the view
     */
    public int scaleType = SCALE_TYPE_FILL_BACKGROUND_DRAWABLE;

    /**
     * Cleared by the constructor when the source key starts with "redesign", or set by the
     * three-argument constructor. In this class it is read only to decide whether the progress
     * dialog is dismissed after a load.
     */
    public boolean useMemoryCache = true;

    public boolean useDiscCache = true;

    /**
     * Passed with the url to the cache lookup in doInBackground.
     */
    public boolean storeInCache = true;

    /**
     * Whether to store the image in disk cache or not
     */
    public boolean useDiscCacheStore = true;

    /**
     * Whether to store the image in the memory cache or not
     */
    public boolean useMemoryCacheStore = true;

    /**
     * Placeholder image resource id, shown when no bitmap was loaded
     */
    public int placeholderResId = -1;

    /**
     * Whether to read the image's Exif metadata to rotate it if needed
     */
    public boolean readExif = false;

    /**
     * Whether to append a time postfix to the url (for breaking the cache).
     */
    public boolean cacheBreak = false;

    /**
     * Whether to crop the image into a circle or not.
     */
    public boolean circleCrop = false;

    /**
     * Whether the the image shall fade in after load
     */
    public boolean fadeInAfterLoad = false;

    /**
     * Whether the image should be animated onLoad. This effect "hides" the image until the request
     * completes, then the image fades in.
     */
    public boolean animateOnLoad = false;

    /**
     * The animation played when the image fades in. DEFAULT:
     * {@link AppResources.Anim#fadein}
     */
    public int fadeInAnimation = AppResources.Anim.fadein;

    /**
     * If {@link #animateOnLoad} is true, this is the animation on Image is loaded and to be
     * displayed. DEFAULT: {@link AppResources.Anim#half_fadeout}
     */
    public int fadeOutAnimation = AppResources.Anim.half_fadeout;

    /**
     * Whether to save the loaded bitmap into a file or not. DEFAULT: FALSE
     */
    public boolean saveToStorage = false;

    /**
     * Whether to keep the metadata of the loaded image or not. DEFAULT: FALSE
     */
    public boolean keepMetadata = false;

    /**
     * Filled from a cache hit when keepMetadata is set, or by decodeBytes when keepMetadata or
     * readExif is set. It is then handed to each new cache entry that fetchBitmap builds.
     */
    public IImageMetadata imageMetadata = null;

    /**
     * Text of the first JPEG comment segment found by extractEmbeddedString. It is set by
     * decodeBytes or copied from a cache hit, and only when keepMetadata is true.
     */
    public String metadataString = null;

    // PRIVATE MEMBERS

    private final int placeholderMode = 0;

    private final int resizeMode = 1;

    private final int fallbackMode = 2;

    /**
     * Tracks which url source the current request uses: requestMode (0) after chooseImageUrl,
     * defaultMode (1) once the resize-service url is tried, and fallbackMode (2) once only the
     * original url is left. After a failed HTTP status, fetchBitmap reads it to pick the next
     * source.
     */
    private int urlSourceIndex = 0;

    /**
     * The overall (original) url of the image. Used to restore the url when falling back to
     * another source.
     */
    public String originalUrl;

    private final int requestMode = 0;

    private final int defaultMode = 1;

    /**
     * Called from the finally block of onPostExecute with this task and the final imageUrl,
     * whether or not a bitmap was shown. It is not called when startDownload returns early, or
     * when the task is cancelled, because AsyncTask then skips onPostExecute.
     */
    public ImageDownloadCallback listener;

    /**
     * When non-null, onPostExecute opens the tool activity with the loaded bitmap and the values
     * stored by setMetadata.
     */
    private String baseUrl = null;

    private String cacheKey, shareUrl;

    private String assetId, designId, projectId, fileName, extraInfo, thumbnailUrl;

    /**
     * Url of the watermark
     */
    private String watermarkUrl;

    private boolean cropToCircle, showWatermark;

    private boolean showZoom = false;

    private FullscreenZoomView zoomView;

    /**
     * useButtonCallback comes from the hideIv argument of displayWithButton. On a cache hit the
     * entry is stored again instead of shown, and onPostExecute stops before drawing.
     * notifyActivity then makes it report imageUrl to the activity, which must implement
     * StringCallback.
     */
    private boolean useButtonCallback = false, notifyActivity = false;

    /**
     * The requested size after startDownload capped it. It is written onto the view's tags, and
     * decodeBytes samples to it only when both sides are positive.
     */
    private int requestWidth, requestHeight;

    /**
     * Set by displayAndClear. A null result then empties the view instead of showing the
     * placeholder, and a bitmap not taken from memory fades in.
     */
    private boolean clearOnEmpty = false;

    /**
     * Whether to request the smart fit version of the resized image
     */
    private boolean fullImageRequest = false;

    Button btn;

    Object lock = new Object();

    /**
     * Copied from the cache lookup's out-parameter. A memory hit skips the fade-in that
     * clearOnEmpty would otherwise play.
     */
    private boolean loadedFromMemory = false;

    /**
     * When true, onPostExecute puts the bitmap straight into the image view and returns, so
     * scaleType, circle cropping, the tag check and the animations are all skipped.
     */
    private boolean setBitmapDirectly = false;

    /**
     * The URL of this pic.
     */
    private String imageUrl;

    /**
     * The target view.
     */
    private ImageView imageView;

    /**
     * Object tag for making sure only the last requested image is shown on the image view.
     */
    private Object viewTag;

    /**
     * Whether to use the resized url or load the image full size
     */
    public boolean useResizedUrl;

    /**
     * Weather this is an internal facebook or google pic or not
     */
    private boolean facebookOrGooglePic = false;

    /**
     * Supplies resources, animations and the content resolver. It is cast to StringCallback when
     * notifyActivity is set.
     */
    final Activity activity;

    /**
     * The source tag.
     */
    private final String sourceKey;

    /**
     * The facebook pic postfix. (cached)
     */
    public static String facebookPicPostfix;

    /**
     * Constructor
     *
     * @param ctx
     *            The activity used by this downloader for resources and animations.
     * @param sourceKey
     *            An optional source tag. Set to {@code null} for NONE.
     */
    public ImageDownloader(Activity ctx, String sourceKey) {
        activity = ctx;
        this.sourceKey = sourceKey;
        // A source key starting with "redesign" turns the memory-cache flag off. The
        // three-argument constructor then overrides the flag with its own value.
        if (sourceKey != null && sourceKey.startsWith("redesign")) {
            useMemoryCache = false;
        }
    }

    public ImageDownloader(Activity ctx) {
        this(ctx, null);
    }

    public ImageDownloader(Activity ctx, String key, boolean useMemCache) {
        this(ctx, key);
        useMemoryCache = useMemCache;
    }

    /**
     * Stores the values that onPostExecute forwards to the tool activity once the bitmap arrives.
     * They are used only when baseUrl is non-null, so this must be called before the task
     * finishes.
     */
    public void setMetadata(String baseUrl, String cacheKey, String assetId, String designId,
            String projectId, String fileName, String extraInfo, boolean cropToCircle,
            String shareUrl, boolean showWatermark, String thumbnailUrl) {
        this.baseUrl = baseUrl;
        this.cacheKey = cacheKey;
        this.shareUrl = shareUrl;
        this.assetId = assetId;
        this.designId = designId;
        this.projectId = projectId;
        this.fileName = fileName;
        this.extraInfo = extraInfo;
        this.cropToCircle = cropToCircle;
        this.showWatermark = showWatermark;
        this.thumbnailUrl = thumbnailUrl;
    }

    public void displayWithZoom(String url, ImageView ivMain, int displaywidth, int displayHeight,
            boolean canCache, boolean canZoom, FullscreenZoomView zView) {
        // The zoom view is told about the download only when canZoom is true and a bitmap was
        // actually set.
        showZoom = canZoom;
        zoomView = zView;
        startDownload(url, ivMain, displaywidth, displayHeight, canCache, null);
    }

    public void displayNoCrop(String url, ImageView ivMain, int displaywidth, int displayHeight,
            boolean canCache, boolean canZoom, FullscreenZoomView zView) {
        showZoom = canZoom;
        zoomView = zView;
        // Makes the resize url ask for the smart-fit variant rather than a cropped size.
        fullImageRequest = true;
        startDownload(url, ivMain, displaywidth, displayHeight, canCache, null);
    }

    public void display(String url, ImageView ivMain, int displaywidth, int displayHeight,
            boolean canCache) {
        // canCache becomes useResizedUrl, which decides whether a resized url is requested instead
        // of the full image.
        startDownload(url, ivMain, displaywidth, displayHeight, canCache, null);
    }

    public void displayWithFlags(String url, ImageView ivMain, int displaywidth, int displayHeight,
            boolean canCache, boolean canZoom, boolean decodeStream, boolean setBitmapDirect) {
        // setBitmapDirect makes onPostExecute put the bitmap straight into the view, as described
        // at setBitmapDirectly.
        startDownload(url, ivMain, displaywidth, displayHeight, canCache, null);
        setBitmapDirectly = setBitmapDirect;
    }

    public void displayWithButton(String url, ImageView iv, int displaywidth, int displayHeight,
            boolean canCache, Button button, boolean hideIv, boolean notify) {
        // hideIv selects the button-callback mode described at useButtonCallback. With hideIv
        // false and the default scaleType, a loaded bitmap becomes the button's left compound
        // drawable instead of the view background.
        useButtonCallback = hideIv;
        notifyActivity = notify;
        startDownload(url, iv, displaywidth, displayHeight, canCache, button);
    }

    @SuppressLint("NewApi")
    public void startDownload(String url, ImageView iv, int w, int h, boolean canCache, Button b) {
        btn = b;
        // A null, empty or literal "null" url starts no task, so neither onPostExecute nor the
        // listener runs.
        if (url == null || "null".equals(url) || "".equals(url)) {
            return; // do not start!
        }

        // Make sure the request is not too big
        int max = Math.max(AppState.getScreenWidth() / 2, 1280);
        // Halves the width, never below max, until it fits, and scales the height by the same
        // ratio. Example with max 1280: 5000x2500 becomes 2500x1250, then 1280x640.
        while (w > max) {
            int wPrev = w;
            w = Math.max(max, w / 2);
            h = (int) (h * (w / (float) wPrev));
        }

        // Set member vars
        this.imageUrl = url;
        // originalUrl keeps the url before the profile-picture rewriting and before any resize.
        // The fallback helpers return to it, and later requests on the same view compare against
        // it.
        originalUrl = url;
        requestWidth = w;
        requestHeight = h;
        imageView = iv;
        useResizedUrl = canCache;

        // Cancel the bitmap if a similar request is running
        viewTag = new String(url);
        // The view carries the url tag used by every stale check, the capped size, and the running
        // downloader. An earlier downloader is cancelled unless it has the same url and resize
        // flag; then this request is dropped, and the earlier task still passes its tag checks
        // because tags are compared with equals.
        if (iv != null) {
            iv.setTag(viewTag);

            iv.setTag(AppResources.IdResources.imageDownloaderWidth, requestWidth);
            iv.setTag(AppResources.IdResources.imageDownloaderHeight, requestHeight);
            ImageDownloader id = (ImageDownloader) iv
                    .getTag(AppResources.IdResources.imageDownloaderId);
            if (id != null && id.originalUrl != null) {
                if (!id.originalUrl.equals(url) || canCache != id.useResizedUrl) {
                    id.cancel(true);
                } else {
                    // Similar request. Do nothing
                    return;
                }
            }
            iv.setTag(AppResources.IdResources.imageDownloaderId, this);
        }

        // Cross check for facebook pictures.
        if (AppState.isOnline()) {
            // Urls containing a configured profile-picture prefix are never sent to the resize
            // service. For the first prefix, a url without "?type=" or "?width=" gets the size
            // appended when both sides are positive: 200 by 100 gives "?width=200&height=100".
            // Otherwise, if the url has no "?type=", the configured postfix is appended; it is
            // read once into a static and kept as an empty string when missing.
            if (imageUrl != null
                    && imageUrl.contains(AppState2.getConfigJson().get("general").getAsJsonObject()
                            .get("facebookPicPrefix").getAsString())) {
                facebookOrGooglePic = true;
                useResizedUrl = false;
                if (w > 0 && h > 0 && !imageUrl.contains("?type=") && !imageUrl.contains("?width=")) {
                    // Just append the url
                    imageUrl += "?width=" + w + "&height=" + h;
                } else if (!imageUrl.contains("?type=")) {
                    // Cached facebook pic postfix
                    if (facebookPicPostfix == null) {
                        facebookPicPostfix = HomeStylerUtils.getConfigString("general", "facebookPicPostfix", null);
                        if (facebookPicPostfix == null) {
                            facebookPicPostfix = "";
                        }
                    }
                    imageUrl += facebookPicPostfix;
                }
            } else if (imageUrl != null
                    && imageUrl.contains(AppState2.getConfigJson().get("general").getAsJsonObject()
                            .get("googlePlusPicPrefix").getAsString())) {
                facebookOrGooglePic = true;
                useResizedUrl = false;
            }
        }

        // From API 11 the task runs on the shared network executor; older platforms use the
        // default execute().
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(AppState2.networkExecutor);
        } else {
            execute();
        }

    }

    public void displayAndClear(String url, ImageView iv, int displaywidth, int displayHeight,
            boolean canCache) {
        // Empties the same slot that setBitmapOnView will fill, so the previous image disappears
        // while the new one loads.
        if (iv != null) {
            // Clear parameters at first
            switch (scaleType) {
                default:
                    iv.setBackgroundDrawable(null);
                    break;
                case SCALE_TYPE_FILL_IMAGE_VIEW:
                    iv.setImageBitmap(null);
                    break;
            }
        }
        clearOnEmpty = true;
        startDownload(url, iv, displaywidth, displayHeight, canCache, null);
    }

    /**
     * Runs only while the view's tag still equals this request's url; otherwise it returns null.
     * It resolves the request url, looks it up in the cache, downloads on a miss and stores the
     * result.
     */
    @Override
    protected Bitmap doInBackground(Void... params) {

        Bitmap bmp = null;

        // Make sure this is the last requested bitmap
        if (imageView == null || imageView.getTag().equals(viewTag)) {

            // When offline, the url stays unchanged and fetchBitmap reads it from the offline
            // package.
            if (AppState.isOnline()) {
                String value = AppState2.getConfigJson().get("imageresizer").getAsJsonObject()
                        .get("use_imagedownload_mechanism").getAsString();
                // The config flag chooses between chooseImageUrl, which also sets urlSourceIndex
                // for the fallback chain, and a single resize-service url that is used only when
                // one can be built.
                if ("true".equals(value)) {
                    // Create the RHI Url
                    imageUrl = chooseImageUrl();
                } else {
                    if (useResizedUrl) {
                        String rhiUrl = HomeStylerUtils.buildImageResizeUrl(requestWidth, requestHeight,
                                imageUrl, fullImageRequest);
                        if (rhiUrl != null) {
                            imageUrl = rhiUrl;
                        }
                    }
                }
            }
            // Try to read from cache first (Disc and Memory caches)
            Logger.logDebugMessage(LOG_TAG, "Url: " + imageUrl);
            // A one-element array used as an out-parameter, so the cache can report whether the
            // hit came from memory.
            boolean[] loadedFromMem = new boolean[1];
            // The cache key is the url before any fallback changes it
            String url = imageUrl;
            // Even when fetchBitmap ends on a fallback url, its result is stored under this key,
            // so the next request resolving to the same url hits the cache.
            ImageEntry entry = CacheManager.getInstance().get(url, storeInCache, loadedFromMem,
                    activity, keepMetadata);
            loadedFromMemory = loadedFromMem[0];
            Logger.logDebugMessage(LOG_TAG,
                    imageUrl + " : From cache? " + (entry != null)
                            + ((entry != null) ? ", MemoryCache? " + loadedFromMemory : ""));
            if (entry != null && entry.bitmap != null) {
                // With keepMetadata, the hit's metadata and embedded comment string are copied
                // into the public fields.
                if (keepMetadata) {
                    imageMetadata = entry.metadata;
                    metadataString = entry.name;
                }
                // The bitmap was found in the cache
                if (useButtonCallback) {
                    // In button-callback mode the hit is written back with memory storage forced
                    // on. bmp stays null because onPostExecute will not draw it.
                    if (entry != null) {
                        CacheManager.getInstance().put(url, entry, useDiscCacheStore, true);
                    }
                } else if (viewTag.equals(imageView.getTag()) && !isCancelled()) {
                    // Make sure to load the bitmap only if this is the latest request
                    bmp = entry == null ? null : entry.bitmap;
                } else {
                    Logger.logDebugMessage(
                            LOG_TAG,
                            imageUrl + " : Cacncelling request! Tag equal? "
                                    + viewTag.equals(imageView.getTag()) + ", isCancelled? "
                                    + isCancelled());
                }
            } else {
                // Try to get the bitmap from the server
                ImageEntry imageEntry = fetchBitmap(imageUrl, requestWidth, requestHeight,
                        imageView, 0);
                // An entry is cached whenever fetchBitmap returns one, even with a null bitmap
                // from a failed decode or MediaStore read. Offline loads have already turned
                // useDiscCacheStore off at this point.
                if (imageEntry != null) {
                    Logger.logDebugMessage(
                            LOG_TAG,
                            imageUrl + " : Adding bitmap to cache " + imageUrl + "DiscCache? "
                                    + useDiscCacheStore + ", MemoryCache: " + useMemoryCacheStore);
                    CacheManager.getInstance().put(url, imageEntry, useDiscCacheStore,
                            useMemoryCacheStore);
                    bmp = imageEntry.bitmap;
                }
            }
        }

        // Return the fetched bitmap
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        try {

            // Saving happens before any stale check, so the bitmap is saved even if the view has
            // moved on to another image.
            if (saveToStorage && bitmap != null) {
                // If it should be saved in the storage, save it now.
                saveBitmapToStorage(bitmap);
            }

            // Set the bitmap on the specified view, unless null is specified
            if (imageView != null) {
                // Removing this task from the view means a later startDownload on the view no
                // longer compares against or cancels it.
                imageView.setTag(AppResources.IdResources.imageDownloaderId, null); // Remove tag of
                                                                                    // this background
                                                                                    // task.
                if (setBitmapDirectly) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
            }
            // Button-callback mode stops here, before cropping and display.
            if (useButtonCallback) {
                if (notifyActivity) {
                    ((StringCallback) activity).onResult(imageUrl);
                }
                return;
            }
            // Crop the bitmap into a circle if it should be
            if (circleCrop) {
                // makeCircular returns null for null, so the null branch below still runs.
                bitmap = makeCircular(bitmap);
            }

            // Make sure the bitmap is correct
            if (viewTag.equals(imageView.getTag()) && !isCancelled()) {
                // A null bitmap with clearOnEmpty empties the view. Otherwise the placeholder, if
                // set (any id from 0 up), is put back, because a recycled list row may still show
                // another image.
                if (bitmap == null) {
                    if (clearOnEmpty) {
                        switch (scaleType) {
                            default:
                                imageView.setBackgroundDrawable(null);
                                break;
                            case SCALE_TYPE_FILL_IMAGE_VIEW:
                                imageView.setImageBitmap(null);
                                break;
                        }
                        imageView.setVisibility(View.VISIBLE);
                    } else if (placeholderResId > -1) {
                        // Make sure the holder image is set, in case other placeholders exist in the
                        // ListView cycling some of them
                        switch (scaleType) {
                            default:
                                imageView.setBackgroundResource(placeholderResId);
                                break;
                            case SCALE_TYPE_FILL_IMAGE_VIEW:
                                imageView.setImageBitmap(BitmapFactory.decodeResource(
                                        activity.getResources(), placeholderResId));
                                break;
                        }
                    }
                } else {

                    // Set the bitmap right away unless it is animated in
                    if (!animateOnLoad) {
                        // Animated loads set the bitmap only when the fade-out ends.
                        setBitmapOnView(bitmap);
                    }

                    // Display the bitmap in the image view and display it with an animation
                    if (btn == null) {
                        if (viewTag.equals(imageView.getTag())) {
                            imageView.setVisibility(View.VISIBLE); // Show the image view if it shouldnt
                        }

                        // If there is a Zoom View, and this is the only image. Enable zoom and output the
                        // dialog
                        if (showZoom && zoomView != null) {
                            // The zoom view is notified only after a bitmap has been set, so it
                            // never sees a failed load.
                            zoomView.imageDownloaded();
                        }

                        // Plays fadeOutAnimation on the old content; onAnimationEnd then sets the
                        // bitmap and plays fadeInAnimation.
                        if (animateOnLoad) {

                            // The image view
                            final Bitmap finalBitmap = bitmap;

                            // Start animation, and animate the background image
                            Animation fadeoutAnim = AnimationUtils.loadAnimation(activity,
                                    fadeOutAnimation);
                            fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Do Nothing for now
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                    // Do Nothing for now
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    setBitmapOnView(finalBitmap);
                                    playFadeIn();
                                }
                            });
                            imageView.startAnimation(fadeoutAnim);

                        } else if (fadeInAfterLoad || (clearOnEmpty && !loadedFromMemory)) {
                            // A plain fade-in plays when fadeInAfterLoad is set, or in
                            // displayAndClear mode when the bitmap did not come from the memory
                            // cache.
                            playFadeIn();
                        }
                    }
                }

                // Stop the progress dialog if necessary
                if (useMemoryCache) {
                    RemoteApi.getInstance().dismissProgressDialog();
                }

                // Open the tool activity if the URL is set
                if (baseUrl != null) {
                    // Receives the bitmap after any circle crop, together with the values stored
                    // by setMetadata.
                    HomeStylerUtils.openToolActivity(bitmap, activity, baseUrl, cacheKey, assetId,
                            designId, projectId, fileName, extraInfo, watermarkUrl, cropToCircle,
                            shareUrl, showWatermark, thumbnailUrl);
                }
            }
        } finally {
            // Reports the resolved imageUrl, which may be a resized, rewritten or fallback url
            // rather than the one passed in.
            if (listener != null) {
                listener.onImageDownloadComplete(this, imageUrl);
            }
        }
        // Not reached on the early returns above, since those leave through the finally block.
        Logger.logDebugMessage(LOG_TAG, "Done! " + imageUrl);
    }

    private void playFadeIn() {
        // Runs fadeInAnimation on the image view, which already holds the bitmap.
        Animation fadeoutAnim = AnimationUtils.loadAnimation(activity, fadeInAnimation);
        imageView.startAnimation(fadeoutAnim);
    }

    final void setBitmapOnView(Bitmap bmp) {
        // Any scaleType other than SCALE_TYPE_FILL_IMAGE_VIEW wraps the bitmap in a BitmapDrawable
        // and sets it as the view background, or as the button's left drawable when a button was
        // given. Fill mode always targets the image view.
        switch (scaleType) {
            default:
                BitmapDrawable bd = new BitmapDrawable(bmp);
                if (btn == null) {
                    imageView.setBackgroundDrawable(bd);
                } else {
                    btn.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
                }
                break;
            case SCALE_TYPE_FILL_IMAGE_VIEW:
                imageView.setImageBitmap(bmp);
                break;
        }
    }

    protected ImageEntry fetchBitmap(String url, int DisplayWidth, int DisplayHeight,
            ImageView imageView, int mode) {
        ImageEntry entry = null;

        // Try to download the bitmap
        if (url != null && url.startsWith("content://")) {// MediaStore
            Logger.logDebugMessage(LOG_TAG, imageUrl + " : Bitmap from MediaStore");
            Bitmap bmp = null;
            try {
                bmp = MediaStore.Images.Media.getBitmap(activity.getContentResolver(),
                        Uri.parse(url));
                Logger.logDebugMessage(LOG_TAG, imageUrl + " : Bitmap loaded from MediaStore");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An entry is returned even if the MediaStore read failed, holding a null bitmap and
            // no bytes.
            entry = new ImageEntry(bmp, null, null);

        } else if (!AppState.isOnline()) {// local file
            // Stays off for the rest of this task, so doInBackground keeps offline images out of
            // the disc cache.
            useDiscCacheStore = false; // No need to cache the local ones

            ByteArrayOutputStream bytes = null;
            try {
                bytes = OfflinePackageHelper.readImageFile(activity, url);
                if (bytes != null) {
                    byte[] b = bytes.toByteArray();
                    Bitmap bmp = decodeBytes(b);
                    Logger.logDebugMessage(LOG_TAG,
                            "Done. Taken from Offline Package: " + imageUrl);
                    entry = new ImageEntry(bmp, imageMetadata, b, metadataString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bytes != null) {
                    try {
                        bytes.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            // Starting HTTP client
            HttpEntity entityResponse = null;
            InputStream inputStream = null;
            // Each call opens its own client. Recursive calls for redirects, fallbacks and retries
            // open and close their own, and the finally block below closes this one after they
            // return.
            AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
            HttpGet uriRequest;
            HttpResponse response;
            try {
                String requestUrl = url;
                // For "a.jpg?x=1" this yields "a.jpg?x=1&cacheBreak=" followed by the current
                // milliseconds.
                if (cacheBreak) { // Break the cache in case the url should not be cache
                    // The current time makes each request url different. The separator is "&"
                    // when the url already holds a query, else "?".
                    requestUrl = url + (url.contains("?") ? "&" : "?") + "cacheBreak="
                            + System.currentTimeMillis();
                }

                // Creating a HTTP Get request to download the image.
                uriRequest = new HttpGet(requestUrl);
            } catch (Exception e) {
                e.printStackTrace();
                // A url that HttpGet cannot parse ends the load here with null.
                client.close();
                return null;
            }
            try {
                response = client.execute(uriRequest);
                // Checking status codes
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode != HttpStatus.SC_OK) {
                    if (url.contains(AppState2.getConfigJson().get("general").getAsJsonObject()
                            .get("facebookPicPrefix").getAsString())) {
                        // -- Get redirect URL if facebookpic:
                        String newURL = "";
                        // All Location header values are joined into the new url, and the redirect
                        // starts again at mode 0.
                        for (Header h : response.getHeaders("Location")) {
                            newURL += h.getValue();
                        }
                        return fetchBitmap(newURL, DisplayWidth, DisplayHeight, imageView, 0);
                    } else {
                        Logger.logWarning("IMAGE_DOWNLOADER", "Error " + statusCode
                                + " while retrieving bitmap from " + url);
                        // Only with the fallback mechanism enabled is another source tried.
                        // Otherwise the response continues below and its body is read.
                        if ("true".equals(AppState2.getConfigJson().get("imageresizer")
                                .getAsJsonObject().get("use_imagedownload_mechanism").getAsString())) {
                            Logger.logWarning("IMAGE_DOWNLOADER", "Trying other source");
                            // At requestMode the next try is the resize-service url, or the
                            // original url when no resize is used. At defaultMode it is the
                            // original url. At fallbackMode an analytics event is logged and null
                            // returned. For urls outside the profile-picture prefixes, the helpers
                            // move urlSourceIndex forward.
                            switch (urlSourceIndex) {
                                case requestMode:
                                    if (useResizedUrl) {
                                        entry = fetchBitmap(useResizedFallbackUrl(), DisplayWidth,
                                                DisplayHeight, imageView, mode);
                                    } else {
                                        entry = fetchBitmap(useOriginalFallbackUrl(), DisplayWidth,
                                                DisplayHeight, imageView, mode);
                                    }
                                    return entry;
                                case defaultMode:
                                    entry = fetchBitmap(useOriginalFallbackUrl(), DisplayWidth,
                                            DisplayHeight, imageView, mode);
                                    return entry;
                                case fallbackMode:
                                    AnalyticsLogger.logEventWithParam("Imagedownloader failed",
                                            "Imagedownloader failed s3", url);
                                    return null;
                            }
                        }

                    }
                }
                entityResponse = response.getEntity();
                if (entityResponse != null) {
                    // Check if this image is the same this view has to contain
                    if (useButtonCallback || viewTag.equals(imageView.getTag())) {
                        // The body is read only while the view still waits for this url, or in
                        // button-callback mode. The entity is buffered and read fully into bytes
                        // that are both decoded and kept in the entry.
                        inputStream = new BufferedHttpEntity(entityResponse).getContent();
                        // Read bytes from the content. Just in case it needs to be saved
                        byte[] bytes = readStream(inputStream);
                        // The MD5 hex of the body is compared with the last "checksum" header, or
                        // else the last ETag with backslashes removed. Quotes are stripped before
                        // comparing, so an ETag of "\"ab12\"" matches a hash of ab12. A mismatch
                        // downloads the same url again with mode+1, so the fourth download is
                        // accepted unchecked. With neither header, no check is made.
                        if (mode < 3) {
                            String hash = HomeStylerUtils.md5Hex(bytes);
                            String serverHash = null;
                            for (Header h : response.getHeaders("checksum")) {
                                serverHash = h.getValue();
                            }
                            if (serverHash == null || serverHash.length() == 0) {
                                for (Header h : response.getHeaders("ETag")) {
                                    serverHash = h.getValue();
                                    serverHash = serverHash.replace("\\", "");
                                }
                            }

                            if (serverHash != null && serverHash.length() > 0 && !hash.equals(serverHash.replace("\"", ""))) {
                                // wrong... redo!
                                Logger.logDebugMessage(LOG_TAG, "Wrong hash! Redownloading from " + imageUrl);
                                entry = fetchBitmap(url, DisplayWidth, DisplayHeight, imageView, mode + 1);
                                return entry;
                            }
                        }

                        // Create the bitmap from the bytes
                        Bitmap bmp = decodeBytes(bytes);

                        Logger.logDebugMessage(LOG_TAG, "Done downloading: " + imageUrl);
                        // The entry takes the metadata fields as decodeBytes just left them.
                        entry = new ImageEntry(bmp, imageMetadata, bytes, metadataString);
                    } else {
                        // The view now waits for another image
                        return null;
                    }
                }
            } catch (IOException e) {
                // Each failure aborts the request and logs it. entry stays null, so doInBackground
                // caches nothing.
                uriRequest.abort();
                Logger.logWarningWithThrowable("IMAGE_DOWNLOADER",
                        "I/O error while retrieving bitmap from " + url, e);
            } catch (IllegalStateException e) {
                uriRequest.abort();
                Logger.logWarning(LOG_TAG, "Incorrect URL: " + url);
            } catch (Exception e) {
                uriRequest.abort();
                Logger.logWarningWithThrowable(LOG_TAG, "Error while retrieving bitmap from " + url,
                        e);
            } finally {
                // Close the client
                client.close();

                // Close input stream
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Consuming the entity releases the connection even when the body was not read;
                // failures here are ignored.
                if (entityResponse != null) {
                    try {
                        entityResponse.consumeContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return entry;
    }

    private Bitmap decodeBytes(byte[] b) throws IOException, ImageReadException {

        Bitmap decodedByteArray = null;
        try {
            // Samples to the requested size only when both sides are positive; otherwise the image
            // is decoded at full size.
            if (requestWidth > 0 && requestHeight > 0) {
                // Decode a bitmap sampled to the requested size
                decodedByteArray = BitmapUtils.decodeSampledBytes(b, requestWidth, requestHeight);
            } else {
                decodedByteArray = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
            // Reads both the image metadata and the first JPEG comment string; the caller copies
            // these fields into the entry it builds.
            if (keepMetadata) {
                imageMetadata = Sanselan.getMetadata(b);
                metadataString = extractEmbeddedString(b);
            }
            // Reuses metadata read above, or reads it now. EXIF orientation 6 rotates 90 degrees,
            // 8 rotates 270 and 3 rotates 180. Any other value, including the mirrored ones,
            // leaves the image as decoded. Any error here is swallowed and the unrotated bitmap
            // kept.
            if (readExif) {
                try {
                    if (imageMetadata == null) {
                        if (b != null)
                            imageMetadata = Sanselan.getMetadata(b);
                    }
                    if (imageMetadata instanceof JpegImageMetadata) {
                        final JpegImageMetadata jpegMetadata = (JpegImageMetadata) imageMetadata;
                        TiffField tag = jpegMetadata
                                .findEXIFValue(TiffConstants.EXIF_TAG_ORIENTATION);
                        if (tag != null) {
                            int o = Integer.parseInt(tag.getValueDescription());
                            Logger.logDebug("_TESTING_", "TAG ORIENTATION: " + o);
                            int rotation = 0;
                            switch (o) {
                                case 6:
                                    rotation = 90;
                                    break;
                                case 8:
                                    rotation = 270;
                                    break;
                                case 3:
                                    rotation = 180;
                                    break;
                                default:
                                    rotation = 0;
                                    break;
                            }
                            decodedByteArray = rotateBitmap(decodedByteArray, rotation);
                        }

                    }
                } catch (Exception e) {

                }
            }

        } catch (OutOfMemoryError e) {
            // Emptying the memory cache frees room for later decodes; this call returns null,
            // which callers still wrap in an entry.
            CacheManager.getInstance().memoryCache.clear();
            decodedByteArray = null;
            e.printStackTrace();
        }

        return decodedByteArray;
    }

    public Bitmap makeCircular(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // The output is an ARGB_8888 square of side min(width, height), so the corners can stay
        // transparent. Example: for 300x200, n = 200, value = 50 and value2 = 0, so source rect
        // (50,0,250,200) is drawn into (0,0,200,200) under a circle centred at 100 with radius
        // 100.
        Bitmap output = Bitmap.createBitmap(Math.min(bitmap.getWidth(), bitmap.getHeight()),
                Math.min(bitmap.getWidth(), bitmap.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final int n = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final int value = (bitmap.getWidth() - n) / 2;
        final int value2 = (bitmap.getHeight() - n) / 2;
        final Rect rect = new Rect(value, value2, value + n, value2 + n);
        final Rect rect2 = new Rect(0, 0, Math.min(bitmap.getWidth(), bitmap.getHeight()),
                Math.min(bitmap.getWidth(), bitmap.getHeight()));
        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so everything outside the circle stays transparent
        // in the output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawCircle(Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was painted, so only the circle's
        // coverage matters, not its colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect2, paint);

        return output;
    }

    public static Bitmap rotateBitmap(Bitmap b, float degrees) {
        // Returns the same instance for 0 degrees; otherwise it builds a new filtered bitmap,
        // whose width and height swap for 90 and 270.
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        }
        return b;
    }

    /**
     * Copies the stream in 32 KB chunks until end of stream. A read error is printed and the bytes
     * read so far are returned to the checksum check and the decoder.
     */
    private byte[] readStream(InputStream is) {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final int bufferSize = 32768;
        final byte[] buffer = new byte[bufferSize];
        try {
            while (true) {
                final int read = is.read(buffer, 0, buffer.length);
                if (read == -1) {
                    bo.flush();
                    break;
                } else {
                    bo.write(buffer, 0, read);
                }
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        return bo.toByteArray();
    }

    private void saveBitmapToStorage(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // Writes a PNG into the external storage root, named from the current milliseconds and
            // a random double. Any failure, including a failed open, is only printed.
            out = new FileOutputStream(Environment.getExternalStorageDirectory() + File.separator
                    + System.currentTimeMillis() + "." + Math.random() + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception ex) {

            }
        }
    }

    private final static String LOG_TAG = "IMAGE_DOWNLOADER";

    public String buildResizedUrl(int width, int height, String url, boolean fullCrop,
            String s3BaseUrl, int type) {

        // Extra fix for changing base URLs
        switch (type) {
            case 0:
                url = url.replace(AppState2.getConfigJson().get("general").getAsJsonObject()
                        .get("baseurls").getAsJsonObject().get("designs").getAsString(), s3BaseUrl);
                break;
            case 1:
                url = url.replace(AppState2.getConfigJson().get("general").getAsJsonObject()
                        .get("baseurls").getAsJsonObject().get("assets").getAsString(), s3BaseUrl);
                break;
        }

        // Splits off the last path segment. A segment with no dot, or starting with one, is
        // returned with only the base swap applied.
        int startPoint = url.lastIndexOf("/") + 1;
        if (startPoint <= url.length()) {
            // get pure url string
            String fileName = url.substring(startPoint, url.length());
            String base = null;
            String extension = null;
            int endPoint = fileName.lastIndexOf(".");
            if (endPoint > 0) {
                base = fileName.substring(0, endPoint);
                extension = fileName.substring(endPoint, fileName.length());
            } else {
                return url;
            }
            url = url.substring(0, startPoint);
            StringBuilder builder = new StringBuilder(url);
            // useResizedUrl is read from the field; when false, the url is rebuilt unchanged apart
            // from the base swap. Example: ".../d/img.jpg" at 400x300 with fullCrop becomes
            // ".../d/resized/img_w400_h300_smartfit.jpg".
            if (useResizedUrl) {
                builder.append("resized/");
            }
            builder.append(base);
            if (useResizedUrl) {
                builder.append("_w");
                builder.append(width);
                builder.append("_h");
                builder.append(height);
                if (fullCrop)
                    builder.append("_smartfit");
            }
            builder.append(extension);
            url = builder.toString();
        }

        return url;

    }

    private String chooseImageUrl() {

        // Profile-picture urls are used as already rewritten by startDownload, and urlSourceIndex
        // is left as it is.
        if (facebookOrGooglePic) {
            return imageUrl;
        } else {

            // Starts the chain at requestMode. Urls containing the cloud designs or assets value
            // get a resized url on their configured base. Other urls take the resize-service or
            // original url, whose helpers move urlSourceIndex forward.
            urlSourceIndex = requestMode;
            String newUrl = null;

            if (imageUrl.contains(AppState2.getConfigJson().get("imageresizer").getAsJsonObject()
                    .get("cloud_designs_value").getAsString())) {

                newUrl = buildResizedUrl(requestWidth, requestHeight, imageUrl, fullImageRequest, AppState2.getConfigJson()
                        .get("imageresizer").getAsJsonObject().get("baseurl_cloud_designs").getAsString(),
                        0);

            } else if (imageUrl.contains(AppState2.getConfigJson().get("imageresizer").getAsJsonObject()
                    .get("cloud_assets_value").getAsString())) {

                newUrl = buildResizedUrl(requestWidth, requestHeight, imageUrl, fullImageRequest,
                        AppState2.getConfigJson().get("imageresizer").getAsJsonObject()
                                .get("baseurl_cloud_assets").getAsString(), 1);

            } else if (useResizedUrl) {
                // Build the resized address
                newUrl = useResizedFallbackUrl();
            } else {
                newUrl = useOriginalFallbackUrl();
            }

            return newUrl;
        }
    }

    private String useResizedFallbackUrl() {

        if (facebookOrGooglePic) {
            return imageUrl;
        } else {
            urlSourceIndex = defaultMode;

            // Rebuilds from originalUrl so the resize url never wraps an already rewritten one.
            // When no resize url can be built, it falls through to the original url.
            imageUrl = originalUrl;
            String newUrl = HomeStylerUtils.buildImageResizeUrl(requestWidth, requestHeight,
                    imageUrl, fullImageRequest);
            if (newUrl == null) {
                newUrl = useOriginalFallbackUrl();
            }

            return newUrl;
        }
    }

    private String useOriginalFallbackUrl() {

        if (facebookOrGooglePic) {
            return imageUrl;

        } else {
            // Final source: the caller's original url. With urlSourceIndex at fallbackMode, a
            // further HTTP failure ends at the analytics branch of fetchBitmap.
            urlSourceIndex = fallbackMode;
            imageUrl = originalUrl;
            return imageUrl;
        }
    }

    /**
     * Extracts the String saved in a jpeg image
     */
    public static String extractEmbeddedString(byte[] b) {
        // Scans for the JPEG comment marker, bytes FF FE (-1 and -2 as signed Java bytes), and
        // returns the payload of the first segment found. The two length bytes are big-endian and
        // count themselves: FF FE 00 05 41 42 43 gives j = 5, end = i + 7 and the text "ABC". end
        // is clamped to the array. Each byte becomes one char, so only ASCII bytes map to the same
        // character. The result is null when there is no marker or when the marker starts in the
        // last three bytes.
        int jpegLength = b.length;
        int i = 0;
        while (i < (jpegLength -1)) {
            if (b[i] == -1 && b[i + 1] == -2) {
                // found J_COME
                if (i + 3 >= jpegLength) {
                    return null;
                }
                int j = ((b[i + 2] & 255) << 8) + (b[i + 3] & 255);
                // i = marker, i+1 = marker, i+2 = high byte length, i+3 = low
                // byte length
                int end = Math.min(i + j + 2, jpegLength);
                StringBuffer sb = new StringBuffer();
                for (int k = i + 4; k < end; k++) {
                    sb.append((char) b[k]);
                }
                return sb.toString();
            }
            i++;
        }
        return null;
    }

}
