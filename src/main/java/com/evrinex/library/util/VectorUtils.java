/*
 * Static 3D helpers over Point3D and Transform. They keep no state of their own, except that
 * computeAngle writes two reference vectors into AppState when firstTime is set or either vector
 * is missing.
 */
package com.evrinex.library.util;

import com.lannonia.core.Point3D;
import com.lannonia.core.Transform;

public class VectorUtils {
    public static float dotProduct(Point3D a, Point3D b, Point3D c) {
        // Computes (a - b) · c.
        return new Point3D(a).subtract(b).dot(c);
    }

    /**
     * Returns a - n * d as a new vector: a moved back by d along n.
     */
    public static Point3D dotProduct(Point3D a, Point3D n, float d) {
        Point3D r = new Point3D(n);
        r.scale(-d);
        return r.add(a);
    }

    public static Point3D lerpVector(Point3D v1, Point3D v2,
                                     float t) {
        // v2 is scaled in place, so the caller's vector is changed. The result is v1.add(v2) with
        // v2 now -t·v2. For example, v1 = (1, 0, 0), v2 = (2, 0, 0) and t = 0.5 return (0, 0, 0)
        // and leave v2 at (-1, 0, 0).
        v2.scale(-1);
        v2.scale(t);
        v1 = v1.add(v2);
        return v1;
    }

    public static Transform mirrorMatrix(Transform m) {
        // mirror * m * mirror
        Transform mirror = new Transform();
        mirror.set(0, 0, -1);

        Transform r = new Transform();
        r.multiply(mirror);
        r.multiply(m);
        r.multiply(mirror);
        return r.copy();
    }

	public static float computeAngle(
			Transform transform,
			Point3D projectedVector, boolean firstTime) {
		Point3D up = new Point3D(0, 1, 0);
		up.applyTransform(transform);
		// p1 is the transformed up vector crossed with (c, -b, 0) taken from projectedVector, then
		// normalized.
		Point3D p1 = up.cross(new Point3D(projectedVector.c, -projectedVector.b, 0));
		p1 = p1.normalize();
		// Multiplying by the sign of d makes d non-negative; if d is 0, the sign is 0 and p1
		// becomes all zeros.
		p1.scale(Math.signum(p1.d));
		
		Point3D p2 = new Point3D(0, 0, 1);
		p2.applyTransform(transform);
		p2 = p2.normalize();

		// The side of p2 × p1 on which up lies gives the sign, so the result lies in [-π, π].
		// Clamping the dot product to [-1, 1] keeps rounding from making acos return NaN.
		float sign = up.dot(p2.cross(p1)) >= 0 ? 1.0f : -1.0f;
		float result = (float) (sign * Math.acos(Math.max(-1,
				Math.min(1, p2.dot(p1)))));
		
        // AnimA and AnimB are rebuilt from copies of p1 and up, each rotated by about π around X
        // and then around Y.
        if (firstTime || AppState.getAnimA() == null ||
                AppState.getAnimB() == null) { // it's the first action by user, need
            // to set up the limits for rotate
            AppState.setAnimA(
                    new Point3D(p1));
            AppState.getAnimA().rotateX(3.14159265f);
            AppState.getAnimA().rotateY(3.14159265f);
            AppState.setAnimB(
                    new Point3D(up));
            AppState.getAnimB().rotateX(3.14159265f);
            AppState.getAnimB().rotateY(3.14159265f);
        }
        return result;
    }
}
