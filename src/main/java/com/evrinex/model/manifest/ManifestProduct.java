/*
 * Describes one part placed in an assembly: its product id, label, a position built into a Point3D
 * from three coordinates, and a rotation, all set at construction.
 */
package com.evrinex.model.manifest;

import com.lannonia.core.Point3D;

public class ManifestProduct {
	String productId;
	Point3D position;
	float rotation;
	private String label;
	
	public ManifestProduct(String productId, String label, double x, double y, double z, float rotation) {
		this.productId = productId;
		this.label = label;
		this.position = new Point3D(x, y, z);
		this.rotation = rotation;	
	}
	
	public String getProductId() {
		return productId;
	}
	public Point3D getPosition() {
		return position;
	}
	public float getRotation() {
		return rotation;
	}

	public String getLabel() {
		return label;
	}
}
