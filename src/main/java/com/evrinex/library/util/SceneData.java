/*
 * Holds one scene's camera, image size, optional reference cube and tree of placed items, parsed
 * from a JSON string and written back as JSON. The parsing constructor also pushes camera state
 * into AppState (camera transform, rotation-aligned flag, vertical FOV, rotated anim points).
 * toJson reads the camera transform and scale lock back from AppState, so saving depends on that
 * shared state as well as on the fields. On load, positions and cube corners are scaled by 160/24
 * and rotated PI about X; on save they are scaled by 0.15 (24/160) with the same rotation. Static
 * helpers refit field-of-view angles between aspect ratios and build scene rotation matrices.
 */
package com.evrinex.library.util;

import com.evrinex.library.util.parsedObjects.AutosaveItem;
import com.evrinex.model.manifest.ModelBase;
import com.lannonia.core.Model3D;
import com.lannonia.core.Point3D;
import com.lannonia.core.Transform;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Scene description that is read from and written to the scene JSON format.
 */
public class SceneData implements Serializable {

	/**
	 * Compared case-insensitively with "1.1" by the FOV fitting helpers to pick the legacy path;
	 * "1.10" sorts above "1.1", "1.09" below.
	 */
	public String version;
	public SceneItem[] models;
	public float globalScale;
	/**
	 * Held in radians; the JSON holds degrees and toJson converts back.
	 */
	public float cameraXFov;
	public float cameraYFov;
	/**
	 * 1 when the JSON has no bgBrightness.
	 */
	public float bgBrightness;
	/**
	 * Taken from AppState.getAnimB() after the constructor rotates it a quarter turn about Z.
	 */
	public Point3D xAxis;
	public Point3D yAxis;
	/**
	 * Falls back to the time of parsing when the JSON value is missing or does not match
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public Date timeStamp;
	public String sceneName;
	/**
	 * After parsing, width is never less than height.
	 */
	public int width;
	public int height;
	/**
	 * Five entries when present: four parsed corners plus a copy of the first; null when the JSON
	 * has no cube.
	 */
	public Point3D[] cubeCorners;
	public boolean scaleLock = false;

	/**
	 * One placed product. Only the ids, position, yRot, scale, zIndex, locked, brightness and
	 * children round-trip through toJson; the node, extraData and info fields are not serialized.
	 */
	public static class SceneItem {
		/**
		 * Always set; equals productId when the JSON item has no variationId.
		 */
		public String variationId;
		public String productId;
		/**
		 * Scene units: the file coordinate times 160/24, then rotated PI about X together with
		 * posY and posZ.
		 */
		public float posX;
		public float posY;
		public float posZ;
		/**
		 * Negated relative to the file value.
		 */
		public float yRot;
		/**
		 * Scene units: file scale * 0.01 / 0.15, so a file value of 15 becomes 1.
		 */
		public float scale;
		/**
		 * 200 when the JSON omits zIndex.
		 */
		public int zIndex;
		public SceneItem[] children;
		public Model3D mainNode;
		public Model3D altNode;
		public Model3D hoverNode;
		public boolean locked;
		public ModelBase extraData;
		public SceneController info;

		// a list of sub-nodes that can be found via name
		public Hashtable<String, Model3D> nodesByName = new Hashtable<String, Model3D>();
		
		/**
		 * Also 1 when the JSON omits brightness.
		 */
		public float brightness = 1;
	}

	/**
	 * Leaves models and timeStamp null; both must be assigned before toJson or toUploadJson, which
	 * iterate models and format the time stamp.
	 */
	public SceneData()
	{
	}
	
	/**
	 * Parses a scene JSON string; fullscreenMode only matters when scaleLock cannot be read.
	 * Missing sceneName, version, imageSize, globalScale, cameraXFOV, cameraYFOV, matrix or models
	 * throws JSONException. AppState is updated before models are parsed, so a failure there still
	 * leaves the new camera state in place.
	 */
	public SceneData(String sd, String fullscreenMode) throws JSONException {
		JSONObject jsonobj = new JSONObject(sd);

		sceneName = jsonobj.getString("sceneName");
		version = jsonobj.getString("version");

		width = jsonobj.getJSONObject("imageSize").getInt("Width");
		height = jsonobj.getJSONObject("imageSize").getInt("Height");

		if (width < height) {
			// keep the image size in landscape orientation
			int t = width;
			// Example: Width 1080, Height 1920 is stored as width 1920, height 1080.
			width = height;
			height = t;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		try {
			// A missing key fails to parse like a malformed one, so both take the current-time
			// fallback.
			timeStamp = sdf.parse(jsonobj.optString("timeStamp"));
		} catch (ParseException e) {
			timeStamp = new Date();
		}

		try {
			// getBoolean throws when the key is absent or not a boolean; only then is
			// fullscreenMode consulted: "4" locks scale, while "1", null or anything else leaves
			// it unlocked.
			scaleLock = jsonobj.getBoolean("scaleLock");
		} catch (Exception e) {
			if ("1".equals(fullscreenMode)) {
				scaleLock = false;
			} else if ("4".equals(fullscreenMode)) {
				scaleLock = true;
			} else {
				scaleLock = false;
			}
		}
		
		// Values are parsed from strings, so non-numeric text throws NumberFormatException out of
		// the constructor.
		globalScale = Float.parseFloat(jsonobj.getString("globalScale"));
		cameraXFov = Float.parseFloat(jsonobj.getString("cameraXFOV"));
		// Stored in radians; toJson writes Math.toDegrees of it back.
		cameraXFov = (float) Math.toRadians(cameraXFov);

		cameraYFov = Float.parseFloat(jsonobj.getString("cameraYFOV"));
		cameraYFov = (float) Math.toRadians(cameraYFov);

		bgBrightness = (float) jsonobj.optDouble("bgBrightness", 1);

		// Values fill m in order: more than 16 entries overflow the array, fewer leave trailing
		// zeros.
		JSONArray cameraMat = jsonobj.getJSONArray("matrix");
		float[] m = new float[16];
		for (int i = 0; i < cameraMat.length(); i++) {
			m[i] = (float) cameraMat.getDouble(i);
		}

		Transform camT = new Transform();
		camT.setValues(m);
		// The camera is kept in AppState rather than in a field; toJson later reads it from there.
		AppState.setCameraTransform(camT);


		AppState.setCameraRotationAligned(HomeStylerUtils.optJsonBoolean(jsonobj, "camera_rotation_aligned", false));
		// Converted back from the radians just computed, so it matches the file's cameraYFOV up to
		// float rounding.
		AppState.setVerticalFovDegrees((float) Math.toDegrees(cameraYFov));

		Point3D z = new Point3D(0, -1, 0);
		z.matMul(camT);
    	VectorUtils.computeAngle(camT, z, true);

		// The quarter turn is applied before the points are captured as xAxis and yAxis.
		AppState.getAnimB().rotateZ((float) Math.PI / 2);
		AppState.getAnimA().rotateZ((float) Math.PI / 2);

		xAxis = AppState.getAnimB();
		yAxis = AppState.getAnimA();

		// Only the first four entries are read; fewer than four throw JSONException.
		if (jsonobj.has("cube")) {
			JSONArray cube = jsonobj.getJSONArray("cube");
			cubeCorners = new Point3D[5];
			for (int i = 0; i < 4; i++) {
				Point3D corner = new Point3D(cube.getJSONObject(i).getDouble("x"), cube.getJSONObject(i).getDouble("y"), cube.getJSONObject(i).getDouble("z"));
				// Same load transform as item positions: a file corner (3, 0, 0) scales to (20, 0,
				// 0) before the rotation.
				corner.scalarMul(160 / 24f);
				corner.rotateX((float) Math.PI);
				cubeCorners[i] = corner;
			}
			// toJson writes only the first four corners, never this copy.
			cubeCorners[4] = new Point3D(cubeCorners[0]);
		}

		// Parsed last, after all AppState updates.
		models = parseItems(jsonobj.getJSONArray("models"));
	}

	/**
	 * Recursively converts a JSON array of items in order, descending into an item's own models
	 * array for its children. Missing isLocked, productId, x, y, z, yRot or scale throws
	 * JSONException, and a non-string productId fails the cast.
	 */
	private SceneItem[] parseItems(JSONArray models) throws JSONException {
		ArrayList<SceneItem> modelsList = new ArrayList<SceneItem>();
		
		int l = models.length();
		for (int i = 0; i < l; i++) {
			JSONObject jo = models.getJSONObject(i);
			SceneItem si = new SceneItem();

			si.locked = jo.getBoolean("isLocked");
			si.variationId = (String) jo.get("productId");

			// With variationId present, productId keeps the productId value; without it, both ids
			// hold that value.
			if (jo.has("variationId")) {
				si.productId = (String) jo.get("productId");
				si.variationId = jo.optString("variationId");
			} else {
				si.productId = si.variationId;
			}
			
			si.brightness = (float) jo.optDouble("brightness", 1);

			si.posX = (float) jo.getDouble("x");
			si.posY = (float) jo.getDouble("y");
			si.posZ = (float) jo.getDouble("z");
			Point3D pt = new Point3D(si.posX, si.posY, si.posZ);
			// File (3, 6, 9) scales to (20, 40, 60) before the X rotation.
			pt.scalarMul(160 / 24f);
			pt.rotateX((float) Math.PI);
			// b, c and d are read back as x, y and z, the same order writeModel writes them in.
			si.posX = pt.b;
			si.posY = pt.c;
			si.posZ = pt.d;
			si.zIndex = jo.optInt("zIndex", 200);

			// Negated again in writeModel, so the file value round-trips.
			si.yRot = -(float) jo.getDouble("yRot");

			// convert from file units to scene units
			si.scale = (float) jo.getDouble("scale") * 0.01f / 0.15f;

			if (jo.has("models")) {
				si.children = parseItems(jo.getJSONArray("models"));
			}

			modelsList.add(si);
		}

		return modelsList.toArray(new SceneItem[modelsList.size()]);
	}

	/**
	 * Builds an upload payload: toJson's scene string as content, metadata from the AutosaveItem
	 * and an items array built by writeItem. Needs at least three entries in item.getImages(). Any
	 * exception, including one from writeItem, is printed and yields null.
	 */
	public String toUploadJson(AutosaveItem item) {
		JSONStringer js = new JSONStringer();

		try {
			js.object().key("id").value(item.getItemID()).key("content").value(toJson()).key("title").value(item.getTitle());

			js.key("images").array();
			js.value(item.getImages().get(0));
			js.value(item.getImages().get(1));
			js.value(item.getImages().get(2));
			js.endArray();

			js.key("mask").value(item.getMaskPath()).key("d").value(item.getDescription()).key("pro").value(item.getPro()).key("uid").value(item.getUserID()).key("uthumb").value(item.getUserThumb()).key("uname").value(item.getAuthor())
					.key("lk").value(item.getLikes()).key("cmt").value(item.getComments()).key("pcnt").value(0).key("rt").value(0);

			js.key("items").array();
			// Only top-level models are written here; their children are not added to items.
			for (SceneItem sceneItem : models) {
				writeItem(sceneItem, js);
			}
			js.endArray();
			js.key("er").value("-1").key("erMessage").value("");

			js.endObject();

			return js.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Looks up the cached product JSON by variationId, unwraps an inner item object when present,
	 * and writes it with short keys. A source flagged _IS_FROM_MODEL_ already uses short keys (u,
	 * z, n, v, vu, t, r); otherwise the long keys (id, zIndex, name, vendor, vendorUrl, tp,
	 * retailers) are mapped onto them. The output is always flagged true, so it reads back through
	 * the short-key branch.
	 */
	private void writeItem(SceneItem sceneItem, JSONStringer js) throws JSONException {

		String jString = AppState.getCachedProduct(sceneItem.variationId);
		// A null or invalid cached string makes this constructor throw, which ends in
		// toUploadJson's catch.
		JSONObject item = new JSONObject(jString);
		JSONObject item1 = item.optJSONObject("item");
		if (item1 != null) {
			item = item1;
		}

		boolean isFromModel = item.optBoolean("_IS_FROM_MODEL_", false);

		js.object()
			.key("u").value(item.optString(isFromModel ? "u" : "id"))
			.key("parentId").value(item.optString("parentId"))
			.key("s").value(item.optString("s"))
			.key("z").value(item.optString(isFromModel ? "z" : "zIndex"))
			.key("n").value(item.optString(isFromModel ? "n" : "name"))
			.key("v").value(item.optString(isFromModel ? "v" : "vendor"))
			.key("vu").value(item.optString(isFromModel ? "vu" : "vendorUrl"))
			.key("t").value(item.optString(isFromModel ? "t" : "tp"))
			.key("version").value(item.optString("version"))
			.key("_IS_FROM_MODEL_").value(true);

		js.key("r").array();
		// A missing retailers or images array throws JSONException and aborts the whole upload
		// payload.
		JSONArray retail = item.getJSONArray(isFromModel ? "r" : "retailers");
		for (int i = 0; i < retail.length(); i++) {
			js.object()
				.key("n")
				.value(retail.getJSONObject(i).optString(isFromModel ? "n" : "name"))
				.key("u")
				.value(retail.getJSONObject(i).optString(isFromModel ? "u" : "url"))
				.key("p")
				.value(retail.getJSONObject(i).optString(isFromModel ? "p" : "price"))
				.endObject();
		}
		js.endArray();

		js.key("images").array();
		JSONArray images = item.getJSONArray("images");
		for (int i = 0; i < images.length(); i++) {
			js.value(images.get(i));
		}
		js.endArray();

		js.endObject();
	}

	/**
	 * Writes the scene in the key layout the constructor reads, with FOVs back in degrees. The
	 * camera matrix, rotation-aligned flag and scaleLock come from AppState; the scaleLock field
	 * is not written. Any exception, such as a null timeStamp or models, is caught and yields
	 * null.
	 */
	public String toJson() {

		JSONStringer js = new JSONStringer();

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			js.object()
				.key("sceneName").value(sceneName)
				.key("timeStamp").value(sdf.format(timeStamp))
				.key("version").value(version)
				.key("camera_rotation_aligned").value(AppState.getCameraRotationAligned())
				.key("globalScale").value(globalScale)
				.key("bgBrightness").value(bgBrightness)
				.key("scaleLock").value(AppState.scaleLocked)
				.key("cameraXFOV").value(Math.toDegrees(cameraXFov))
				.key("cameraYFOV").value(Math.toDegrees(cameraYFov))
				.key("imageSize").object()
					.key("Width").value(width)
					.key("Height").value(height)
				.endObject();

			float m[] = AppState.getCameraTransform().getValues();

			js.key("matrix").array();
			// Exactly 16 values are expected from AppState.getCameraTransform().
			for (int i = 0; i < 16; i++) {
				js.value(m[i]);
			}
			js.endArray();

			if (cubeCorners != null) {
				js.key("cube").array();
	
				// 0.15 is 24/160, the inverse of the load scale: a corner held at (20, 0, 0)
				// before rotation goes back to x = 3.
				for (int i = 0; i < 4; i++) {
					Point3D corner = new Point3D(cubeCorners[i]);
					corner.scalarMul(0.15f);
					corner.rotateX((float) Math.PI);
					js.object().key("x").value(corner.b).key("y").value(corner.c).key("z").value(corner.d).endObject();
				}
				js.endArray();
			}

			js.key("models").array();

			// models must be non-null here.
			for (SceneItem sceneItem : models) {
				writeModel(sceneItem, js);
			}

			js.endArray();

			js.endObject();

			return js.toString();
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Inverse of the per-item load in parseItems. It recurses into children and omits the models
	 * key when an item has none, so leaf items round-trip without an empty array.
	 */
	private void writeModel(SceneItem sceneItem, JSONStringer js) throws JSONException {
		Point3D pos = new Point3D(sceneItem.posX, sceneItem.posY, sceneItem.posZ);
		pos.scalarMul(0.15f);
		pos.rotateX((float) Math.PI);

		js.object()
			.key("productId").value(sceneItem.productId)
			.key("variationId").value(sceneItem.variationId)
			.key("scale").value(sceneItem.scale * .15f / 0.01)
			.key("yRot").value(-sceneItem.yRot)
			.key("x").value(pos.b)
			.key("y").value(pos.c)
			.key("z").value(pos.d)
			.key("zIndex").value(sceneItem.zIndex)
			.key("isLocked").value(sceneItem.locked)
			.key("brightness").value(sceneItem.brightness);

		if (sceneItem.children != null && sceneItem.children.length > 0) {
			js.key("models").array();
			for (SceneItem child : sceneItem.children) {
				writeModel(child, js);
			}
			js.endArray();
		}

		js.endObject();
	}

	/**
	 * Refits the FOV with fitHorizontalFov, then applies 2 * atan(targetWidth / targetHeight *
	 * tan(fov / 2)). Example: 60 degrees left unchanged by the fit, 16:9 target: tan 30 degrees =
	 * 0.577 times 1.778 gives 1.026, so the result is about 91.5 degrees.
	 */
	public static float toVerticalFov(float fov, float sourceWidth, float sourceHeight, float targetWidth, float targetHeight,
			String version) {
		
		float actualFov = fitHorizontalFov(fov, sourceWidth, sourceHeight, targetWidth, targetHeight, version);
		float correction = targetWidth / targetHeight;
        actualFov = (float) Math.atan(correction * Math.tan(actualFov / 2)) * 2;
        return actualFov;
	}

	/**
	 * Same aspect step as toVerticalFov, applied after fitVerticalFov instead.
	 */
	public static float toHorizontalFov(float fov, float sourceWidth, float sourceHeight, float targetWidth, float targetHeight,
			String version) {
		
		float actualFov = fitVerticalFov(fov, sourceWidth, sourceHeight, targetWidth, targetHeight, version);
		float correction = targetWidth / targetHeight;
        actualFov = (float) Math.atan(correction * Math.tan(actualFov / 2)) * 2;
        return actualFov;
	}

	/**
	 * Source is cameraYFov in radians and the stored landscape width and height.
	 */
	public float getVerticalFov(float targetWidth, float targetHeight) {
		return toVerticalFov(this.cameraYFov, this.width, this.height, targetWidth, targetHeight, version);
	}

	/**
	 * When the source is at least as wide as the destination, the angle is unchanged, except for
	 * versions at or below "1.1" with source aspect at least 4/3. Those scale tan(fov / 2) by 4/3
	 * over the source aspect. Example: 16:9 source, 60 degrees: tan 30 degrees times 0.75 is
	 * 0.433, giving about 46.8 degrees. A narrower source scales tan(fov / 2) by source over
	 * destination aspect, with the same legacy 4/3 step applied first for old versions.
	 */
	public static float fitHorizontalFov(float fov, float sourceWidth, float sourceHeight, float destWidth, float destHeight, String version) {
		float sourceAspectRatio = sourceWidth / sourceHeight;
		float destAspectRatio = destWidth / destHeight;

		float hFovApparent = fov;
		if (sourceAspectRatio >= destAspectRatio) {
			if (version.compareToIgnoreCase("1.1") <= 0 && (4f / 3f) <= sourceAspectRatio) {
				hFovApparent = 2 * (float) Math.atan((4f / 3f) / sourceAspectRatio * Math.tan(hFovApparent / 2));
			}
		} else if (version.compareToIgnoreCase("1.1") <= 0) {
			if ((4f / 3f) <= sourceAspectRatio) {
				hFovApparent = 2 * (float) Math.atan((4f / 3f) / sourceAspectRatio * Math.tan(hFovApparent / 2));
			}
			hFovApparent = 2 * (float) Math.atan(sourceAspectRatio / destAspectRatio * Math.tan(hFovApparent / 2));
		} else {
			hFovApparent = 2 * (float) Math.atan(sourceAspectRatio / destAspectRatio * Math.tan(hFovApparent / 2));
		}
        return hFovApparent;
	}
	
	/**
	 * Mirrors fitHorizontalFov with the comparison reversed and the legacy 4/3 step keyed on the
	 * destination aspect, scaling by destination aspect over 4/3. When the source is wider,
	 * tan(fov / 2) is scaled by source over destination aspect. For legacy versions that runs
	 * before the 4/3 step rather than after it.
	 */
	public static float fitVerticalFov(float fov, float sourceWidth, float sourceHeight, float destWidth, float destHeight, String version) {
		float sourceAspectRatio = sourceWidth / sourceHeight;
		float destAspectRatio = destWidth / destHeight;

		float yFovApparent = fov;
		if (sourceAspectRatio <= destAspectRatio) {
			if (version.compareToIgnoreCase("1.1") <= 0 && (4f / 3f) <= destAspectRatio) {
				yFovApparent = 2 * (float) Math.atan(destAspectRatio / (4f / 3) * Math.tan(yFovApparent / 2));
			}
		} else if (version.compareToIgnoreCase("1.1") <= 0) {
			yFovApparent = 2 * (float) Math.atan(Math.tan(yFovApparent / 2) * (sourceAspectRatio / destAspectRatio)); 
			if ((4f / 3f) <= destAspectRatio) {
				yFovApparent = 2 * (float) Math.atan(destAspectRatio / (4f / 3) * Math.tan(yFovApparent / 2));
			}
		} else {
			yFovApparent = 2 * (float) Math.atan(sourceAspectRatio / destAspectRatio * Math.tan(yFovApparent / 2));
		}
		
		return yFovApparent;
		
	}

	/**
	 * Fits cameraYFov, not cameraXFov.
	 */
	public float getHorizontalFov(float targetWidth, float targetHeight) {
		return fitHorizontalFov(this.cameraYFov, this.width, this.height, targetWidth, targetHeight, version);
	}
	
	/**
	 * Builds an orientation from the normalized up vector and the normalized forward vector turned
	 * PI about X, inverts it, then adds a quarter-turn rotation.
	 */
	public static Transform lookRotation(Point3D up, Point3D forward) {
		Point3D z1 = forward.normalize();
		z1.rotateX((float) Math.PI);

		Point3D y = up.normalize();

		Transform rBuild = new Transform();
		rBuild.setOrientation(y, z1);
		rBuild = rBuild.invert();
		rBuild.rotate((float) Math.PI / 2);
		return rBuild;
	}
	
	/**
	 * Starts from new Transform(rotMatrix), rotates it by minus a quarter turn, mirrors it with
	 * VectorUtils.mirrorMatrix and returns the inverse of the mirrored matrix.
	 */
	public static Transform toSceneMatrix(Transform rotMatrix) {
		rotMatrix = new Transform(rotMatrix);

		rotMatrix.rotate((float) -Math.PI / 2);
		rotMatrix.invert();

		rotMatrix = VectorUtils.mirrorMatrix(rotMatrix);

		rotMatrix = rotMatrix.invert();

		return rotMatrix;
	}
	
	/**
	 * Maps a vector into scene space using AppState's camera transform. The tilt angle is measured
	 * from the mirrored scene matrix's up direction, and the vector is then scaled, tilted about
	 * Y, rotated PI about X and shifted. Example: input (10, 0, 0) scales to (1, 0, 0) before the
	 * rotations.
	 */
	public static Point3D toSceneVector(Point3D zAxis) {
		Transform rotMatrix = toSceneMatrix(AppState.getCameraTransform());

		// force proper world up
		Transform st = VectorUtils.mirrorMatrix(rotMatrix);
		Point3D zUp = new Point3D(0, -1, 0);
		zUp.matMul(st);
		float tilt = VectorUtils.computeAngle(st.invert(), zUp, false);

		Point3D lev = new Point3D(zAxis);

		// scale to scene size
		lev.scalarMul(0.10f);

		// apply the camera tilt
		lev.rotateY(tilt);

		lev.rotateX((float) Math.PI);
		// compensate for camera height
		lev.c -= 1;
		// Negating b mirrors the first component after the other steps.
		lev.b = -lev.b;

		return lev;
	}
}
