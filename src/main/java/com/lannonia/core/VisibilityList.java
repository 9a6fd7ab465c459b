/*
 * Collects the models visible in a frame in parallel arrays and sorts the entries by ascending
 * key. add fills entries from index 0 up to capacity, deriving each key from the model's
 * sortOffset and depth; entries beyond capacity are dropped and counted. sort uses quicksort for
 * short ranges, and for long ones a bucket permutation followed by an insertion pass. register
 * queues models, flushPending refreshes the dirty ones, and both lock the list.
 */
package com.lannonia.core;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List of the models visible in a frame, together with their sort keys.
 * <p/>
 * Entries are added one by one and can then be sorted by their keys.
 */

final class VisibilityList implements Serializable {

    /**
     * Entry i is items[i], indices[i], layers[i], keys[i] and levels[i], so every move must change
     * all five arrays together.
     */
    Model3D[] items;
    int[] indices;
    int[] layers;
    float[] keys;
    int[] levels;

    /**
     * Index of the last filled entry, or -1 when the list is empty.
     */
    int top;
    int capacity;

    /* state variables */
    long lastFrame = -1;

    private int overflowCount = 0;
    private int maxLayer = 0;
    private int pivotIndex;
    private ArrayList<Model3D> pending;
    private int histogram[];

    /**
     * Creates a list of visible models with specified capacity.
     *
     * @param caps - capacity
     */
    VisibilityList(int caps) {
        pending = new ArrayList<Model3D>();
        histogram = new int[30];
        // The arrays are sized caps + 1 because add lets top reach capacity itself, which gives
        // indices 0 to caps.
        items = new Model3D[caps + 1];
        indices = new int[caps + 1];
        layers = new int[caps + 1];
        keys = new float[caps + 1];
        levels = new int[caps + 1];

        capacity = caps;
        top = -1;
    }

    /**
     * Duplicates are ignored, so a model is queued at most once between flushes.
     */
    synchronized void register(Model3D p) {
        if (!pending.contains(p)) {
            pending.add(p);
        }
    }

    public int getCapacity() {
        return capacity;
    }

    void reset() {
        top = -1;
        maxLayer = 0;
    }

    void clear() {
        reset();
        for (int i = 0; i <= capacity; i++) {
            items[i] = null;
        }
    }

    /**
     * Adds a {@link Model3D} with depth distance, submesh index and the submesh
     * capsulation.
     *
     * @param poly     - model
     * @param z        - depth offset
     * @param index    - index
     * @param renaderable - capsulation
     */
    void add(Model3D poly, float z, int index, Renderable renaderable) {
        // Overflowing entries are dropped, and the warning is logged only on the first overflow
        // because overflowCount is never reset.
        if (top < capacity) {
            int layerIdx = renaderable.getIndex();
            // getLayer is 1-based; maxLayer tracks the highest 0-based level since the last reset.
            int level = renaderable.getLayer() - 1; // level is 0 based

            top++;
            if (level > maxLayer) {
                maxLayer = level;
            }

            levels[top] = level;
            items[top] = poly;
            indices[top] = layerIdx;

            float key = poly.sortOffset + z;

            if (poly.sortReversed) {
                // Reversed models sort in descending order: key 10 becomes 999990 and key 20
                // becomes 999980, so 20 now sorts ahead of 10.
                keys[top] = 1000000 - key;
            } else {
                keys[top] = key;
            }

            layers[top] = index;
        } else {
            if (overflowCount == 0) {
                Logger.log("You've exceeded the configured instance limit for the visibility list. Consider adjusting Config.maxPolysVisible!", 1);
            }

            overflowCount++;
        }
    }

    /**
     * Each dirty model's renderables are refreshed and its flag is cleared; the queue is emptied
     * even when no model was dirty.
     */
    synchronized void flushPending() {
        for (int i = 0, m = pending.size(); i < m; i++) {
            Model3D p = pending.get(i);

            if (p.dirty) {
                for (int l = 0, n = p.renderables.size(); l < n; l++) {
                    Renderable rend = p.renderables.get(l);
                    rend.refresh();
                }
                p.dirty = false;
            }
        }
        pending.clear();
    }

    void sort(int left, int right) {
        // Both bounds are inclusive here, while bucketSort and insertionSort take an exclusive
        // end, hence right + 1.
        if (right - left >= GlState.INSERTION_LIMIT) {
            bucketSort(left, right + 1);
            insertionSort(left, right + 1);
        } else {
            quickSort(left, right);
        }
    }

    private void quickSort(int l, int r) {
        choosePivot(l, r);
        if (pivotIndex != -1) {
            // The pivot is the larger of two distinct keys, so each side holds at least one entry
            // and both recursive ranges shrink.
            int q = partition(l, r, keys[pivotIndex]);
            quickSort(l, q - 1);
            quickSort(q, r);
        }
    }

    /**
     * Moves keys below x to the front and returns the first index of the part holding keys not
     * less than x.
     */
    private int partition(int lo, int hi, float x) {
        int i = lo, j = hi;

        while (i <= j) {
            if (keys[i] < x) {
                i++;
                continue;
            }
            if (keys[j] >= x) {
                j--;
                continue;
            }
            swap(i, j);
            i++;
            j--;
        }
        return i;
    }

    /**
     * Sets pivotIndex to the larger of the first two distinct keys from lo, or to -1 when every
     * key in the range equals keys[lo]. For example, keys 3,3,5 give the index of 5, and keys
     * 3,3,1 give lo.
     */
    private void choosePivot(int lo, int hi) {
        pivotIndex = -1;
        float x = keys[lo];
        int j = lo;
        while (pivotIndex == -1 && j <= hi) {
            if (keys[j] > x) {
                pivotIndex = j;
            } else if (keys[j] < x) {
                pivotIndex = lo;
            }
            j++;
        }
    }

    private void bucketSort(int l, int r) {
        float min = keys[0];
        int max = 0;
        int nBuckets = r / 20;

        if (nBuckets < 30) {
            nBuckets = 30;
        }

        if (nBuckets > histogram.length) {
            histogram = new int[nBuckets];
        }

        int[] counters = histogram;
        for (int n = 0, h = counters.length; n < h; n++) {
            counters[n] = 0;
        }

        for (int i = 1; i < r; i++) {
            if (keys[i] < min) {
                min = keys[i];
            }
            if (keys[i] > keys[max]) {
                max = i;
            }
        }

        if (min == keys[max]) {
            return;
        }

        // Maps the minimum to bucket 0 and the maximum to bucket nBuckets - 1; with min 0, max 29
        // and 30 buckets, mult is 1, so key 14.5 lands in bucket 14.
        float mult = (nBuckets - 1) / (keys[max] - min);

        for (int i = 0; i < r; i++) {
            int n = (int) ((keys[i] - min) * mult);
            counters[n]++;
        }

        // After this prefix sum, counters[k] is the exclusive end of bucket k, and it is
        // decremented as slots fill from the top down.
        for (int i = 1; i < nBuckets; i++) {
            counters[i] += counters[i - 1];
        }

        // The maximum moves to slot 0 to start the first cycle, since its key maps to the last
        // bucket, which matches the initial k.
        swap(max, 0);

        // i counts the entries moved to their bucket so far
        int i = 0;
        int j = 0;
        int k = nBuckets - 1;

        while (i < r - 1) {
            // Skips slots that already hold a placed entry, taking the bucket from the key found
            // at each one.
            while (j > counters[k] - 1) {
                j++;
                k = (int) ((keys[j] - min) * mult);
            }

            float flash = keys[j];
            int fFlash = indices[j];
            int fLevel = levels[j];
            int fLayer = layers[j];
            Model3D pFlash = items[j];

            // follow the cycle of displaced entries until it returns to j
            while (j != counters[k]) {
                k = (int) ((flash - min) * mult);
                // The carried entry goes to the top free slot of its bucket, and the entry found
                // there is carried on.
                int dst = (counters[k] - 1);

                float tempKey = keys[dst];
                keys[dst] = flash;
                flash = tempKey;

                int fTemp = indices[dst];
                indices[dst] = fFlash;
                fFlash = fTemp;

                int lvlTemp = levels[dst];
                levels[dst] = fLevel;
                fLevel = lvlTemp;

                fTemp = layers[dst];
                layers[dst] = fLayer;
                fLayer = fTemp;

                Model3D tempPoly = items[dst];
                items[dst] = pFlash;
                pFlash = tempPoly;

                counters[k]--;
                i++;
            }
        }
    }

    /**
     * Finishes ordering within buckets by walking from the end toward lo; each entry whose right
     * neighbour has a smaller key is shifted right past all smaller keys. Returns whether anything
     * moved.
     */
    private boolean insertionSort(int lo, int hi) {
        boolean moved = false;
        float tmpKey;
        Model3D tmpItm;
        int tmpIdx;
        int tmpLevel;
        int tmpLy;

        hi -= 3;

        for (int p = hi, q = lo; p >= q; p--) {
            if (keys[p + 1] < keys[p]) {
                tmpKey = keys[p];
                tmpItm = items[p];

                tmpIdx = indices[p];
                tmpLevel = levels[p];
                tmpLy = layers[p];

                int r = p;
                while (keys[r + 1] < tmpKey) {
                    keys[r] = keys[r + 1];
                    items[r] = items[r + 1];
                    indices[r] = indices[r + 1];
                    levels[r] = levels[r + 1];
                    layers[r] = layers[r + 1];
                    r++;
                }

                keys[r] = tmpKey;
                items[r] = tmpItm;
                indices[r] = tmpIdx;
                levels[r] = tmpLevel;
                layers[r] = tmpLy;

                moved = true;
            }
        }

        return moved;
    }

    /**
     * Swaps all five parallel arrays so each entry stays whole.
     */
    private void swap(int i, int j) {
        float tempKey = keys[j];
        keys[j] = keys[i];
        keys[i] = tempKey;

        Model3D tempData = items[j];
        items[j] = items[i];
        items[i] = tempData;

        int temp = indices[j];
        indices[j] = indices[i];
        indices[i] = temp;

        int tmpLevel = levels[j];
        levels[j] = levels[i];
        levels[i] = tmpLevel;

        int tmpLayer = layers[j];
        layers[j] = layers[i];
        layers[i] = tmpLayer;
    }
}
