/*
 * Loads a 3D model and its texture for the scene and passes the result to an ImageLoadCallback.
 * loadModel uses the cached file when there is one, or when the device is offline and offline mode
 * is allowed; otherwise downloadModelSync first writes the HTTP body to a versioned private file.
 * loadLocally decrypts that file or the offline package copy and reads the zip entries: metadata,
 * the serialized model and jpg/png textures. Textures are subsampled according to the device
 * texture limit, the screen width and a scale factor taken from the model's projected size, using
 * thresholds set in the constructor. setListener must be called before loadModel, because every
 * completed path calls the listener.
 */
package com.evrinex.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Pair;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.callback.ImageLoadCallback;
import com.evrinex.model.manifest.ModelBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ModelLoader {

	/**
	 * Receives every result of loadModel, including null pairs on failure; it has no default
	 * value.
	 */
	private ImageLoadCallback listener;

	/**
	 * Divisor of the screen width: a model whose largest projected size is below the quotient gets
	 * scale factor 4.
	 */
	private int scaleDown4;

	/**
	 * Second, larger threshold that gives scale factor 2 when the factor-4 test fails.
	 */
	private int scaleDown2;

	/**
	 * Read from config in the constructor; when false, scaleFactor stays 1 for every texture.
	 */
	private boolean scaleDownModels = true;

	public ModelLoader() {
		scaleDownModels = HomeStylerUtils.getConfigBoolean("models", "scaleDownModelsInClient", true);
		// Defaults for every bucket the switch does not list; only 600, 720 and 0 get lower
		// values.
		int size2 = 1000, size4 = 1000;
		switch (AppState.smallestWidthBucket) {
		case 600:
			size4 = 45;
			size2 = 22;
			break;
		case 720:
			size4 = 80;
			size2 = 40;
			break;
			
		case 0:
			size4 = 25;
			size2 = 15;
			break;
		}
		
		// The key includes AppState.smallestWidthBucket, so each value can be overridden
		// separately. For example, 720 reads "scaleDown4_720" with a default of 80.
		scaleDown4 = HomeStylerUtils.getConfigInt("models", "scaleDown4_" + AppState.smallestWidthBucket, size4);
		scaleDown2 = HomeStylerUtils.getConfigInt("models", "scaleDown2_" + AppState.smallestWidthBucket, size2);
	}

	/**
	 * Does nothing for an expanded model. Otherwise it blocks until the model is loaded or has
	 * failed, and reports the result to the listener, with nulls when it fails.
	 */
	public void loadModel(Context context, ModelBase modelContainer, SceneData.SceneItem si, SceneController sceneController) {
		try {
			if (!modelContainer.isExpanded()) {

				final Boolean downloaded;

				// && binds tighter than ||, so this reads: cached, or offline while offline mode
				// is allowed.
				if (isModelCached(context, modelContainer) || !AppState.isOnline() && AppState.offlineModeAllowed) {
					Logger.logInfo("DownloadManager", "!!!File Exist");
					// A null result here makes .first throw, and the catch below then reports
					// nulls.
					final Pair<Bitmap, com.b.a.al[]> texturePack = loadLocallyDefault(context, modelContainer);

					listener.onImageLoad(modelContainer, texturePack.first, texturePack.second, si, sceneController);
				} else {

					Logger.logInfo("DownloadManager", "!!!Downloading model");
					// Runs on the calling thread until the whole response is on disk.
					downloaded = downloadModelSync(context, modelContainer);

					if (!downloaded)
						listener.onImageLoad(modelContainer, null, null, si, sceneController);
					else {
						final Pair<Bitmap, com.b.a.al[]> texturePack = loadLocallyDefault(context, modelContainer);
						// loadLocally returns null for a missing file and a pair of nulls on error
						// or out-of-memory, so both cases are checked.
						if (texturePack != null && texturePack.first != null) {
							listener.onImageLoad(modelContainer, texturePack.first, texturePack.second, si, sceneController);
						} else {
							listener.onImageLoad(modelContainer, null, null, si, sceneController);

						}
					}

				}
			}

		} catch (Exception e) {
			AppUtils.printException(context, e);
			listener.onImageLoad(modelContainer, null, null, si, sceneController);
		}
	}

	/**
	 * Includes the version, so each version is a separate file; for example, id 42 at version 3
	 * gives model_42_3.dat.
	 */
	private String getModelFileName(ModelBase model) {
		return "model_" + model.getModelId() + "_" + model.getVersion() + ".dat";
	}

	/**
	 * Tests only that the versioned file exists.
	 */
	private boolean isModelCached(Context context, ModelBase model) {
		return context.getFileStreamPath(getModelFileName(model)).exists();
	}

	public Pair<Bitmap, com.b.a.al[]> loadLocallyDefault(Context context, ModelBase model) {
		return loadLocally(context, model, true);
	}

	/**
	 * Returns null when no source exists, a pair of nulls on any exception or OutOfMemoryError,
	 * and otherwise the texture bitmap and the model array.
	 */
	public Pair<Bitmap, com.b.a.al[]> loadLocally(Context context, ModelBase model, boolean useLegacy) {
		Logger.logDebug("EXAMPLECO", "loadLocally: " + model.getModelId());
		ZipInputStream modelsZIS = null;
		BitmapDrawable txtr = null;
		com.b.a.al[] nMod3D = null;
		try {
			String modelFileName = getModelFileName(model);

			File file = null;

			if (!useLegacy) { // search the files dir for any .dat file whose
								// name contains the model id and use it

				for (File f : context.getFilesDir().listFiles())
					if (f.getName().contains(model.getModelId()) && f.getName().endsWith(".dat")) {
						// The first match in listFiles order wins.
						file = f;
						break;
					}
			} else {
				file = context.getFileStreamPath(modelFileName);
			}

			if (file != null && file.exists()) {
				// The whole file and then its decrypted copy are held in memory, and the zip is
				// read from that array.
				byte[] decryptedData = HomeStylerUtils.decryptData(readFileBytes(file), model.getModelId(), model.getVariationId());
				modelsZIS = new ZipInputStream(new ByteArrayInputStream(decryptedData));

			} else if (!AppState.offlineModeAllowed) {
				Logger.logDebug("EXAMPLECO", "LoadLocally: " + model.getModelId() + " - File doesn't exist!");
				return null;
			} else {
				// fall back to the model bundled in the offline package
				try {
					byte[] data = OfflinePackageHelper.readModelFile(context, model.getModelId());
					if (data == null) {
						Logger.logDebug("EXAMPLECO", "LoadLocally: " + model.getModelId() + " - File doesn't exist!");
						return null;
					}
					byte[] decryptedData = HomeStylerUtils.decryptData(data, model.getModelId(), model.getVariationId());
					modelsZIS = new ZipInputStream(new ByteArrayInputStream(decryptedData));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			ZipEntry ze;

			// One 16 KB buffer is reused for every entry read.
			byte b[] = new byte[16 * 1024];

			int read;

			ByteArrayOutputStream baos;

			Bitmap colorBitmap = null, grayBitmap = null;

			// Stays true until a jpg or png has been decoded, so the size-based factor is computed
			// only if the .ser entry comes before every texture.
			boolean allAlpha = true;

			// Reaches 2 or 4 only in the .ser branch; textures decoded before that entry keep 1.
			int scaleFactor = 1;
			while ((ze = modelsZIS.getNextEntry()) != null) {
				if (ze.getName().equalsIgnoreCase("metadata.plist")) {
					// When a sort order is already set, the entry is skipped unread; continue
					// bypasses closeEntry, and getNextEntry closes the entry itself.
					if (model.getSortOrder() == null) {
						baos = new ByteArrayOutputStream();
						while ((read = modelsZIS.read(b)) != -1) {
							baos.write(b, 0, read);
						}
						baos.close();
						try {
							Map<String, Object> metadata = c.a_2.a(baos.toString());
							for (String key : metadata.keySet()) {
								if ("z-index".equalsIgnoreCase(key)) {
									// A non-string value or non-numeric text throws, and the outer
									// catch returns a pair of nulls.
									String order = (String) metadata.get(key);
									if (order != null) {
										model.setSortOrder(Integer.valueOf(order));
									}
								}
							}
						} catch (c.d e) {
							AppUtils.printException(null, e);
						}
					}
					continue;
				}

				else if (ze.getName().endsWith("ser")) {
					Logger.logDebug("_TESTING_", model.getModelId() + "Starting .ser");
					baos = new ByteArrayOutputStream();
					while ((read = modelsZIS.read(b)) != -1) {
						baos.write(b, 0, read);
					}

					baos.close();
					// The entry is buffered in full before parsing.
					InputStream isModel = new ByteArrayInputStream(baos.toByteArray());
					synchronized (com.b.a.az.a()) {
						nMod3D = com.b.a.ag.b(isModel);
					}

					// models that look small on screen get their textures
					// decoded at a reduced resolution
					if (allAlpha && scaleDownModels) {
						try {
							// Tracks the largest projected size over every element of the array.
							double biggestBB = -1;
							for (int i = 0; i < nMod3D.length; i++) {
								// Elements 0-1, 2-3 and 4-5 are subtracted to get the three
								// extents.
								float[] bb = nMod3D[i].u().f();
								float width = bb[1] - bb[0];
								float height = bb[3] - bb[2];
								float depth = bb[5] - bb[4];
								double scale = nMod3D[i].q();
								double diagonal = Math.sqrt(width * width + height * height + depth * depth);
								// For example, extents 3, 4 and 12 give a diagonal of 13; with
								// zoom 2 and scale 1 the size is 6.5.
								double bB = (diagonal / AppState.getZoom()) * scale;
								if (bB > biggestBB) {
									biggestBB = bB;
								}

								Logger.logDebug("_TESTING_", nMod3D[i].l() + "\nBounding Box: " + bB);
							}

							// This is integer division. For example, a screen width of 1280 with
							// scaleDown4 80 gives a threshold of 16. The 1000 default gives 1, so
							// unmatched smallestWidthBucket values almost never scale down.
							if (biggestBB < AppState.getScreenWidth() / scaleDown4) {
								scaleFactor = 4;
							} else if (biggestBB < AppState.getScreenWidth() / scaleDown2) {
								scaleFactor = 2;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Logger.logDebug("_TESTING_", model.getModelId() + "Finishing .ser - ScaleFactor: " + scaleFactor);

				} else if ((ze.getName()).endsWith("jpg")) {

					// Decodes straight from the zip stream, which is positioned at this entry's
					// data.
					colorBitmap = decodeBitmap(modelsZIS, scaleFactor);

					allAlpha = false;

				} else if ((ze.getName()).endsWith("png")) {

					grayBitmap = decodeBitmap(modelsZIS, scaleFactor);

					allAlpha = false;
				}

				modelsZIS.closeEntry();
			}

			// With no jpg the png alone is the texture; if the png is also absent, the drawable
			// wraps null and the returned bitmap is null.
			if (colorBitmap == null) {
				txtr = new BitmapDrawable(grayBitmap);

				Logger.logDebug("_TESTING_", model.getModelId() + " One Texture file");
			} else {
				// Throws when the two images differ in size, and the outer catch then returns a
				// pair of nulls.
				txtr = combineTextures(colorBitmap, grayBitmap);
				Logger.logDebug("_TESTING_", model.getModelId() + " Combined Texture file");

			}

			Logger.logDebug("EXAMPLECO", "loadLocally: " + model.getModelId() + txtr + " - FINISHED SUCCESSFULLY!");

			return new Pair<Bitmap, com.b.a.al[]>(txtr.getBitmap(), nMod3D);
		} catch (OutOfMemoryError e) {
			// On out-of-memory, setSaving(true) is called on a ToolActivity context before the
			// pair of nulls is returned.
			if (context instanceof ToolActivity) {
				((ToolActivity) context).setSaving(true);
			}
			return new Pair<Bitmap, com.b.a.al[]>(null, null);
		} catch (Exception e) {
			AppUtils.printException(context, e);
			return new Pair<Bitmap, com.b.a.al[]>(null, null);
		} finally {
			// Runs on every exit after the stream has been opened; it is still null when no source
			// was found.
			if (modelsZIS != null) {
				try {
					modelsZIS.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Subsamples on API below 11 only when the texture limit is under 2048, on API 11 and up only
	 * on screens 800 wide or less, and in all cases when scaleFactor is above 1. It returns
	 * whatever BitmapFactory returns, which is null if decoding fails.
	 */
	private Bitmap decodeBitmap(ZipInputStream modelsZIS, int scaleFactor) {
		Bitmap bm;
		if ((Build.VERSION.SDK_INT < 11 && AppState2.textureSize < 2048) || (Build.VERSION.SDK_INT >= 11 && AppState.getScreenWidth() <= 800) || scaleFactor > 1) {
			// For example, textureSize 1024 gives 2, and scaleFactor 2 raises it to 4.
			// BitmapFactory treats inSampleSize values of 1 or less as 1, so a texture limit above
			// 2048 (which gives 0) decodes at full size.
			int inSample = 2048 / AppState2.textureSize;
			inSample *= scaleFactor;
			if (inSample < 4) { // small sample sizes are raised further on
								// old or low-resolution devices
				if (Build.VERSION.SDK_INT < 11) {
					inSample *= 4;
				} else if (AppState.getScreenWidth() <= 800) {
					inSample *= 2;
				}
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// BitmapFactory rounds this down to a power of two, so 6 decodes like 4.
			opts.inSampleSize = inSample;
			bm = BitmapFactory.decodeStream(modelsZIS, null, opts);
		} else {
			bm = BitmapFactory.decodeStream(modelsZIS);
		}

		return bm;
	}

	@SuppressWarnings("deprecation")
	private boolean downloadModelSync(Context context, ModelBase modelContainer) {
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");

		Logger.logInfo("DownloadManager", "On DownloadModelSync");
		HttpGet get = new HttpGet(modelContainer.getDownloadUrl());
		String modelFileName = getModelFileName(modelContainer);
		try {
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();

				if (entity != null) {
				InputStream inputStream = null;
				FileOutputStream fos = null;
				boolean complete = false;
					try {
						inputStream = entity.getContent();
						// MODE_PRIVATE replaces any existing file with this name.
						fos = context.openFileOutput(modelFileName, Context.MODE_PRIVATE);

						byte b[] = new byte[16 * 1024];

						int read;

						while ((read = inputStream.read(b)) != -1) {
							fos.write(b, 0, read);
						}
						fos.flush();
						fos.close();
						// Set only after the last write and close, so the finally block deletes a
						// file left part-written.
						complete = true;

					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
						if (!complete) {
							context.deleteFile(modelFileName);
						}
						if (inputStream != null) {
							inputStream.close();
						}
						entity.consumeContent();
					}
				} else {
					return false;
				}

				return true;
			}
		} catch (Exception e) {
			AppUtils.printException(context, e);
			// Aborting releases the connection held by the failed request.
			get.abort();

		} finally {
			try {
				// Each call creates its own client, so it is closed on every path.
				httpClient.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	public void setListener(ImageLoadCallback listener) {
		this.listener = listener;
	}

	/**
	 * Copies the jpg's RGB into a new ARGB_8888 bitmap and takes the alpha from the png, one row
	 * at a time so the buffers stay one row wide.
	 */
	public BitmapDrawable combineTextures(Bitmap colorBitmap, Bitmap grayBitmap) {

		BitmapDrawable txtr;

		int width = colorBitmap.getWidth(), height = colorBitmap.getHeight();
		if (width != grayBitmap.getWidth() || height != grayBitmap.getHeight()) {
			throw new IllegalStateException("image size mismatch!");
		}

		Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int[] colors = new int[width];

		int[] alphas = new int[width];
		for (int y = 0; y < height; y++) {

			colorBitmap.getPixels(colors, 0, width, 0, y, width, 1);

			grayBitmap.getPixels(alphas, 0, width, 0, y, width, 1);

			for (int x = 0; x < width; x++) {

				colors[x] &= 0x00FFFFFF; // mask alpha (set to 0)

				// Shifting left by 8 moves bits 16-23 into 24-31, so the png's red channel becomes
				// alpha; for example, 0xFF808080 << 8 masked gives 0x80000000.
				colors[x] |= (0xFF000000) & (alphas[x] << 8); // set alpha from
																// gray
			}

			combined.setPixels(colors, 0, width, 0, y, width, 1);

		}
		// Shrinks each side by the same 2048/textureSize ratio that decodeBitmap uses. For
		// example, a limit of 1024 halves the width and height.
		if (Build.VERSION.SDK_INT < 11 || AppState.getScreenWidth() <= 800 || AppState2.textureSize >= 2048) {
			txtr = new BitmapDrawable(combined);

		} else {
			int inSample = 2048 / AppState2.textureSize;
			// For example, a 1024 limit halves a 512x512 texture to 256x256.
			Bitmap scaledBitmap = BitmapUtils.scaleBitmapKeepRatio(combined, combined.getWidth() / inSample, combined.getHeight() / inSample, true);
			txtr = new BitmapDrawable(scaledBitmap);

		}

		return txtr;
	}

	/**
	 * Reads the whole file into memory in 4 KB chunks, so the file's size sets the memory used.
	 */
	public byte[] readFileBytes(File source) throws IOException {
		FileInputStream fis = new FileInputStream(source);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read;
		byte b[] = new byte[4096];
		while ((read = fis.read(b)) != -1) {
			baos.write(b, 0, read);
		}
		fis.close();
		baos.close();
		return baos.toByteArray();
	}

}
