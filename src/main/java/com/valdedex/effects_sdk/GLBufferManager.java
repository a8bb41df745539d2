/*
 * Lazily generates one OpenGL framebuffer name and one renderbuffer name and exposes them for
 * reuse. resetBufferHandles forgets both handles and immediately regenerates them.
 */
package com.valdedex.effects_sdk;

import android.opengl.GLES20;

class GLBufferManager {
    private int mFrameBufferHandle;
    private int mDepthRenderBufferHandle;

    public GLBufferManager() {
        mFrameBufferHandle = 0;
        mDepthRenderBufferHandle = 0;
    }

    /**
     * Zeroes the handles without deleting the GL objects, so initBufferHandles is forced to
     * generate fresh names.
     */
    public void resetBufferHandles() {
        mFrameBufferHandle = 0;
        mDepthRenderBufferHandle = 0;
        initBufferHandles();
    }

    public void initBufferHandles() {
        // OpenGL never returns 0 as a generated name, so 0 marks a handle not yet created.
        if (0 == mFrameBufferHandle) {
            int[] vals = new int[1];
            GLES20.glGenFramebuffers(1, vals, 0);
            mFrameBufferHandle = vals[0];
        }

        if (0 == mDepthRenderBufferHandle) {
            int[] vals = new int[1];
            GLES20.glGenRenderbuffers(1, vals, 0);
            mDepthRenderBufferHandle = vals[0];
        }
    }

    public int getFrameBufferHandle() {
        return mFrameBufferHandle;
    }

    public int getDepthRenderBufferHandle() {
        return mDepthRenderBufferHandle;
    }
}
