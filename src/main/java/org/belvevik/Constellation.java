/*
 * Holds one constellation as star points on the unit sphere plus index pairs for the lines between
 * them, and draws those lines and, optionally, a name label. addStar converts sexagesimal right
 * ascension and declination strings into a vertex and keeps the centroid of all stars in center.
 * connect appends a pair of star indices, numbered in the order the stars were added.
 * generateTexture renders the name to a GL texture and must run on a thread with a current GL
 * context before render shows the label.
 */
package org.belvevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Constellation {
    FloatBuffer vertexBuffer;
    ShortBuffer indexBuffer;
    int textTextureId;
    float center[]=new float[4];
    float transformed[]=new float[4];
    String name;
    Constellation(String name){
        this.name=name;
        vertexBuffer = ByteBuffer.allocateDirect(0).asFloatBuffer();
        indexBuffer = ByteBuffer.allocateDirect(0).asShortBuffer();
    }
    void generateTexture(){
        // The name is drawn centered at x=150 on a 300×100 bitmap, baseline 65, in 30-pixel white
        // text on a transparent background.
        Bitmap bmp = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setTextSize(30);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(name, 150, 65, paint);
        int textureHandles[] = new int[1];
        GLES20.glGenTextures(1, textureHandles, 0);
        textTextureId = textureHandles[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        // The pixels are already uploaded to GL, so the bitmap is freed.
        bmp.recycle();
    }
    void render(OpenGLBundle oGLB, float MVPMatrix[], float aspect, boolean displayName){
        int mPositionHandle;
        // Blending lets the label's transparent background show the sky behind it; it is switched
        // off again at the end.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glLineWidth(1);
        GLES20.glUseProgram(oGLB.constellationProgram);

        mPositionHandle = GLES20.glGetAttribLocation(oGLB.constellationProgram, "aPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oGLB.constellationProgram, "uMVPMatrix"), 1, false, MVPMatrix, 0);

        // Each pair of indices draws one line segment, so the count is the index buffer's limit.
        GLES20.glDrawElements(GLES20.GL_LINES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        if(displayName){
        // The centroid has w = 0, so the transform ignores any translation; the label is drawn
        // only when the transformed z is positive.
        Matrix.multiplyMV(transformed,0,MVPMatrix,0,center,0);
        if(transformed[2]>0) {
            GLES20.glUseProgram(oGLB.constellationTextProgram);

            mPositionHandle = GLES20.glGetAttribLocation(oGLB.constellationTextProgram, "aPosition");
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            // The label quad reuses shared buffers from the bundle: four vertices drawn as a
            // triangle strip.
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, oGLB.constellationTextVertexBuffer);

            mPositionHandle = GLES20.glGetAttribLocation(oGLB.constellationTextProgram, "aTxCoord");
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, oGLB.pulsarTextTextureBuffer);

            GLES20.glUniform4fv(GLES20.glGetUniformLocation(oGLB.constellationTextProgram, "uPosition"), 1, center, 0);

            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oGLB.constellationTextProgram, "uMVPMatrix"), 1, false, MVPMatrix, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(oGLB.constellationTextProgram, "uTexture"), 0);

            GLES20.glUniform1f(GLES20.glGetUniformLocation(oGLB.constellationTextProgram, "uAspect"), aspect);
            // For wide screens the scale is 1; for tall ones it is 1/aspect, so aspect 0.5 gives
            // 2.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(oGLB.constellationTextProgram, "uScale"), (float) (aspect > 1 ? 1 : 1.0 / aspect));

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);


        }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }
    void addStar(String RAJ, String DECJ){

        String DECJS[]=DECJ.split(":");
        double th=0;
        double ph=0;
        for (int i=0;i<DECJS.length;i++){
            // Each field is weighted by 1/60 more than the one before, giving degrees converted to
            // radians: "12:30" gives (12 + 30/60)·π/180, about 0.218.
            th+= Math.abs(Float.parseFloat(DECJS[i]))/90*(Math.PI/2.0)/Math.pow(60.0,i);
        }
        // The sign is taken from the leading character because each field was made positive, so
        // "-00:30" stays negative.
        if(DECJ.charAt(0)=='-'){
            th=-th;
        }
        // Turns declination into polar angle from the pole, so -12.5° becomes about 1.789 radians.
        th=Math.PI/2-th;

        String RAJS[]=RAJ.split(":");
        for (int i=0;i<RAJS.length;i++){
            // Hours, minutes and seconds become radians over 24 hours, negated so right ascension
            // runs the opposite way around the y axis.
            ph-= Float.parseFloat(RAJS[i])/24*2*Math.PI/Math.pow(60.0,i);
        }


        // The arrays are copied and regrown on every call. The get reads from position 0, which
        // the previous call's position(0) leaves in place.
        float arr[]=new float[vertexBuffer.capacity()+3];
        vertexBuffer.get(arr,0,vertexBuffer.capacity());


        // The pole lies along y; x and z carry the right ascension angle.
        arr[arr.length-3]=(float)(Math.sin(th)*Math.cos(ph));
        arr[arr.length-2]=(float)Math.cos(th);
        arr[arr.length-1]=(float)(Math.sin(th)*Math.sin(ph));

        vertexBuffer= ByteBuffer.allocateDirect(arr.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(arr);
        vertexBuffer.position(0);
        // The centroid is recomputed from every vertex on each call; w stays 0.
        center=new float[] {0,0,0,0};
        for(int i=0;i<arr.length/3;i++){
            center[0]+=arr[i*3+0]/(arr.length/3);
            center[1]+=arr[i*3+1]/(arr.length/3);
            center[2]+=arr[i*3+2]/(arr.length/3);
        }
    }
    void connect(int star1,int star2){
        short arr[]=new short[indexBuffer.capacity()+2];
        indexBuffer.get(arr,0,indexBuffer.capacity());
        // Indices are truncated to short, matching the GL_UNSIGNED_SHORT draw.
        arr[arr.length-2]=(short)star1;
        arr[arr.length-1]=(short)star2;
        indexBuffer=ByteBuffer.allocateDirect(arr.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(arr);
        indexBuffer.position(0);
    }
}
