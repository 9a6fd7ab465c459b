package com.b.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside 3D engine's model loader (Loader). It reads the models of a product
 * from the ".ser" entry of the decrypted model zip (ModelLoader.loadLocally) in this plain
 * format, UTF-8 text, one record a line, fields separated by blanks:
 *
 * <pre>
 *   o NAME              starts an object named NAME (the records up to the next "o" are its own)
 *   v X Y Z U V         a vertex: position and texture coordinates
 *   f I J K             a triangle: 0-based indices into the object's vertices
 * </pre>
 *
 * Blank lines and lines starting with '#' are skipped. Numbers are read with Float.parseFloat
 * and Integer.parseInt. Object names carry the part type the renderer looks for ("shadow",
 * "mask", "flare", "plant", "cutout"). A malformed file throws IOException.
 */
public class ag {

    public static al[] b(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        List<al> objects = new ArrayList<al>();
        String name = null;
        List<float[]> vertices = new ArrayList<float[]>();
        List<int[]> triangles = new ArrayList<int[]>();
        String line;
        int number = 0;
        try {
            while ((line = reader.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                if (f[0].equals("o") && f.length == 2) {
                    if (name != null) {
                        objects.add(build(name, vertices, triangles));
                    }
                    name = f[1];
                    vertices.clear();
                    triangles.clear();
                } else if (f[0].equals("v") && f.length == 6 && name != null) {
                    float[] v = new float[5];
                    for (int i = 0; i < 5; i++) {
                        v[i] = Float.parseFloat(f[i + 1]);
                    }
                    vertices.add(v);
                } else if (f[0].equals("f") && f.length == 4 && name != null) {
                    int[] t = new int[3];
                    for (int i = 0; i < 3; i++) {
                        t[i] = Integer.parseInt(f[i + 1]);
                        if (t[i] < 0) {
                            throw new IOException("line " + number + ": bad index");
                        }
                    }
                    triangles.add(t);
                } else {
                    throw new IOException("line " + number + ": bad record");
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("line " + number + ": bad number", e);
        }
        if (name == null) {
            throw new IOException("no object");
        }
        objects.add(build(name, vertices, triangles));
        return objects.toArray(new al[objects.size()]);
    }

    private static al build(String name, List<float[]> vertices, List<int[]> triangles) throws IOException {
        float[] coords = new float[vertices.size() * 3];
        float[] uvs = new float[vertices.size() * 2];
        for (int i = 0; i < vertices.size(); i++) {
            float[] v = vertices.get(i);
            System.arraycopy(v, 0, coords, i * 3, 3);
            System.arraycopy(v, 3, uvs, i * 2, 2);
        }
        int[] indices = new int[triangles.size() * 3];
        for (int i = 0; i < triangles.size(); i++) {
            for (int k = 0; k < 3; k++) {
                int index = triangles.get(i)[k];
                if (index >= vertices.size()) {
                    throw new IOException(name + ": index " + index + " out of range");
                }
                indices[i * 3 + k] = index;
            }
        }
        al obj = new al(coords, uvs, indices, 0);
        obj.a(name);
        return obj;
    }
}
