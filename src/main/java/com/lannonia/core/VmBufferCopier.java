/*
 * Implements the SceneView copy by passing the float array straight to the target's upload.
 */
package com.lannonia.core;

class VmBufferCopier implements SceneView {
    @Override
    public void copy(float[] fd, BufferTarget db) {
        db.upload(fd);
    }
}
