/*
 * Represents one catalog model and its metadata. The constructor normalizes the version and takes
 * the first section's URL as the default section. copy and clone rebuild an instance through that
 * constructor, and copyFrom overwrites fields in place. getDownloadUrl fills a configured URL
 * template with either the model id or the variation and model ids. ModelManifest extends this
 * class and overrides getVersion, isAssembly and isLegacy.
 */
package com.evrinex.model.manifest;

import com.evrinex.common.data.model.CatalogItem;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.ColorVariation;
import com.evrinex.library.util.parsedObjects.FamilyItem;

import java.util.ArrayList;
import java.util.UUID;

public class ModelBase implements CatalogItem {
	private String modelName;
	private String path;
	private boolean expanded;
	private String displayName;
	private long timestamp;
	private boolean hidden = false;
	private String zipUrl;
	/**
	 * Replaced by the constructor's argument, which must not be null because the constructor reads
	 * its size.
	 */
	private ArrayList<Retailer> sections = new ArrayList<>();
	private String defaultSection;
	private Integer sortOrder;
	public ArrayList<String> tags;
	private String version;
	private String modelId;
	private boolean active;
	private boolean enabled;
	private float weight;
	private ArrayList<ColorVariation> colorVariations;
	private String variationId;
	private int priority;

	private ArrayList<FamilyItem> familyItems = new ArrayList<>();
	private String thumbnail;
	private String description;

	private float scale;
	/**
	 * A new random id for each instance; copy and clone therefore give a different guid, while
	 * copyFrom carries the source's guid over.
	 */
	private String guid = UUID.randomUUID().toString();
	private float orientation;
	private boolean fixed;
	private boolean locked;

	@Override
	public Object clone(){
        return copy();
    }

	public ModelBase(String modelName, String path, boolean expanded, String displayName, Integer sortorder, long timestamp, String modelId, boolean active, ArrayList<Retailer> sections, ArrayList<String> tags, String version, boolean enabled, float weight, ArrayList<ColorVariation> cv, String variationId, String zipUrl, String thumbnail, int priority, ArrayList<FamilyItem> familyItems) {
		this.modelName = modelName;
		this.path = path;
		this.expanded = expanded;
		this.displayName = displayName;
		this.sortOrder = sortorder;
		this.timestamp = timestamp;
		this.modelId = modelId;
		this.active = active;
		this.sections = sections;
		this.enabled = enabled;
		this.priority = priority;

		// A missing, empty or "null" version falls back to "1"
		this.version = version == null || "null".equals(version) || "".equals(version) ? "1" : version;

		this.tags = tags;
		this.weight = weight;
		// An empty section list leaves defaultSection null.
		if(sections.size() > 0) {
			defaultSection = sections.get(0).getUrl();
		}
		this.colorVariations = cv;
		this.variationId = variationId;
		this.zipUrl = zipUrl;
		this.thumbnail = thumbnail;
		this.familyItems = familyItems;
	}
	
	/**
	 * Shares the source's lists rather than duplicating them. Priority, family items, hidden,
	 * scale and orientation keep their current values. defaultSection changes only when the new
	 * sections are non-empty; otherwise the previous value stays.
	 */
	public void copyFrom(ModelBase copy) {
		this.modelName = copy.getModelName();
		this.path = copy.getPath();
		this.expanded = copy.isExpanded();
		this.displayName = copy.getDisplayName();
		this.sortOrder = copy.getSortOrder();
		this.timestamp = copy.getTimestamp();
		this.modelId = copy.getModelId();
		this.active = copy.isActive();
		this.sections = copy.getSections();
		this.enabled = copy.isEnabled();
		this.version = copy.getVersion();
		this.tags = copy.getTags();
		this.weight = copy.getWeight();
		if(getSections().size() > 0) {
			defaultSection = getSections().get(0).getUrl();
		}
		this.colorVariations = copy.getColorVariations();
		this.variationId = copy.getVariationId();
		this.zipUrl = copy.getZipUrl();
		this.thumbnail = copy.getThumbnail();
		this.guid = copy.guid;
	}

	public String getFirstTag() {
		// Gives "" for both a null and an empty tag list.
		if(tags == null || tags.size()==0) return "";
		return tags.get(0);
	}

	public String getDownloadUrl() {
		// The template comes from the "models"/"zip_url" config entry, or "" when missing, which
		// yields "". With template "a/{{ID}}/b", a non-variant with model id 7 gives "a/7/b". A
		// variant with variation id V and model id M gives "a/V/variations/variation_M/files/b":
		// the variation id fills {{ID}} and the model id fills {{VARIATION_ID}}.
		String modelZipUrl = HomeStylerUtils.getConfigString("models", "zip_url", "");
		if(isVariant()) {
			modelZipUrl = modelZipUrl.replace("{{ID}}", this.getVariationId() + "/variations/variation_{{VARIATION_ID}}/files");
			return modelZipUrl.replace("{{VARIATION_ID}}", this.getModelId());
		} else {
			return modelZipUrl.replace("{{ID}}", this.getModelId());
		}
	}
	
	/**
	 * Passes the same list objects, so both instances share them. hidden, scale, orientation,
	 * fixed and locked return to their defaults, and guid is regenerated.
	 */
	public ModelBase copy() {
        return new ModelBase(this.modelName, this.path, this.expanded, this.displayName, this.sortOrder, this.timestamp, this.modelId, this.active, this.sections, this.tags, this.version, this.enabled, this.weight, this.colorVariations, this.variationId, this.zipUrl, this.thumbnail, this.priority, this.familyItems);
    }

	public String getImageFileName() {
		// For model id "42" and timestamp 1000 this gives "iso_42_1000.jpg".
		return "iso_" + getModelId() + "_" + String.valueOf(getTimestamp()) + ".jpg";
	}

	public String getModelName() {
		return modelName;
	}

	public String getPath() {
		return path;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public String getDisplayName() {
		return displayName;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public boolean isHidden() {
		return hidden;
	}

	public String getDefaultSection() {
		return defaultSection;
	}

	public String getDescription() {
		return description;
	}
	
	public void setSortOrder(Integer index) {
		sortOrder = index;
	}
	
	public Integer getSortOrder() {
		return sortOrder;
	}

	public String getModelId() {
		return modelId;
	}

	public boolean isActive() {
		return active;
	}

	public String getVersion() {
		return version;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public ArrayList<ColorVariation> getColorVariations() {
		return colorVariations;
	}
	
	public ArrayList<FamilyItem> getFamilyItems() {
		return familyItems;
	}

	public void setFamilyItems(ArrayList<FamilyItem> familyItems) {
		this.familyItems = familyItems;
	}

	public String getVariationId() {
		return variationId;
	}

	public boolean isVariant() {
		// variationId must be non-null here; a model whose variation id equals its model id is not
		// a variant.
		return !variationId.equals(modelId);
	}

	public String getZipUrl() {
		return zipUrl;
	}
	
	/**
	 * True for a product made of parts (a ModelManifest).
	 */
	public boolean isAssembly() {
		return false;
	}

	/**
	 * A fixed product gets no delete button; a locked one is not moved by gestures. Nothing sets
	 * either yet.
	 */
	public boolean isFixed() {
		return fixed;
	}

	public boolean isLocked() {
		return locked;
	}

	public float getOrientation() {
		return orientation;
	}

	public void setOrientation(float orientation) {
		this.orientation = orientation;
	}

	public boolean isLegacy(){
		return false;
	}

	public ArrayList<Retailer> getSections() {
		return sections;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	/**
	 * Stays 0 until setScale is called, including on copies.
	 */
	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public int getPriority() {
		return priority;
	}

	public FamilyItem findFamilyItem(String id){
		// Linear scan that returns the first item whose id matches, or null when none does; each
		// item id must be non-null.
		for(int i = 0; i < familyItems.size(); i++){
			if(familyItems.get(i).getId().equals(id)){
				return familyItems.get(i);
			}
		}
		return null;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
