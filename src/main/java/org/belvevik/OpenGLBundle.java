/*
 * Holds the GLSL sources, vertex buffers and linked program handles used to draw pulsars, their
 * glare, their labels, constellation lines and constellation labels. The constructor builds all
 * buffers and compiles and links five programs, so it must run on a thread with a current OpenGL
 * ES 2.0 context. Drawing code reads the public-by-package fields directly. Every GL call here is
 * GLES20, and shader compiling goes through loadShader.
 */
package org.belvevik;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OpenGLBundle {
	
	final String pulsarVertexShaderCode =
		// The matrix for all GL transformations.
	    "uniform mat4 uMVPMatrix;" +
	    "attribute vec4 aPosition;" +
	    "void main() { gl_Position = uMVPMatrix*aPosition;}";

	final String pulsarFragmentShaderCode =
	    "precision mediump float;" +
	    "uniform vec4 uColor;" +
		"void main() { gl_FragColor = uColor;}";

	final String pulsarGlareVertexShaderCode =
			// The matrix for all GL transformations.
		    "uniform mat4 uMVPMatrix;" +
		    "attribute vec4 aPosition;" +
		    "varying vec4 vPosition;" +
		    "void main() { vPosition=aPosition;gl_Position = uMVPMatrix*aPosition;}";

	/**
	 * Brightness falls off with distance from the x axis, as (1 − r)/1.2, floored at 0. At the
	 * centre it is 1/1.2 ≈ 0.83, at r = 0.5 about 0.42, and at the ring edge (r = 1) it is 0.
	 */
	final String pulsarGlareFragmentShaderCode =
		    "precision mediump float; uniform vec4 uColor; varying vec4 vPosition; vec4 uCenter=vec4(1.,0.,0.,0.); uniform float uR; void main() {" +
		    "gl_FragColor = uColor*max(" +
		    	"(1.-sqrt(vPosition[1]*vPosition[1]+vPosition[2]*vPosition[2]))/1.2,0.);}";
	
	/**
	 * Projects the fixed anchor (1,0,0,0) and divides by its w to get a screen point. It then adds
	 * the quad corner scaled by uScale, with y also scaled by uAspect, so labels keep a constant
	 * on-screen size wherever they land.
	 */
	final String pulsarTextVertexShaderCode =
			// The matrix for all GL transformations.
		    "uniform mat4 uMVPMatrix;" +
		    "attribute vec4 aPosition;" +
		    "attribute vec2 aTxCoord; varying vec2 vTxCoord; uniform float uAspect; uniform float uScale; vec4 anchor; void main() { anchor = uMVPMatrix*vec4(1.,0.,0.,0.); " +
		    "gl_Position = vec4(anchor[0]/anchor[3],anchor[1]/anchor[3],0.,1.)+aPosition*vec4(1.,uAspect,0.,0.)*uScale; vTxCoord=aTxCoord;}";

	final String pulsarTextFragmentShaderCode =
		    "uniform sampler2D uTexture;"
		    + "precision mediump float; varying vec2 vTxCoord; uniform float uAlpha; void main() { gl_FragColor = texture2D(uTexture, vTxCoord)*vec4(1.,1.,1.,uAlpha);}";

	final String constellationVertexShaderCode =
			// The matrix for all GL transformations.
		    "uniform mat4 uMVPMatrix;" +
		    "attribute vec4 aPosition;" +
		    "void main() { gl_Position = uMVPMatrix*aPosition;}";

	final String constellationFragmentShaderCode =
		    "precision mediump float;"+
		    "void main() {gl_FragColor = vec4(1.,1.,1.,.5);}";
	
	/**
	 * Same label placement as the pulsar text shader, but the anchor comes from the uPosition
	 * uniform so each constellation name can sit at its own point.
	 */
	final String constellationTextVertexShaderCode =
			// The matrix for all GL transformations.
		    "uniform mat4 uMVPMatrix;" +
		    "attribute vec4 aPosition; uniform vec4 uPosition; " +
		    "attribute vec2 aTxCoord; varying vec2 vTxCoord; uniform float uAspect; uniform float uScale; vec4 anchor; void main() { anchor = uMVPMatrix*uPosition; " +
		    "gl_Position = vec4(anchor[0]/anchor[3],anchor[1]/anchor[3],0.,1.)+aPosition*vec4(1.,uAspect,0.,0.)*uScale; vTxCoord=aTxCoord;}";

	final String constellationTextFragmentShaderCode =
		    "uniform sampler2D uTexture;"
		    + "precision mediump float; varying vec2 vTxCoord; void main() { gl_FragColor = texture2D(uTexture, vTxCoord);}";
	
	/**
	 * Direct native-order buffers, because GL reads vertex data from native memory.
	 */
	FloatBuffer pulsarBuffer, pulsarTextVertexBuffer, constellationTextVertexBuffer, pulsarTextTextureBuffer;
	
	int pulsarProgram, pulsarGlareProgram, pulsarTextProgram, constellationProgram, constellationTextProgram;
	
	OpenGLBundle() {
		
		// Center vertex followed by a ring of 21 vertices.
		float[] vxs = new float[(21+1)*3];
		// Centre vertex at (1,0,0), followed by 21 ring vertices at radius 1 on the x = 1 plane.
		// Angles step by π/10, so the last one (2π) repeats the first and closes the ring.
		vxs[0] = 1.f; vxs[1] = 0.f; vxs[2] = 0.f;
		for (int i = 0; i < 21; i++) {
			vxs[i*3+3] = 1.f; vxs[i*3+4] = (float)Math.cos(i*Math.PI/10.); vxs[i*3+5] = (float)Math.sin(i*Math.PI/10.);
		}
		
		pulsarBuffer = ByteBuffer.allocateDirect(vxs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vxs);
		// put advances the position; it is reset to 0 so GL reads from the first float.
		pulsarBuffer.position(0);
		
		// Negative h puts the label quad below its anchor, as y grows upward in clip space.
		float w = .24f, h = -.08f;
		
		// Four corners, 3 floats of 4 bytes each, spanning from the anchor to (0.24, −0.08), so
		// pulsar labels hang right of and below the point.
		pulsarTextVertexBuffer = ByteBuffer.allocateDirect(4*3*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(new float[] {0,0,0,w,0,0,0,h,0,w,h,0});
		pulsarTextVertexBuffer.position(0);
		
		// Same size but centred on the anchor: x from −0.24 to 0.24 and y from 0.08 to −0.08.
		constellationTextVertexBuffer = ByteBuffer.allocateDirect(4*3*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(new float[] {-w,-h,0,w,-h,0,-w,h,0,w,h,0});
		constellationTextVertexBuffer.position(0);

		// Texture coordinates in the same corner order as the quads, inset by 0.01 so samples stay
		// off the outermost texels.
		pulsarTextTextureBuffer = ByteBuffer.allocateDirect(4*2*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(new float[] {.01f,.01f,.99f,.01f,.01f,.99f,.99f,.99f});
		pulsarTextTextureBuffer.position(0);
		
		int vertexShader = OpenGLBundle.loadShader(GLES20.GL_VERTEX_SHADER, pulsarVertexShaderCode);
	    int fragmentShader = OpenGLBundle.loadShader(GLES20.GL_FRAGMENT_SHADER, pulsarFragmentShaderCode);
	    
	    // Each program follows the same steps: compile a vertex and a fragment shader, create the
	    // program, attach both and link.
	    pulsarProgram = GLES20.glCreateProgram();
	    GLES20.glAttachShader(pulsarProgram, vertexShader);
	    GLES20.glAttachShader(pulsarProgram, fragmentShader);
	    GLES20.glLinkProgram(pulsarProgram);
	    
	    vertexShader = OpenGLBundle.loadShader(GLES20.GL_VERTEX_SHADER, pulsarGlareVertexShaderCode);
	    fragmentShader = OpenGLBundle.loadShader(GLES20.GL_FRAGMENT_SHADER, pulsarGlareFragmentShaderCode);
	    
	    pulsarGlareProgram = GLES20.glCreateProgram();
	    GLES20.glAttachShader(pulsarGlareProgram, vertexShader);
	    GLES20.glAttachShader(pulsarGlareProgram, fragmentShader);
	    GLES20.glLinkProgram(pulsarGlareProgram);
	    
	    vertexShader = OpenGLBundle.loadShader(GLES20.GL_VERTEX_SHADER, pulsarTextVertexShaderCode);
	    fragmentShader = OpenGLBundle.loadShader(GLES20.GL_FRAGMENT_SHADER, pulsarTextFragmentShaderCode);

	    pulsarTextProgram = GLES20.glCreateProgram();
	    GLES20.glAttachShader(pulsarTextProgram, vertexShader);
	    GLES20.glAttachShader(pulsarTextProgram, fragmentShader);
	    GLES20.glLinkProgram(pulsarTextProgram);
	    
	    vertexShader = OpenGLBundle.loadShader(GLES20.GL_VERTEX_SHADER, constellationVertexShaderCode);
	    fragmentShader = OpenGLBundle.loadShader(GLES20.GL_FRAGMENT_SHADER, constellationFragmentShaderCode);
	    
	    constellationProgram = GLES20.glCreateProgram();
	    GLES20.glAttachShader(constellationProgram, vertexShader);
	    GLES20.glAttachShader(constellationProgram, fragmentShader);
	    GLES20.glLinkProgram(constellationProgram);
	    
	    vertexShader = OpenGLBundle.loadShader(GLES20.GL_VERTEX_SHADER, constellationTextVertexShaderCode);
	    fragmentShader = OpenGLBundle.loadShader(GLES20.GL_FRAGMENT_SHADER, constellationTextFragmentShaderCode);

	    constellationTextProgram = GLES20.glCreateProgram();
	    GLES20.glAttachShader(constellationTextProgram, vertexShader);
	    GLES20.glAttachShader(constellationTextProgram, fragmentShader);
	    GLES20.glLinkProgram(constellationTextProgram);
	    
	}
	
	/**
	 * Compiles one shader and returns its handle. The compile status and info log are written to
	 * the debug log, and a shader that fails to compile is still returned.
	 */
	public static int loadShader(int type, String shaderCode) {
		
	    int shader = GLES20.glCreateShader(type);
	    GLES20.glShaderSource(shader, shaderCode);
	    GLES20.glCompileShader(shader);
	    
	    int[] compileStatus = new int[1];
	    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
	    Log.d("", "Compilation Status: " + compileStatus[0]);
	    Log.d("", GLES20.glGetShaderInfoLog(shader));
	    
	    return shader;
	}
	
}
