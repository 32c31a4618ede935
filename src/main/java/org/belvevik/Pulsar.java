package org.belvevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

/**
 * A pulsar placed on the unit sky sphere, with its color, its label texture and the tone it plays
 * while near the view center.
 */
public class Pulsar {
	String name; //name of pulsar
	double frequency; //natural frequency of pulsar
	String frequencyStr; //frequency of pulsar to display, in the form 000.00 Hz
	float theta; //1/2 pi - declination
	float phi; //inverted right ascension
	float[] position; //xyzw position of pulsar
	float[] color; //rgba color of pulsar
	boolean isSinging; //whether the pulsar is currently singing
	int singIndex; //the index of the frequency in the song corresponding to the pulsar
	float volume; //volume of the pulsar. Negative if not in view.
	int textTextureId; //id of the texture holding the name and frequency of the pulsar
	float[] transformed; //temporary variable to store pulsar's position after transforming it into the image
	float[] rotationMatrix; //matrix to rotate pulsar geometry to face correct direction
	float[] newMVPMatrix;//combination of rotation matrix and proj_view matrix to single matrix for drawing
	
	Pulsar(String pulsarName, String RAJ, String DECJ, double freq) {
		//initiate with pulsar variable declaration
		isSinging = false;
		singIndex = -1;
		volume = 0f;
		position = new float[4];
		transformed = new float[4];
		rotationMatrix = new float[16];
		newMVPMatrix = new float[16];
		
		name = pulsarName;
		
		//calculate spherical position of pulsar, time angle is inverted
		theta = 0;
		// Declination "d:m:s": each field is divided by 60^i, so "-30:30" gives 30.5 degrees,
		// about 0.532 rad.
		String[] DECJS = DECJ.split(":");
		for(int i = 0; i < DECJS.length; i++)
			theta += Math.abs(Float.parseFloat(DECJS[i]))/90.0f * Math.PI/2.0 / Math.pow(60, i);
		// Fields are summed as absolute values, so the sign comes only from the leading character.
		if (DECJ.charAt(0) == '-')
			theta = - theta;
		// Turns declination into a polar angle from +y, so "-30:30" ends at about 2.103 rad.
		theta = (float) (Math.PI / 2 - theta);

		phi = 0;
		// Right ascension "h:m:s" at 24 hours per turn, subtracted so phi is inverted; "06:00"
		// gives -pi/2.
		String[] RAJS = RAJ.split(":");
		for(int i = 0; i < RAJS.length; i++)
			phi -= Float.parseFloat(RAJS[i])/24.0f * 2 * Math.PI / Math.pow(60.0, i);
		
		frequency = freq;
		// Truncates rather than rounds: 1.23789 shows "1.23 Hz", and 2.0 shows "2.0 Hz".
		frequencyStr = (int)(100 * freq)/100.0 + " Hz";
		
		// y is up. w is 0, so the MVP translation never moves the pulsar; only its direction
		// counts.
		position = new float[]{(float)(Math.sin(theta)*Math.cos(phi)),(float)Math.cos(theta),(float)(Math.sin(theta)*Math.sin(phi)),0f};
		
		//give a random color between blue and red
		int clr = Color.HSVToColor(new float[]{(float) (360 - Math.random()*120), 0.55f, 1f}); 
		// Hue lies in (240, 360]. This unpacks the ARGB int into 0..1 floats.
		color = new float[]{((clr >> 16) & 0xff)/255.0f,((clr >> 8) & 0xff)/255.0f,
				(clr & 0xff)/255.0f,1.0f};
		
		//calculate rotation matrix to point pulsar normal towards phi,theta (theta itself can't be calculated here since top and bottom are the same)
		phi*=180/Math.PI;
		theta*=180/Math.PI;
		// setRotateM takes degrees, hence the conversion above. rotateM post-multiplies, so the z
		// turn acts on the geometry before the y turn.
		Matrix.setRotateM(rotationMatrix,0,-phi, 0, 1, 0);
		Matrix.rotateM(rotationMatrix,0,90-theta, 0, 0, 1);
	}
	
	/**
	 * Must run on the thread holding the GL context. Baselines at 23 and 46 fit two 23px lines in
	 * 50px. Recycling is fine after the upload, which copies the pixels.
	 */
	void generateTexture() {
		//creates a bitmap from 150x50, writes name and frequency in it, and writes it to a texture
		Bitmap bmp = Bitmap.createBitmap(150,50,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setTextSize(23);
		paint.setAntiAlias(true);
		canvas.drawText(name,0,23,paint);
		canvas.drawText(frequencyStr, 0,46,paint);
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		textTextureId = tex[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bmp,0);
		bmp.recycle();
	}
	
	void render(OpenGLBundle ogb, AudioChunk audio, float[] MVPMatrix, float aspect, boolean nameMode){
		
		//translate position of pulsar
		Matrix.multiplyMV(transformed, 0, MVPMatrix, 0, position, 0);
		
		// Only a positive transformed z is drawn and heard; anything else gets volume -1.
		if (transformed[2] > 0) {
			//modify volume of pulsar based on angle from center
			float scale = (transformed[0]*transformed[0] + transformed[1] * transformed[1]/aspect/aspect)/transformed[2]/transformed[2];
			if (aspect < 1)
				scale *= aspect*aspect;
			// The center gives 1.285, capped at 1. Volume reaches 0 at a scale of about 0.35, and
			// beyond that there is no glare, label or sound.
			volume = Math.min(1.5f/(1 + 17 * scale) - 0.215f,1.0f);
		
			Matrix.multiplyMM(newMVPMatrix, 0, MVPMatrix, 0, rotationMatrix, 0);
			float r = 0.003f; //radius of disc
			// Only y and z shrink; x keeps full length.
			Matrix.scaleM(newMVPMatrix, 0, 1, r, r);
			
			GLES20.glUseProgram(ogb.pulsarProgram);
			int positionHandle = GLES20.glGetAttribLocation(ogb.pulsarProgram, "aPosition");
			GLES20.glEnableVertexAttribArray(positionHandle);
			GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3*4, ogb.pulsarBuffer);
			GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(ogb.pulsarProgram, "uMVPMatrix"), 1, false, newMVPMatrix, 0);
			GLES20.glUniform4fv(GLES20.glGetUniformLocation(ogb.pulsarProgram, "uColor"), 1, color, 0);
			// Three floats per vertex, matching the 12-byte stride.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, ogb.pulsarBuffer.capacity()/3);
			
			// Glare size is 17*volume times the disc. On about 30% of frames it shrinks to
			// 0.8-1.0x, which makes it flicker.
			if (volume > 0) {
				//flicker glow around pulsar
				float r2 = (float) ((Math.random() > 0.3 ? 1 : Math.random()*Math.random()*0.2+0.8) * 17.0 * volume);
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				GLES20.glUseProgram(ogb.pulsarGlareProgram);
				positionHandle = GLES20.glGetAttribLocation(ogb.pulsarGlareProgram, "aPosition");
				GLES20.glEnableVertexAttribArray(positionHandle);
				// Multiplies onto the disc scale. The label below reuses this matrix, so it grows
				// with the glare.
				Matrix.scaleM(newMVPMatrix, 0, 1, r2, r2);
				GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3*4,ogb.pulsarBuffer);
				GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(ogb.pulsarGlareProgram, "uMVPMatrix"), 1, false, newMVPMatrix, 0);
				GLES20.glUniform4fv(GLES20.glGetUniformLocation(ogb.pulsarGlareProgram, "uColor"), 1, color, 0);
				GLES20.glUniform1f(GLES20.glGetUniformLocation(ogb.pulsarGlareProgram, "uR"), 5.0f);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, ogb.pulsarBuffer.capacity()/3);
				
				//if pulsar is labeled, add name and frequency
				if (nameMode) {
					GLES20.glUseProgram(ogb.pulsarTextProgram);
					positionHandle = GLES20.glGetAttribLocation(ogb.pulsarTextProgram, "aPosition");
					GLES20.glEnableVertexAttribArray(positionHandle);
					GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3*4,ogb.pulsarTextVertexBuffer);
					positionHandle = GLES20.glGetAttribLocation(ogb.pulsarTextProgram, "aTxCoord");
					GLES20.glEnableVertexAttribArray(positionHandle);
					GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8,ogb.pulsarTextTextureBuffer);
					GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(ogb.pulsarTextProgram, "uMVPMatrix"), 1, false, newMVPMatrix, 0);
					GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId);
					GLES20.glUniform1i(GLES20.glGetUniformLocation(ogb.pulsarTextProgram, "uTexture"), 0);
					GLES20.glUniform1f(GLES20.glGetUniformLocation(ogb.pulsarTextProgram, "uAspect"), aspect);
					GLES20.glUniform1f(GLES20.glGetUniformLocation(ogb.pulsarTextProgram, "uScale"), aspect > 1 ? 1 : 1/aspect);
					// The label fades out once volume drops below 0.5.
					GLES20.glUniform1f(GLES20.glGetUniformLocation(ogb.pulsarTextProgram, "uAlpha"), Math.min(1.0f,2*volume));
					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				}
				
				// Blending is turned off again so later draws are opaque.
				GLES20.glDisable(GLES20.GL_BLEND);
			}
		} else
			volume = -1;
	
		
		// With no audio the singing state stays unchanged.
		if (audio != null) {
			if (volume > 0) {
				if(!isSinging) {
					singIndex = audio.addNewSound(frequency, volume); //starts singing
					// -1 means no sound was added, so it is retried on the next frame.
					if (singIndex != -1)
						isSinging = true;
				}
				else
					audio.setVolume(singIndex, volume);
			} else if(isSinging) {
				audio.removeSound(singIndex); //stops singing
				isSinging = false;
			}
		}
	}
}
