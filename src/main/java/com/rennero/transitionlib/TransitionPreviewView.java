/*
 * TextureView that serves as a FrameRenderer, owning one framebuffer and two textures of the
 * view's size that are used as a pair. getInputTextureId and getOutputTextureId return the pair,
 * and drawFrame swaps their roles after each frame. initGl must come first: it starts a
 * TransitionRenderer on the view's SurfaceTexture, then generates the framebuffer and textures.
 * flush binds the framebuffer, setFilter attaches a texture to the bound framebuffer, and refresh
 * binds framebuffer 0. release deletes the GL objects and destroys the renderer.
 */
package com.rennero.transitionlib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.TextureView;

import transition.render.FrameRenderer;

import gl.GlContext;
import gl.RenderLoop;
import gl.TransitionRenderer;

public class TransitionPreviewView extends TextureView implements FrameRenderer {
    private TransitionRenderer renderer;
    /**
     * Ids stay 0 until initGl generates them, so the getters return 0 before that.
     */
    private int[] framebufferIds = new int[1];
    private int[] textureIds = new int[2];
    private int inputIndex = 0;
    private int outputIndex = 1;

    private void createTextures() {
        int[] iArr = this.textureIds;
        GLES20.glGenTextures(iArr.length, iArr, 0);

        // Textures get no initial data and use the size read now; if the view is not laid out yet
        // they are 0 by 0, and a later resize does not reallocate them.
        for (int i : this.textureIds) {
            GLES20.glBindTexture(3553, i);
            GLES20.glTexImage2D(3553, 0, 6408, this.getWidth(), this.getHeight(), 0, 6408, 5121, null);
            GLES20.glTexParameteri(3553, 10241, 9729);
            GLES20.glTexParameteri(3553, 10240, 9729);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            // Unbinding keeps later texture calls from changing this texture.
            GLES20.glBindTexture(3553, 0);
        }
    }

    @Override
    public void release() {
        this.deleteFramebuffers();
        GLES20.glDeleteTextures(this.textureIds.length, this.textureIds, 0);
        TransitionRenderer transitionRenderer = this.renderer;
        // The null check lets release run safely when initGl was never called.
        if (transitionRenderer != null) {
            transitionRenderer.destroy();
        }

    }

    @Override
    public void refresh() {
        GLES20.glBindFramebuffer(36160, 0);
    }

    @Override
    public void drawFrame() {
        // Swap the input and output textures.
        int previousInput = this.inputIndex;
        // With two textures the indices go from 0/1 to 1/0, so the output just drawn becomes the
        // next frame's input.
        this.inputIndex = outputIndex;
        this.outputIndex = previousInput;
    }

    @Override
    public void initGl(GlContext glContext) {
        this.renderer = new TransitionRenderer(glContext, this.getSurfaceTexture());
        this.renderer.start();
        this.createFramebuffers();
        this.createTextures();
    }

    @Override
    public void swapBuffers() {
        RenderLoop renderLoop = this.renderer;
        // Nothing is rendered until initGl has created the renderer.
        if (renderLoop != null) {
            renderLoop.renderFrame();
        }

    }

    @Override
    public void prepare() {
        // Restarts only when a renderer exists and the hosting Activity isn't finishing; the cast
        // requires the view's context to be an Activity.
        if (this.renderer != null && !((Activity) this.getContext()).isFinishing()) {
            this.renderer.start();
        }

    }

    public TransitionPreviewView(Context context) {
        super(context);
    }

    public TransitionPreviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TransitionPreviewView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    private void createFramebuffers() {
        int framebufferIds[] = this.framebufferIds;
        GLES20.glGenFramebuffers(framebufferIds.length, framebufferIds, 0);
    }

    private void deleteFramebuffers() {
        int framebufferIds[] = this.framebufferIds;
        GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
    }

    @Override
    public void setFilter(int textureId) {
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, textureId, 0);
    }


    @Override
    public void flush() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
    }

    @Override
    public int getInputTextureId() {
        // The index alternates between 0 and 1 through drawFrame, so this always stays within the
        // two-element array.
        return textureIds[inputIndex];
    }

    @Override
    public int getOutputTextureId() {
        return textureIds[outputIndex];
    }

    @Override
    public int getSurfaceHeight() {
        // Reports the view's current size, which can differ from the textures' size after a
        // resize, since the textures are sized once in initGl.
        return getHeight();
    }

    @Override
    public int getSurfaceWidth() {
        return getWidth();
    }

}
