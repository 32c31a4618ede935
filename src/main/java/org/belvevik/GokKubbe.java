/*
 * Draws a sky dome with OpenGL ES 2.0: a bitmap texture on a unit sphere, optional line curves (a
 * latitude/longitude grid and the curves the code calls equatorial, ecliptic and horizon) and
 * N/E/S/W letter labels near the horizon. The constructor builds all geometry on the CPU into
 * direct buffers and makes no GL calls. generateBuffers must then run with a current GL context to
 * link the three shader programs and upload the sphere texture and the four label textures. After
 * that, render can be called each frame. render uses two view-projection matrices: the sky one for
 * the sphere, grid, equator and ecliptic, and the ground one for the horizon and its labels.
 */
package org.belvevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class GokKubbe {

    /**
     * Each vertex/index pair holds one mesh built by the constructor. The buffers are direct and
     * in native byte order so GLES20 can read them as client-side arrays. Each is rewound to
     * position 0 after filling because glVertexAttribPointer and glDrawElements read from the
     * buffer's current position.
     */
    FloatBuffer skyPicVerticeBuffer;
    ShortBuffer skyPicIndiceBuffer;
    FloatBuffer skyPicTextureBuffer;
    FloatBuffer skyGridVerticeBuffer;
    ShortBuffer skyGridIndiceBuffer;
    FloatBuffer eclipticVerticeBuffer;
    ShortBuffer eclipticIndiceBuffer;
    FloatBuffer equatorialVerticeBuffer;
    ShortBuffer equatorialIndiceBuffer;
    FloatBuffer horizonVerticeBuffer;
    ShortBuffer horizonIndiceBuffer;
    /**
     * The label quad's corners are screen-space offsets around a projected anchor, not world
     * positions.
     */
    FloatBuffer textVertexBuffer;
    FloatBuffer textTextureBuffer;
    /**
     * The grid, equator, ecliptic and horizon lines all use this shader. Each vertex goes through
     * the matrix passed for that draw, and every fragment gets the single uColor, whose alpha
     * matters because render draws these lines with blending on.
     */
    private String gridVxShCode = "uniform mat4 uMVPMatrix;"+
            "attribute vec4 vPosition;"+
            "void main() { "+
            "gl_Position = uMVPMatrix*vPosition;"+
            "}";
    private String gridFgShCode = "precision mediump float;"+
            "uniform vec4 uColor;"+
            "void main() {"+
            "gl_FragColor = uColor;" +
            "}";
    /**
     * Positions go through uMVPMatrix, and the per-vertex texture coordinates pass unchanged to
     * the fragment stage, which samples the texture on unit 0.
     */
    private String picVxShCode = "uniform mat4 uMVPMatrix;"+
            "attribute vec4 vPosition;"+
            "attribute vec2 aTxCoord;"+
            "varying vec2 vTxCoord;"+
            "void main() { "+
            "gl_Position = uMVPMatrix*vPosition;" +
            "vTxCoord=aTxCoord;"+
            "}";
    private String picFgShCode = "uniform sampler2D uTexture;"+
            "precision mediump float;"+
            "uniform vec4 vColor;"+
            "varying vec2 vTxCoord;"+
            "void main() {" +
            "gl_FragColor = texture2D(uTexture, vTxCoord);" +
            "}";
    /**
     * The shader projects uPosition and divides by w to get an anchor in normalized device
     * coordinates, then adds each quad corner as an offset with z forced to 0. The offset's y is
     * scaled by uAspect and both x and y by uScale. For example, aspect 2 gives uScale 1 and a
     * quad of ±0.24 by ±0.16, while aspect 0.5 gives uScale 2 and ±0.48 by ±0.08.
     */
    private String textVertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 aPosition; "+
                    "uniform vec4 uPosition; "+
                    "attribute vec2 aTxCoord; "+
                    "varying vec2 vTxCoord; "+
                    "uniform float uAspect; "+
                    "uniform float uScale; "+
                    "vec4 anchor; "+
                    "void main() { anchor = uMVPMatrix*uPosition; "+
                    "gl_Position = vec4(anchor[0]/anchor[3],anchor[1]/anchor[3],0.,1.)+aPosition*vec4(1.,uAspect,0.,0.)*uScale; "+
                    "vTxCoord=aTxCoord;"+
                    "}";
    /**
     * Multiplies the white label texels by (0.25, 0.5, 1, 0.7), the same color render gives the
     * horizon line, so letters take that tint at up to 70% opacity while transparent texels stay
     * transparent.
     */
    private String textFragmentShaderCode =
            "uniform sampler2D uTexture;"+
                    "precision mediump float; "+
                    "varying vec2 vTxCoord; "+
                    "void main() { gl_FragColor = texture2D(uTexture, vTxCoord)*vec4(.25, .5, 1, .7);}";
    /**
     * This is the running write index into the constructor's triangle array. After construction it
     * equals the sphere's index count, 6*40*40 = 9600.
     */
    int numtri=0;
    /**
     * These GL names stay 0 until generateBuffers sets them, so render depends on that call having
     * run on the current context.
     */
    int picProgram, textProgram, gridProgram;
    int picTextureId, textTextureId_N, textTextureId_S, textTextureId_E, textTextureId_W;
    /**
     * Scratch array for the label visibility test: elements 4..7 hold the direction tested, and
     * 0..3 receive its product with the ground matrix.
     */
    float[] labelAnchor=new float[16];

    /**
     * The sphere has 40 rings by 40 segments, giving 41*41 = 1681 vertices. The largest index,
     * 1680, fits the short values that GL_UNSIGNED_SHORT drawing reads.
     */
    public GokKubbe(){
        int vD=40;
        int hD=40;
        float vertices[]=new float[3*(vD+1)*(hD+1)];
        float coords[]=new float[2*(vD+1)*(hD+1)];
        short triangles[]=new short[6*vD*hD];
        // Vertex (i, j) sits i*4.5 degrees from +y and at azimuth -j*9 degrees, so i=0 is the +y
        // pole and i=40 the -y pole. Column j=40 repeats the position of j=0, so the seam can
        // carry u near 0 on one copy and near 1 on the other instead of interpolating across the
        // whole texture.
        for(int i=0;i<=vD;i++){
            for(int j=0;j<=hD;j++){
                double theta=i*Math.PI/vD;
                double phi=-j*2*Math.PI/hD;
                float x=(float)(Math.sin(theta)*Math.cos(phi));
                float y=(float)Math.cos(theta);
                float z=(float)(Math.sin(theta)*Math.sin(phi));
                vertices[3*(i*(hD+1)+j)]=x;
                vertices[3*(i*(hD+1)+j)+1]=y;
                vertices[3*(i*(hD+1)+j)+2]=z;
                // u falls from 1 at j=0 to 0 at j=40, and v rises from 0 at the top pole to 1 at
                // the bottom. Both are capped at 0.999 so no sample lands exactly on 1.0, where
                // the sphere texture, left at the default repeat wrap, would blend in the opposite
                // edge.
                coords[2*(i*(hD+1)+j)]=Math.min(0.999f,1.f-(float)j/hD);
                coords[2*(i*(hD+1)+j)+1]=Math.min(0.999f, (float) i / vD);
            }
        }
        // Cell (i, j) becomes two triangles sharing the diagonal from (i, j+1) to (i+1, j), six
        // indices per cell.
        for(int i=0;i<vD;i++){
            for(int j=0;j<hD;j++){
                triangles[numtri++]=(short)(i*(hD+1)+j);
                triangles[numtri++]=(short)(i*(hD+1)+(j+1));
                triangles[numtri++]=(short)((i+1)*(hD+1)+j);
                triangles[numtri++]=(short)((i+1)*(hD+1)+j);
                triangles[numtri++]=(short)(i*(hD+1)+(j+1));
                triangles[numtri++]=(short)((i+1)*(hD+1)+(j+1));
            }
        }
        // put leaves the position at the end, so position(0) rewinds it. The limit stays at the
        // element count, which render passes as the draw count.
        skyPicVerticeBuffer=ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices);
        skyPicVerticeBuffer.position(0);
        skyPicIndiceBuffer=ByteBuffer.allocateDirect(triangles.length*2).order(ByteOrder.nativeOrder()).asShortBuffer().put(triangles);
        skyPicIndiceBuffer.position(0);
        skyPicTextureBuffer=ByteBuffer.allocateDirect(coords.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(coords);
        skyPicTextureBuffer.position(0);

        // The remaining meshes are GL_LINES index pairs. Each index is computed before its vertex
        // is appended, so verticesL.size()/3 is the index of the vertex about to be added.
        ArrayList<Float> verticesL=new ArrayList<Float>();
        ArrayList<Short> indicesL=new ArrayList<Short>();
        // Builds seventeen circles at latitudes i*10 degrees, from -80 to +80. Each has 100 points
        // 3.6 degrees apart, at height sin(latitude) and radius cos(latitude).
        for(int i=-8;i<=8;i++){
            for(int j=0;j<100;j++){
                // Points 0 to 98 link to the next point, and point 99 links back 99 indices to the
                // circle's first point, closing the loop. Each circle gives 100 segments and 200
                // indices.
                if(j<99){
                    indicesL.add((short)(verticesL.size()/3));
                    indicesL.add((short)(verticesL.size()/3+1));
                }else{
                    indicesL.add((short)(verticesL.size()/3));
                    indicesL.add((short)(verticesL.size()/3-99));
                }
                verticesL.add((float)(Math.cos(Math.PI*j/50.)*Math.cos(Math.PI*i/9./2.)));
                verticesL.add((float)(Math.sin(Math.PI * i / 9. / 2.)));
                verticesL.add((float)(Math.sin(Math.PI*j/50.)*Math.cos(Math.PI*i/9./2.)));
            }
        }
        // Builds twelve great circles through the ±y poles, 15 degrees apart about y. Each spans
        // both sides of the sphere, so together they draw 24 meridians.
        for(int i=0;i<12;i++){
            for(int j=0;j<100;j++){
                if(j<99){
                    indicesL.add((short)(verticesL.size()/3));
                    indicesL.add((short)(verticesL.size()/3+1));
                }else{
                    indicesL.add((short)(verticesL.size()/3));
                    indicesL.add((short)(verticesL.size()/3-99));
                }
                verticesL.add((float)(Math.cos(Math.PI*i/12.)*Math.cos(Math.PI*j/50.)));
                verticesL.add((float)(Math.sin(Math.PI*j/50.)));
                verticesL.add((float)(Math.sin(Math.PI*i/12.)*Math.cos(Math.PI*j/50.)));
            }
        }
        // The 29 circles of 100 points each give 2900 vertices and 5800 indices.
        vertices=new float[verticesL.size()];
        short[] indices=new short[indicesL.size()];
        for(int i=0;i<verticesL.size();i++) vertices[i]=verticesL.get(i);
        for(int i=0;i<indicesL.size();i++) indices[i]=indicesL.get(i);
        skyGridVerticeBuffer=ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices);
        skyGridVerticeBuffer.position(0);
        skyGridIndiceBuffer=ByteBuffer.allocateDirect(indices.length*2).order(ByteOrder.nativeOrder()).asShortBuffer().put(indices);
        skyGridIndiceBuffer.position(0);

        // Traces a closed 100-point curve with y = -sin(phi) times 23.4 degrees in radians (about
        // 0.408). So y is 0 at j=0 and j=50, -0.408 at j=25 and +0.408 at j=75. x and z are
        // cos(phi) and sin(phi) scaled by sqrt(1-(cos(phi)*0.408)^2): about 0.913 at j=0 and 1 at
        // j=25.
        double eclipticAngle=23.4;
        verticesL=new ArrayList<Float>();
        indicesL=new ArrayList<Short>();
        for(int j=0;j<100;j++){
            if(j<99){
                indicesL.add((short)(verticesL.size()/3));
                indicesL.add((short)(verticesL.size()/3+1));
            }else{
                indicesL.add((short)(verticesL.size()/3));
                indicesL.add((short)(verticesL.size()/3-99));
            }
            verticesL.add((float)(Math.cos(Math.PI*j/50.)*Math.sqrt(1-Math.pow(Math.cos(Math.PI*j/50.)*eclipticAngle/180.*Math.PI,2))));
            verticesL.add((float)(Math.sin(-Math.PI*j/50.)*eclipticAngle/180.*Math.PI));
            verticesL.add((float)(Math.sin(Math.PI*j/50.)*Math.sqrt(1-Math.pow(Math.cos(Math.PI*j/50.)*eclipticAngle/180.*Math.PI,2))));
        }
        vertices=new float[verticesL.size()];
        indices=new short[indicesL.size()];
        for(int i=0;i<verticesL.size();i++) vertices[i]=verticesL.get(i);
        for(int i=0;i<indicesL.size();i++) indices[i]=indicesL.get(i);
        eclipticVerticeBuffer=ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices);
        eclipticVerticeBuffer.position(0);
        eclipticIndiceBuffer=ByteBuffer.allocateDirect(indices.length*2).order(ByteOrder.nativeOrder()).asShortBuffer().put(indices);
        eclipticIndiceBuffer.position(0);

        // Unit circle in the x-z plane, drawn with the sky matrix.
        verticesL=new ArrayList<Float>();
        indicesL=new ArrayList<Short>();
        for(int j=0;j<100;j++){
            if(j<99){
                indicesL.add((short)(verticesL.size()/3));
                indicesL.add((short)(verticesL.size()/3+1));
            }else{
                indicesL.add((short)(verticesL.size()/3));
                indicesL.add((short)(verticesL.size()/3-99));
            }
            verticesL.add((float)(Math.cos(Math.PI*j/50.)));
            verticesL.add(0.f);
            verticesL.add((float)(Math.sin(Math.PI*j/50.)));
        }
        vertices=new float[verticesL.size()];
        indices=new short[indicesL.size()];
        for(int i=0;i<verticesL.size();i++) vertices[i]=verticesL.get(i);
        for(int i=0;i<indicesL.size();i++) indices[i]=indicesL.get(i);
        equatorialVerticeBuffer=ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices);
        equatorialVerticeBuffer.position(0);
        equatorialIndiceBuffer=ByteBuffer.allocateDirect(indices.length*2).order(ByteOrder.nativeOrder()).asShortBuffer().put(indices);
        equatorialIndiceBuffer.position(0);

        // Unit circle in the x-y plane, drawn with the ground matrix; the labels sit 0.05 above it
        // along z.
        verticesL=new ArrayList<Float>();
        indicesL=new ArrayList<Short>();
        for(int j=0;j<100;j++){
            if(j<99){
                indicesL.add((short)(verticesL.size()/3));
                indicesL.add((short)(verticesL.size()/3+1));
            }else{
                indicesL.add((short)(verticesL.size()/3));
                indicesL.add((short)(verticesL.size()/3-99));
            }
            verticesL.add((float)(Math.cos(Math.PI*j/50.)));
            verticesL.add((float)(Math.sin(Math.PI*j/50.)));
            verticesL.add(0.f);
        }
        vertices=new float[verticesL.size()];
        indices=new short[indicesL.size()];
        for(int i=0;i<verticesL.size();i++) vertices[i]=verticesL.get(i);
        for(int i=0;i<indicesL.size();i++) indices[i]=indicesL.get(i);
        horizonVerticeBuffer=ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices);
        horizonVerticeBuffer.position(0);
        horizonIndiceBuffer=ByteBuffer.allocateDirect(indices.length*2).order(ByteOrder.nativeOrder()).asShortBuffer().put(indices);
        horizonIndiceBuffer.position(0);

        // The label quad has half-width 0.24 and half-height 0.08, a 3:1 ratio matching the 150x50
        // label bitmaps. The strip lists the top corners first.
        float csize=.24F,toff=-.08F;
        float[] verticesf={
                -csize,-toff,0.0f,
                csize,-toff,0.0f,
                -csize,toff,0.0f,
                csize,toff,0.0f};
        textVertexBuffer=ByteBuffer.allocateDirect(verticesf.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(verticesf);
        textVertexBuffer.position(0);
        // The top corners take t = 0.01, the bitmap's first rows, so letters appear upright. The
        // 0.01 and 0.99 insets keep linear filtering off the texture border.
        float[] texturesf={
                0.01f,0.01f,
                0.99f,0.01f,
                0.01f,0.99f,
                0.99f,0.99f};
        textTextureBuffer=ByteBuffer.allocateDirect(texturesf.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(texturesf);
        textTextureBuffer.position(0);
    }

    /**
     * Draws in a fixed order: the textured sphere first with blending off, then, when grid is set,
     * the grid and any selected curves with blending. The equatorial, ecliptic and horizon flags,
     * and so the labels, take effect only when grid is true. aspect feeds the label size
     * correction.
     */
    public void render(float[] vPMatrix,float[] vPMatrixGround,boolean background,boolean grid,boolean horizon,boolean ecliptic,boolean equatorial,float aspect){
        int mPositionHandle;
        int mTexCoordHandle;

        // Binds sphere positions, texture coordinates, the sky matrix and the texture on unit 0,
        // then draws all 9600 indices as triangles.
        if(background){
            GLES20.glUseProgram(picProgram);
            mPositionHandle=GLES20.glGetAttribLocation(picProgram, "vPosition");
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 3*4, skyPicVerticeBuffer);
            mTexCoordHandle=GLES20.glGetAttribLocation(picProgram, "aTxCoord");
            GLES20.glEnableVertexAttribArray(mTexCoordHandle);
            GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 2*4, skyPicTextureBuffer);
            mPositionHandle=GLES20.glGetUniformLocation(picProgram,"uMVPMatrix");
            GLES20.glUniformMatrix4fv(mPositionHandle, 1, false, vPMatrix, 0);
            mPositionHandle=GLES20.glGetUniformLocation(picProgram,"uTexture");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, picTextureId);
            GLES20.glUniform1i(mPositionHandle, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, skyPicIndiceBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, skyPicIndiceBuffer);
        }

        if(grid){
            // Source-alpha blending lets each line color's alpha, from 0.2 for the grid up to 0.8
            // for the ecliptic, fade it over the sphere. Blending stays on through the labels.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glLineWidth(2);
            GLES20.glUseProgram(gridProgram);
            mPositionHandle=GLES20.glGetAttribLocation(gridProgram,"vPosition");
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 3*4, skyGridVerticeBuffer);
            mPositionHandle=GLES20.glGetUniformLocation(gridProgram,"uMVPMatrix");
            GLES20.glUniformMatrix4fv(mPositionHandle, 1, false, vPMatrix, 0);
            mPositionHandle=GLES20.glGetUniformLocation(gridProgram,"uColor");
            // Grid lines are white at 20% opacity, fainter than every curve drawn after them.
            GLES20.glUniform4f(mPositionHandle, 1f, 1f, 1f, .2f);
            GLES20.glDrawElements(GLES20.GL_LINES, skyGridIndiceBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, skyGridIndiceBuffer);
            if(equatorial){
                // Each curve rebinds program, position array, matrix and color, because the
                // previous draw left its own buffer attached to vPosition.
                GLES20.glUseProgram(gridProgram);
                mPositionHandle=GLES20.glGetAttribLocation(gridProgram,"vPosition");
                GLES20.glEnableVertexAttribArray(mPositionHandle);
                GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 3*4, equatorialVerticeBuffer);
                mPositionHandle=GLES20.glGetUniformLocation(gridProgram,"uMVPMatrix");
                GLES20.glUniformMatrix4fv(mPositionHandle, 1, false, vPMatrix, 0);
                mPositionHandle=GLES20.glGetUniformLocation(gridProgram,"uColor");
                GLES20.glUniform4f(mPositionHandle, 1f, 1f, 1f, .5f);
                GLES20.glDrawElements(GLES20.GL_LINES, equatorialIndiceBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, equatorialIndiceBuffer);
            }
            if(ecliptic){
                GLES20.glUseProgram(gridProgram);
                mPositionHandle=GLES20.glGetAttribLocation(gridProgram,"vPosition");
                GLES20.glEnableVertexAttribArray(mPositionHandle);
                GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 3*4, eclipticVerticeBuffer);
                mPositionHandle=GLES20.glGetUniformLocation(gridProgram,"uMVPMatrix");
                GLES20.glUniformMatrix4fv(mPositionHandle, 1, false, vPMatrix, 0);
                mPositionHandle=GLES20.glGetUniformLocation(gridProgram,"uColor");
                GLES20.glUniform4f(mPositionHandle, 1f, .5f, .25f, .8f);
                GLES20.glDrawElements(GLES20.GL_LINES, eclipticIndiceBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, eclipticIndiceBuffer);
            }
            if(horizon){
                GLES20.glUseProgram(gridProgram);
                mPositionHandle=GLES20.glGetAttribLocation(gridProgram,"vPosition");
                GLES20.glEnableVertexAttribArray(mPositionHandle);
                GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 3*4, horizonVerticeBuffer);
                mPositionHandle=GLES20.glGetUniformLocation(gridProgram,"uMVPMatrix");
                GLES20.glUniformMatrix4fv(mPositionHandle, 1, false, vPMatrixGround, 0);
                mPositionHandle=GLES20.glGetUniformLocation(gridProgram,"uColor");
                GLES20.glUniform4f(mPositionHandle, .25f, .5f, 1f, .7f);
                GLES20.glDrawElements(GLES20.GL_LINES, horizonIndiceBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, horizonIndiceBuffer);

                // Sets the label program up once for all four letters: the shared quad, its
                // texture coordinates, sampler unit 0, the ground matrix, aspect, and a scale of 1
                // when aspect exceeds 1 and 1/aspect otherwise.
                GLES20.glUseProgram(textProgram);
                int aPositionHandle=GLES20.glGetAttribLocation(textProgram,"aPosition");
                GLES20.glEnableVertexAttribArray(aPositionHandle);
                GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 3*4, textVertexBuffer);
                aPositionHandle=GLES20.glGetAttribLocation(textProgram,"aTxCoord");
                GLES20.glEnableVertexAttribArray(aPositionHandle);
                GLES20.glVertexAttribPointer(aPositionHandle, 2, GLES20.GL_FLOAT, false, 2*4, textTextureBuffer);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                aPositionHandle=GLES20.glGetUniformLocation(textProgram,"uMVPMatrix");
                GLES20.glUniformMatrix4fv(aPositionHandle, 1, false, vPMatrixGround, 0);
                aPositionHandle=GLES20.glGetUniformLocation(textProgram,"uTexture");
                GLES20.glUniform1i(aPositionHandle, 0);
                aPositionHandle=GLES20.glGetUniformLocation(textProgram,"uAspect");
                GLES20.glUniform1f(aPositionHandle, aspect);
                aPositionHandle=GLES20.glGetUniformLocation(textProgram,"uScale");
                GLES20.glUniform1f(aPositionHandle, (aspect>1)?1:(1/aspect));

                // Each anchor is a horizon direction raised 0.05 along z with w = 0, so the
                // matrix's translation column has no effect. N is at +y, E at +x, S at -y and W at
                // -x.
                labelAnchor[4]=0.f; labelAnchor[5]=1.f; labelAnchor[6]=0.05f; labelAnchor[7]=0.f;
                Matrix.multiplyMV(labelAnchor,0,vPMatrixGround,0,labelAnchor,4);
                // The product in labelAnchor[0..3] serves only this test; with a standard
                // perspective matrix, positive clip z means the direction lies in front of the
                // camera. The uniform below receives labelAnchor from offset 4, the untransformed
                // direction, and the shader projects it itself.
                if(labelAnchor[2]>0){
                    aPositionHandle=GLES20.glGetUniformLocation(textProgram,"uPosition");
                    GLES20.glUniform4fv(aPositionHandle, 1, labelAnchor, 4);
                    // Binding the letter's texture just before the draw picks which letter the
                    // shared four-vertex strip shows.
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId_N);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }

                // Same test and draw for E at +x.
                labelAnchor[4]=1.f; labelAnchor[5]=0.f; labelAnchor[6]=0.05f; labelAnchor[7]=0.f;
                Matrix.multiplyMV(labelAnchor,0,vPMatrixGround,0,labelAnchor,4);
                if(labelAnchor[2]>0){
                    aPositionHandle=GLES20.glGetUniformLocation(textProgram,"uPosition");
                    GLES20.glUniform4fv(aPositionHandle, 1, labelAnchor, 4);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId_E);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }

                // Same test and draw for S at -y.
                labelAnchor[4]=0.f; labelAnchor[5]=-1.f; labelAnchor[6]=0.05f; labelAnchor[7]=0.f;
                Matrix.multiplyMV(labelAnchor,0,vPMatrixGround,0,labelAnchor,4);
                if(labelAnchor[2]>0){
                    aPositionHandle=GLES20.glGetUniformLocation(textProgram,"uPosition");
                    GLES20.glUniform4fv(aPositionHandle, 1, labelAnchor, 4);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId_S);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }

                // Same test and draw for W at -x.
                labelAnchor[4]=-1.f; labelAnchor[5]=0.f; labelAnchor[6]=0.05f; labelAnchor[7]=0.f;
                Matrix.multiplyMV(labelAnchor,0,vPMatrixGround,0,labelAnchor,4);
                if(labelAnchor[2]>0){
                    aPositionHandle=GLES20.glGetUniformLocation(textProgram,"uPosition");
                    GLES20.glUniform4fv(aPositionHandle, 1, labelAnchor, 4);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId_W);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
            }//if HORIZON
            // Turning blending off here makes the next call's sphere draw opaque again.
            GLES20.glDisable(GLES20.GL_BLEND);
        }//if GRID
    }//render

    /**
     * Needs a current GLES 2.0 context and must precede render. It links three programs from the
     * shader strings, uploads the sphere texture from a drawable resource, and renders four
     * letters into bitmaps uploaded as textures. Each call creates new program and texture names.
     */
    public void generateBuffers(Context context) {
        int vertexShader=OpenGLBundle.loadShader(GLES20.GL_VERTEX_SHADER, gridVxShCode);
        int fragmentShader=OpenGLBundle.loadShader(GLES20.GL_FRAGMENT_SHADER, gridFgShCode);
        gridProgram=GLES20.glCreateProgram();
        GLES20.glAttachShader(gridProgram, vertexShader);
        GLES20.glAttachShader(gridProgram, fragmentShader);
        GLES20.glLinkProgram(gridProgram);

        vertexShader=OpenGLBundle.loadShader(GLES20.GL_VERTEX_SHADER, picVxShCode);
        fragmentShader=OpenGLBundle.loadShader(GLES20.GL_FRAGMENT_SHADER, picFgShCode);
        picProgram=GLES20.glCreateProgram();
        GLES20.glAttachShader(picProgram, vertexShader);
        GLES20.glAttachShader(picProgram, fragmentShader);
        GLES20.glLinkProgram(picProgram);
        // With inScaled false, the resource is decoded at its stored pixel size rather than scaled
        // for screen density.
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inScaled=false;
        Bitmap bmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.starmap, opts);
        int[] texture=new int[1];
        GLES20.glGenTextures(1, texture, 0);
        picTextureId=texture[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, picTextureId);
        // No mipmaps are generated, so both filters are set to plain linear. The default
        // minification filter uses mipmaps and would leave this texture incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // texImage2D copies the pixels into GL, after which recycle frees the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        bmp.recycle();

        vertexShader=OpenGLBundle.loadShader(GLES20.GL_VERTEX_SHADER, textVertexShaderCode);
        fragmentShader=OpenGLBundle.loadShader(GLES20.GL_FRAGMENT_SHADER, textFragmentShaderCode);
        textProgram=GLES20.glCreateProgram();
        GLES20.glAttachShader(textProgram, vertexShader);
        GLES20.glAttachShader(textProgram, fragmentShader);
        GLES20.glLinkProgram(textProgram);
        // The four names are generated in one call and handed out in N, S, E, W order.
        texture=new int[4];
        GLES20.glGenTextures(4, texture, 0);
        textTextureId_N=texture[0];
        textTextureId_S=texture[1];
        textTextureId_E=texture[2];
        textTextureId_W=texture[3];
        // Each label is a 150x50 ARGB bitmap, transparent except for one white anti-aliased letter
        // of size 30. The letter is centered at x=75 with its baseline at y=40.
        bmp=Bitmap.createBitmap(150, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bmp);
        Paint paint=new Paint();
        paint.setARGB(255,255,255,255);
        paint.setTextSize(30);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("N", 75, 40, paint);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId_N);
        // Linear filters without mipmaps, plus clamp-to-edge wrap, are what GLES 2.0 requires for
        // a non-power-of-two texture like 150x50 to be complete.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        bmp.recycle();
        // Same steps for S; only the letter and the bound texture name change.
        bmp=Bitmap.createBitmap(150, 50, Bitmap.Config.ARGB_8888);
        canvas=new Canvas(bmp);
        paint=new Paint();
        paint.setARGB(255,255,255,255);
        paint.setTextSize(30);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("S", 75, 40, paint);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId_S);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        bmp.recycle();
        bmp=Bitmap.createBitmap(150, 50, Bitmap.Config.ARGB_8888);
        canvas=new Canvas(bmp);
        paint=new Paint();
        paint.setARGB(255,255,255,255);
        paint.setTextSize(30);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("E", 75, 40, paint);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId_E);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        bmp.recycle();
        bmp=Bitmap.createBitmap(150, 50, Bitmap.Config.ARGB_8888);
        canvas=new Canvas(bmp);
        paint=new Paint();
        paint.setARGB(255,255,255,255);
        paint.setTextSize(30);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("W", 75, 40, paint);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textTextureId_W);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        bmp.recycle();
    }
}
