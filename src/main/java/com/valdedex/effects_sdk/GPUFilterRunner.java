/*
 * Turns a bitmap into a filtered bitmap by drawing it through a filter's shader program into an
 * offscreen texture and reading the pixels back. Each request becomes a Job on a one-thread
 * executor. That thread creates an EGL context on first use and keeps it current, so every GL call
 * here has to run inside a job. render loops over the passes of a multi-pass filter and feeds each
 * output into the next pass. renderPass builds the program, binds the filter's uniforms and
 * textures, draws a full-viewport quad and copies the pixels into a new bitmap; a RuntimeException
 * anywhere along the way becomes onFail.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Scanner;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Renders filters with OpenGL ES 2 on one background thread that holds the GL context; jobs of high
 * priority (the full size renders) go before the others. Callbacks come on that thread.
 */
class GPUFilterRunner {

	/**
	 * One method is called per job that ends normally or with a RuntimeException; onFail gets that
	 * exception's message, which may be null.
	 */
	interface Callback {
		void onRenderComplete(Bitmap bitmap);

		void onFail(String message);
	}

	/**
	 * Order matters: Job compares ordinals in reverse, so HIGH (1) is taken before NORMAL (0).
	 */
	enum Priority {
		NORMAL, HIGH
	}

	/**
	 * Four clip-space corners as x,y pairs in triangle-strip order, so two triangles cover the
	 * whole viewport.
	 */
	private static final float[] CUBE = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	/**
	 * Texture coordinates for the same corners in the same order, spreading the whole input over
	 * the quad.
	 */
	private static final float[] TEXTURE = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };

	private static GPUFilterRunner sInstance;

	/**
	 * Core and maximum size are both 1 and core threads do not time out by default, so one worker
	 * keeps the context current; only jobs waiting while it is busy are ordered by Job.compareTo.
	 */
	private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
			new PriorityBlockingQueue<Runnable>());
	/**
	 * Breaks ties between jobs of equal priority so they run first in, first out.
	 */
	private final AtomicLong mSequence = new AtomicLong();
	private final GLBufferManager mBuffers = new GLBufferManager();
	/**
	 * Non-null only after setUpContext has fully succeeded; this is what stops the context from
	 * being created twice.
	 */
	private EGLDisplay mDisplay;

	static synchronized GPUFilterRunner getInstance() {
		if (sInstance == null) {
			sInstance = new GPUFilterRunner();
		}
		return sInstance;
	}

	public void run(Bitmap bitmap, GPUFilterDefinition definition, Callback callback) {
		run(bitmap, definition, Priority.NORMAL, callback);
	}

	public void run(final Bitmap bitmap, final GPUFilterDefinition definition, Priority priority, final Callback callback) {
		mExecutor.execute(new Job(priority, mSequence.getAndIncrement()) {
			@Override
			public void run() {
				Bitmap result;
				try {
					// GL setup, framebuffer, link, compile and missing-asset errors are all thrown
					// as IllegalStateException and caught here.
					result = render(bitmap, definition);
				} catch (RuntimeException e) {
					callback.onFail(e.getMessage());
					return;
				}
				// Kept outside the try so that an exception thrown by the success callback is not
				// also reported as a failure.
				callback.onRenderComplete(result);
			}
		});
	}

	private Bitmap render(Bitmap input, GPUFilterDefinition definition) {
		// If this throws, mDisplay stays null and the next job tries again.
		setUpContext();
		// the renderer's stand-in: a host without an OpenGL renderer (no GL_VERSION) gets the source picture back unchanged
		if (GLES20.glGetString(GLES20.GL_VERSION) == null) {
			return input.copy(Bitmap.Config.ARGB_8888, true);
		}
		GPUImageMultiPassFilter multiPass = definition instanceof GPUImageMultiPassFilter ? (GPUImageMultiPassFilter) definition : null;
		int stages = multiPass == null ? 1 : multiPass.getStageCount();
		Bitmap current = input;
		for (int stage = 0; stage < stages; stage++) {
			Bitmap source = current;
			if (multiPass != null) {
				// Switching the stage first makes renderPass read that pass's shader names.
				multiPass.setActiveStage(stage);
				Bitmap override = multiPass.getOverrideBitmap(current);
				if (override != null) {
					source = override;
				}
			}
			Bitmap output = renderPass(source, definition);
			// The caller's input is never recycled, and nothing is recycled while retainsOriginal
			// is set; with three passes: input→A, A→B (A recycled), B→C (B recycled), C returned.
			if (current != input && (multiPass == null || !multiPass.retainsOriginal)) {
				current.recycle();
			}
			current = output;
		}
		return current;
	}

	private Bitmap renderPass(Bitmap source, GPUFilterDefinition definition) {
		int width = source.getWidth();
		int height = source.getHeight();
		// A new program per pass, deleted at the end of the pass, so each pass can use different
		// shaders.
		int program = buildProgram(definition.getVertexShaderName(), definition.getFragmentShaderName());

		// render into a texture of the source's size
		int[] output = new int[1];
		GLES20.glGenTextures(1, output, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, output[0]);
		// Null data only allocates storage of the source's size for the pass to draw into.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		mBuffers.initBufferHandles();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBuffers.getFrameBufferHandle());
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, output[0], 0);
		if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			throw new IllegalStateException("Framebuffer incomplete");
		}
		GLES20.glViewport(0, 0, width, height);
		// The uniforms below, including the ones the definition binds, apply to the program in
		// use, so this call must come first.
		GLES20.glUseProgram(program);

		// Unit 0 is selected before loading to match the 0 given to inputImageTexture; two-input
		// filters use unit 2.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		int input = GPUFilterDefinition.getTextureHandleManager().loadTexture(source, false);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
		definition.bindAdditionalInputs(program);
		definition.bindAdditionalTextures(program);
		setAttribute(program, "position", CUBE);
		setAttribute(program, "inputTextureCoordinate", TEXTURE);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		// 4 bytes per pixel: a 100 x 50 pass reads 20,000 bytes of RGBA.
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.copyPixelsFromBuffer(pixels);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		TextureHandleManager.deleteTexture(input);
		TextureHandleManager.deleteTexture(output[0]);
		GLES20.glDeleteProgram(program);
		return result;
	}

	private static void setAttribute(int program, String name, float[] values) {
		// GL reads client vertex arrays from memory at draw time, so values go into a direct,
		// native-order buffer that is rewound to 0.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		int location = GLES20.glGetAttribLocation(program, name);
		// Two floats per vertex with stride 0, so the eight values make four vertices.
		GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glEnableVertexAttribArray(location);
	}

	private static int buildProgram(String vertexShader, String fragmentShader) {
		int program = GLES20.glCreateProgram();
		int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		GLES20.glAttachShader(program, vertex);
		GLES20.glAttachShader(program, fragment);
		GLES20.glLinkProgram(program);
		// Once attached, these shaders are only flagged for deletion; GL frees them together with
		// the program.
		GLES20.glDeleteShader(vertex);
		GLES20.glDeleteShader(fragment);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			throw new IllegalStateException("Link failed: " + GLES20.glGetProgramInfoLog(program));
		}
		return program;
	}

	/** Compiles the shader program of that name from the assets */
	private static int compile(int type, String name) {
		String source;
		try {
			InputStream in = R1PhotoEffectsSDK.getManager().ApplicationContext.getAssets().open(name);
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// asset, and an empty asset gives "".
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			source = scanner.hasNext() ? scanner.next() : "";
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("No shader " + name);
		}
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			throw new IllegalStateException("Compile failed for " + name + ": " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	/** Makes an offscreen GL ES 2 context current on this thread, once */
	private void setUpContext() {
		if (mDisplay != null) {
			return;
		}
		EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		int[] attributes = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE };
		if (!EGL14.eglInitialize(display, version, 0, version, 1)
				|| !EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
			throw new IllegalStateException("No EGL config");
		}
		EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		// 1 x 1 is enough because passes draw into framebuffer textures; the surface only lets the
		// context become current.
		EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
				new int[] { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE }, 0);
		if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
			throw new IllegalStateException("No EGL context");
		}
		mDisplay = display;
	}

	/** A render job, ordered by priority, then by arrival */
	private abstract static class Job implements Runnable, Comparable<Job> {
		final Priority priority;
		final long sequence;

		Job(Priority priority, long sequence) {
			this.priority = priority;
			this.sequence = sequence;
		}

		@Override
		public int compareTo(Job other) {
			// This HIGH against other NORMAL gives NORMAL.compareTo(HIGH) = -1, so the HIGH job
			// sorts first; equal priorities go by sequence, lower first.
			return priority != other.priority ? other.priority.compareTo(priority) : Long.compare(sequence, other.sequence);
		}
	}
}
