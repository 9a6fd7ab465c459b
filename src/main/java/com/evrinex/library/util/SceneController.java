/*
 * Groups 3D models under one root model and keeps the scene's item list and labels beside them.
 * initRoot builds the root once, from the stored translation or from the scene's saved position,
 * depending on the manifest's load state. getBounds and rescaleSprites expect the root to exist,
 * so initRoot has to run first. detach ungroups the sprites while keeping their world placement,
 * and release unparents them and empties the tables.
 */
package com.evrinex.library.util;

import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.util.SceneData.SceneItem;
import com.evrinex.model.manifest.ModelBase;
import com.evrinex.model.manifest.ModelManifest;
import com.lannonia.core.Model3D;
import com.lannonia.core.ModelFactory;
import com.lannonia.core.Point3D;
import com.lannonia.core.Transform;

import java.util.ArrayList;
import java.util.Hashtable;

public class SceneController {
	private Hashtable<String,Model3D> sprites			= new Hashtable<String,Model3D> ();

	public Hashtable<String,String> labels = new Hashtable<String, String>();
	private Model3D rootSprite = null;
	public float rotation = 0;
	private Point3D translation = new Point3D(0, 0, 0);
	
	private Hashtable<String,Transform> matrices 	= new Hashtable<String,Transform> ();
	private Hashtable<String,Transform> savedMatrices 	= new Hashtable<String,Transform> ();
	private Hashtable<String,Float> depths 	= new Hashtable<String,Float> ();
	
	public float scale = 1, offset = 0;
	
	private float zoom = 1;
	private ModelManifest context;
	private ArrayList<ModelBase> items = new ArrayList<ModelBase>();
	
	public void initRoot(SceneItem scene) {
		// Only the first call builds the root; later calls do nothing, even when given a different
		// scene.
		if (rootSprite == null) {
			rootSprite = ModelFactory.createModel(0, 0);
			// This works out to 15 times the scene scale; e.g. scene.scale 2 gives a root scale of
			// 30.
			rootSprite.setScale((float)0.15*scene.scale / 0.01f);
			
			// State 0 uses the translation from setTranslation, so that must be called beforehand.
			// State 1 uses the saved pose and keeps yRot in offset. Any other state leaves the
			// root untranslated.
			switch(context.getLoadState()) {
			case 0:
				rootSprite.translate(translation.b, translation.c, translation.d);
				break;
			case 1:
				rootSprite.translate(scene.posX, scene.posY, scene.posZ);
				rootSprite.rotateY(scene.yRot);
				offset = scene.yRot;
				break;
			}


			rootSprite.build();
		}
		
	}

	public SceneController(ModelManifest context) {
		this.context = context;
	}
	
	public float[] getBounds() {
		float[] bounds = new float[6];
		// Start values lie beyond any expected extent, so the first box replaces them; with no
		// sprites the result keeps these inverted values.
		float left = 100000, right = -100000, top = 100000, bottom = -100000, front = -100000, back = 100000;
		
		try {
			Model3D root = getRootSprite();
			
			for (String key : sprites.keySet()) {
				Model3D in = sprites.get(key);
				float[] bb = in.getMesh().getBoundingBox();
				float l = bb[0], r = bb[1], t = bb[2], y = bb[3], f = bb[4], b = bb[5];
					
				// Each mesh box is shifted by the root translation only; root scale and rotation
				// are not applied.
				l = l + root.getTranslation().b;
				r = r + root.getTranslation().b;
				t = t + root.getTranslation().c;
				y = y + root.getTranslation().c;
				f = f + root.getTranslation().d;
				b = b + root.getTranslation().d;

				if (l < left) left = l;
				if (r > right) right = r;
				if (t < top) top = t;
				if (y > bottom) bottom = y;
				if (f < back) back = f;
				if (b > front) front = b;
			}
			
			bounds[0] = left;
			bounds[1] = right;
			bounds[2] = top;
			bounds[3] = bottom;
			bounds[4] = back;
			bounds[5] = front;
			
			return bounds;
		}
		catch (Exception e) {
			AppUtils.printException(HomeStylerApplication.getContext(), e);
		}
		
		return bounds;
	}
	
	public void rescaleSprites() {
		float rs = rootSprite.getScale();
		
		scale = rs;
		
		for (String guid : sprites.keySet()) {
			Model3D sprite = sprites.get(guid);
			Transform s = sprite.getWorldTransform();
			
			rootSprite.setScale(1f);
			Transform m = sprite.getWorldTransform();
			// The copy gets row 3 reset to 0,0,0,1, which drops the position part of the world
			// transform before it becomes the sprite's local transform.
			Transform t = new Transform(m);
			
			// zero out the bias matrix positions
			t.setRow(3, 0f,  0f, 0f, 1f);
			
			
			sprite.addParent(rootSprite);
			sprite.setTransform(t);
			
			sprite.setRotation(s);
			sprite.setScale(rs * sprite.getScale());
			
			// The root scale is restored on each pass, so the next sprite's first world transform
			// is again read at scale rs.
			rootSprite.setScale(rs);
		}
	}

	public Hashtable<String,Model3D> getSprites() {
		return sprites;
	}

	public Model3D getRootSprite() {
		return rootSprite;
	}

	public void setTranslation(Point3D trans) {
		translation = trans;
	}

	public ModelManifest getContext() {
		return context;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void replaceSprite(Model3D oldSprite, Model3D newSprite) {
		// Each sprite is keyed by its own name; if both names match, the new sprite simply
		// overwrites the old entry.
		this.sprites.remove(oldSprite.getName());
		this.sprites.put(newSprite.getName(), newSprite);
		
		this.getRootSprite().addChild(newSprite);
	}

	public void replaceItem(String oldGuid, ModelBase newItem) {
		ArrayList<ModelBase> items = this.getItems();
		
		for (int i = 0;  i < items.size();  ++i) {
			// Only the first match is replaced. The new item takes over the old guid, so
			// findItem(oldGuid) still finds it; with no match, nothing changes.
			if (items.get(i).getGuid().equals(oldGuid)) {
				newItem.setGuid(oldGuid);
				items.set(i, newItem);
				break;
			}
		}
	}

	public ModelBase findItem(String guid) {
		ArrayList<ModelBase> items = this.getItems();
		
		for (int i = 0;  i < items.size();  ++i) {
			if (items.get(i).getGuid().equals(guid)) {
				return items.get(i);
			}
		}
		
		return null;
	}

	public ArrayList<ModelBase> getItems() {
		return items;
	}

	/**
	 * Ungroups: every sprite leaves the root and keeps where it is in the world.
	 */
	public void detach() {
		if (rootSprite == null) {
			return;
		}
		for (Model3D sprite : sprites.values()) {
			Transform world = sprite.getWorldTransform();
			// e.g. a sprite scale of 2 under a root scale of 15 gives 30.
			float worldScale = sprite.getScale() * rootSprite.getScale();
			sprite.removeParent(rootSprite);
			sprite.setScale(1f);

			Transform t = new Transform();
			// The new local transform carries only the world position from row 3.
			t.setRow(3, world.axes[3][0], world.axes[3][1], world.axes[3][2], 1f);
			sprite.setTransform(t);
			Transform r = new Transform();
			for (int i = 0; i < 3; i++) {
				r.setRow(i, world.axes[i][0] / worldScale, world.axes[i][1] / worldScale, world.axes[i][2] / worldScale, 0f);
			}
			sprite.setRotation(r);
			sprite.setScale(worldScale);
		}
	}

	/**
	 * Drops the sprites once the assembly is gone from the scene.
	 */
	public void release() {
		if (rootSprite != null) {
			for (Model3D sprite : sprites.values()) {
				sprite.removeParent(rootSprite);
			}
		}
		// The tables are cleared even without a root. rootSprite itself is kept, so a later
		// initRoot will not rebuild it.
		sprites.clear();
		labels.clear();
	}
}
