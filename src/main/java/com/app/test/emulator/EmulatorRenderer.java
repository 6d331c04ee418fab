/*
 * Renders the emulator's 256x224 RGB565 frame on a GLSurfaceView each time the GL thread draws.
 * onSurfaceCreated must run first to compile the program and make the texture, and
 * onSurfaceChanged records the surface size. onDrawFrame then copies the frame, uploads it as a
 * texture and draws it on a four-vertex quad. The aspect ratio mode is volatile, so a write from
 * another thread is seen by the GL thread.
 */
package com.app.test.emulator;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the core's RGB565 frame buffer as one textured quad (OpenGL ES 2). Aspect ratio modes
 * (SettingsFragment's list): 0 keeps the frame's own proportions, 1 stretches it over the surface.
 */
public class EmulatorRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec2 aPos; attribute vec2 aTex; varying vec2 vTex;"
            + "void main() { gl_Position = vec4(aPos, 0.0, 1.0); vTex = aTex; }";
    private static final String FRAGMENT_SHADER =
            "precision mediump float; varying vec2 vTex; uniform sampler2D uTex;"
            + "void main() { gl_FragColor = texture2D(uTex, vTex); }";
    // x, y, u, v for a triangle strip; v = 0 is the frame's top row.
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private final SNESEmulator emulator;
    /**
     * Holds one frame copied from the emulator. pixelBuffer is its direct, native-order
     * counterpart that GL reads, at 2 bytes per pixel.
     */
    private final short[] pixels = new short[SNESEmulator.WIDTH * SNESEmulator.HEIGHT];
    private final ShortBuffer pixelBuffer = ByteBuffer.allocateDirect(pixels.length * 2)
            .order(ByteOrder.nativeOrder()).asShortBuffer();
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private volatile int aspectRatioMode;
    private int surfaceWidth, surfaceHeight;
    private int program, texture;

    public EmulatorRenderer(LibretroCore core) {
        this(core.emulator);
    }

    public EmulatorRenderer(SNESEmulator emulator) {
        this.emulator = emulator;
    }

    public void setAspectRatioMode(int mode) {
        aspectRatioMode = mode;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // NEAREST filtering keeps pixels sharp when the frame is scaled up. CLAMP_TO_EDGE is
        // needed because a height of 224 is not a power of two, which ES 2 allows only with
        // clamped wrap and no mipmaps.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Mode 1 keeps the full-surface viewport; any other mode centres the largest 256:224 box
        // that fits. On 1920x1080, the aspect is about 1.142857, so width = min(1920, round(1080 ×
        // 1.142857) = 1234) = 1234. Height = min(1080, round(1234 / 1.142857) = 1080) = 1080, so
        // the viewport starts at x = 343.
        if (aspectRatioMode != 1 && surfaceWidth > 0 && surfaceHeight > 0) {
            float aspect = (float) SNESEmulator.WIDTH / SNESEmulator.HEIGHT;
            int width = Math.min(surfaceWidth, Math.round(surfaceHeight * aspect));
            int height = Math.min(surfaceHeight, Math.round(width / aspect));
            GLES20.glViewport((surfaceWidth - width) / 2, (surfaceHeight - height) / 2, width, height);
        }

        // The frame is copied into pixels under the emulator's lock, then into the direct buffer,
        // which is rewound to 0 so that glTexImage2D reads from its start.
        emulator.copyFrame(pixels);
        pixelBuffer.clear();
        pixelBuffer.put(pixels).position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The whole texture is specified again every frame at WIDTH x HEIGHT with 5-6-5 shorts,
        // matching the emulator's pixel format.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, SNESEmulator.WIDTH, SNESEmulator.HEIGHT,
                0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);

        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPos");
        int texCoord = GLES20.glGetAttribLocation(program, "aTex");
        // Both attribute pointers read the same buffer with a 16-byte stride, 4 floats per vertex.
        // Starting at position 0 gives x and y; starting at position 2 gives u and v.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
