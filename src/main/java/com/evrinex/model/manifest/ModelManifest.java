/*
 * Models a legacy assembly whose parts are ManifestProducts. The scene-item constructor builds the
 * parts from a scene item's children. The other constructor stores a key and leaves the parts to
 * parseJson, which also reads meta version, origin and bounding box. getVersion reports the parsed
 * meta version instead of the base class's normalized one. withSource copies the base fields and
 * rebuilds the parts from another scene item.
 */
package com.evrinex.model.manifest;

import com.evrinex.library.util.SceneData;
import com.evrinex.library.util.parsedObjects.ColorVariation;
import com.evrinex.library.util.parsedObjects.FamilyItem;
import com.lannonia.core.Point3D;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A legacy manifest. loadState and layoutType are 0 until the scene-item constructor fills products
 * and sets them to 1; parseJson leaves them unchanged.
 */
public class ModelManifest extends ModelBase {
	/**
	 * Null until the scene-item constructor or a successful parseJson assigns a list.
	 */
	ArrayList<ManifestProduct> products;
	String origin;
	String version2;
	Point3D boundingBox;
	String key;
	String name;
	int loadState = 0;
	int layoutType = 0;
	String manifestData;
	
	public ModelManifest(ModelBase copy, SceneData.SceneItem model) {
		super(copy.getModelName(), copy.getPath(), copy.isExpanded(), copy.getDisplayName(), copy.getSortOrder(), copy.getTimestamp(), copy.getModelId(), copy.isActive(), copy.getSections(), copy.getTags(), copy.getVersion(), copy.isEnabled(), copy.getWeight(), copy.getColorVariations(), copy.getVariationId(), copy.getZipUrl(), copy.getThumbnail(),copy.getPriority(), copy.getFamilyItems());
		
		this.products = new ArrayList<ManifestProduct>();
		for(SceneData.SceneItem product : model.children){
			// The child's variationId becomes the product id and its productId becomes the label.
			this.products.add(new ManifestProduct(product.variationId, product.productId, product.posX, product.posY, product.posZ, product.yRot));
		}
		loadState = 1;
		layoutType = 1;
	}

	public ModelManifest(String modelName, String path, boolean expanded, String displayName, Integer sortorder, long timestamp, String modelId, boolean active, ArrayList<Retailer> sections, ArrayList<String> tags, String version, boolean enabled, float weight, ArrayList<ColorVariation> cv, String variationId, String zipUrl, String key, String thumbnail, int priority, ArrayList<FamilyItem> familyItems) {
		// products stays null here until parseJson runs.
		super(modelName, path, expanded, displayName, sortorder, timestamp, modelId, active, sections, tags, version, enabled, weight, cv, variationId, zipUrl, thumbnail, priority, familyItems);
		this.key = key;
		loadState = 0;
	}
	
	public void parseJson(String jsonString) {
		try {
			JSONObject roomInfo = new JSONObject(jsonString);
			// "meta" and "Products" are required; a missing one raises JSONException.
			JSONObject metaInfo = roomInfo.getJSONObject("meta");
			version2 = metaInfo.optString("version");
			origin = metaInfo.optString("origin");
			JSONObject boxInfo = roomInfo.optJSONObject("boundingBox");
			if(boxInfo == null) {
				// No bounding box gives a Point3D from its no-argument constructor; missing
				// lengths read as NaN.
				boundingBox = new Point3D();
			} else {
				boundingBox = new Point3D(boxInfo.optDouble("xLen"), boxInfo.optDouble("yLen"), boxInfo.optDouble("zLen"));
			}
			JSONArray product = roomInfo.getJSONArray("Products");
			// A fresh list is assigned only after meta and bounding box succeed, so a missing
			// "Products" leaves version2, origin and boundingBox updated but products unchanged.
			this.products = new ArrayList<ManifestProduct>();
			for(int i=0;i<product.length();i++){
				// A non-object entry throws ClassCastException, which the catch below does not
				// handle.
				JSONObject temp = (JSONObject)product.get(i);
				JSONObject position = temp.getJSONObject("position");
				// The "id" value serves as both product id and label. optInt truncates a
				// fractional rotation, so 90.7 becomes 90, and a missing rotation becomes 0.
				products.add(new ManifestProduct(temp.optString("id"), temp.optString("id"), position.optDouble("x"), position.optDouble("y"), position.optDouble("z"), temp.optInt("rotation")));
			}
		} catch (JSONException e) {
			// On a parse error the stack trace is printed and the fields already set remain.
			e.printStackTrace();
		}
	}
	
	@Override
	public String getVersion() {
		return version2;
	}

	@Override
	public boolean isAssembly() {
		return true;
	}

	/**
	 * The URL of the assembly data (the product's "model.modelUrl").
	 */
	public String getAssemblyId() {
		return key;
	}

	/**
	 * 0: part positions in hundredths with y and z swapped and rotations in degrees (the format
	 * parseJson reads); 1: positions and rotations used as they are.
	 */
	public int getLayoutType() {
		return layoutType;
	}

	/**
	 * Keeps the raw assembly data the parts are parsed from.
	 */
	public void setManifestData(String manifestData) {
		this.manifestData = manifestData;
	}

	public ArrayList<ManifestProduct> getProducts() {
		return products;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setName(String modelName) {
		this.name = modelName;
	}
	
	@Override
	public boolean isLegacy(){
		return true;
	}

	public int getLoadState() {
		return loadState;
	}
	
	public ModelManifest withSource(final SceneData.SceneItem json) {
		// The copy carries a new guid; the returned manifest's key and name are null and its
		// loadState is 1.
		final ModelBase clone = super.copy();
		return new ModelManifest(clone, json);
	}
}
