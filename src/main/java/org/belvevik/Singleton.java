/*
 * A GLSurfaceView that draws a sky dome, pulsars and constellations as seen from a fixed observer,
 * turned to match the phone's attitude from its gravity and magnetic sensors, or by touch gestures
 * when manual mode is on. The constructor loads the pulsars and constellations, builds the
 * sky-to-horizon rotation from the current UTC time and records the display rotation. onResume
 * registers sensors and starts audio, and onPause releases both. Sensor callbacks and gestures
 * write groundToPhone under a lock on this view. Each frame on the render thread combines it with
 * the projection and sky rotation, draws, then sleeps to hold the frame rate.
 */
package org.belvevik;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This is the class containing the main content that is shown to the user.
 * Here everything from the other classes is put together and turned into the
 * content displayed on the user's device.
 */
public class Singleton extends GLSurfaceView implements GLSurfaceView.Renderer, SensorEventListener
{
OpenGLBundle oGLBundle;

ArrayList<Pulsar> pulsarList;
ArrayList<Constellation> constellationList;
GokKubbe          gokKubbe;

ScaleGestureDetector scaleGestureDetector;
RotationGestureDetector rotationGestureDetector;
SensorManager sensorManager;

/**
 * Latest gravity and magnetic readings, null until the first event of each kind; orientation is
 * only computed once both exist.
 */
float[] mGravity;
float[] mGeomagnetic;

/**
 * Field of view in degrees across the longer screen side, kept between persMin and persMax by the
 * pinch gesture.
 */
float perspectiveAngle     = 50.0f;
float persMin              = 10.0f;
float persMax              = 110.0f;

float fps          = 30.0f;

/**
 * Display rotation in degrees (0, 90, 180 or 270); screenRotationMatrix turns about the z axis by
 * this angle and is folded into the projection every frame.
 */
float screenRotation        = 0.0f;
float[] screenRotationMatrix = new float[16];

double longitude = -1.24017686; // Observer longitude in radians
double latitude  =  0.739263875; // Observer latitude in radians
/**
 * Fractions of the year and of the UTC day; calculateTransformationMatrix overwrites both.
 */
double dayInYear = 0.219;
double timeInDay = 0.5;

/**
 * celestialToGround maps sky coordinates to the local horizon frame; groundToPhone maps that frame
 * to the device. groundToPhone is written from sensor and touch callbacks and read on the render
 * thread, so every access holds the lock on this view.
 */
float[] celestialToGround = new float[16];
float[] groundToPhone     = new float[16];

float[] Rmat = new float[16];

/**
 * When true, sensor readings are ignored and drag and twist gestures rotate groundToPhone instead.
 */
boolean isManual = false;



// Matrices
private final float[] mMVPMatrix       = new float[16];
/**
 * Projection times groundToPhone only, for geometry fixed to the ground rather than to the sky.
 */
private final float[] mMVPMatrixGround = new float[16];
private final float[] mProjectionMatrix    = new float[16];
private final float[] mFrustumMatrix = new float[16];
private final float[] mViewMatrix          = new float[16];

boolean showBackground = true;
boolean showGrid = true;
boolean showHorizon = true;
boolean showEcliptic = true;
boolean showEquatorial = true;
boolean showPulsars = true;
boolean showPulsarNames = true;
boolean showConstellations = true;
boolean showConstellationNames = true;

/**
 * Centroid of all pointers at the last touch event, and how many pointers that event had.
 */
float pX, pY;
int previousCount;

float aspect;

MainActivity context;
AudioChunk audioChunk;

/**
 * Entries match indices 0 to 5 of getOption and setOption; horizon, ecliptic and equatorial have
 * no entry and cannot be toggled here.
 */
static final String[] optionNames = new String[] {
        "Background",
        "Grid",
        "Pulsars",
        "Pulsar Names",
        "Constellations",
        "Constellation Names"
};

boolean getOption(int i)
{
   switch (i)
   {
      case 0:
         return showBackground;
      case 1:
         return showGrid;
      case 2:
         return showPulsars;
      case 3:
         return showPulsarNames;
      case 4:
         return showConstellations;
      case 5:
         return showConstellationNames;
      default:
         return false;
   }
}

/**
 * Toggles the flag for index i; indices outside 0 to 5 are ignored.
 */
void setOption (int i)
{
   switch (i)
   {
      case 0:
         showBackground = !showBackground;
         break;
      case 1:
         showGrid = !showGrid;
         break;
      case 2:
         showPulsars = !showPulsars;
         // audioChunk is null between onPause and onResume, so it is checked before muting;
         // clearing isSinging on every pulsar goes with the mute.
         if (audioChunk != null)
            audioChunk.muteAll();
         for (Pulsar p : pulsarList)
            p.isSinging = false;
         break;
      case 3:
         showPulsarNames = !showPulsarNames;
         break;
      case 4:
         showConstellations = !showConstellations;
         break;
      case 5:
         showConstellationNames = !showConstellationNames;
         break;
   }
}



public Singleton(MainActivity context)
{
	super(context);
	this.context = context;
   pulsarList = PulsarDatabase.pulsarsWithFrequencyRange(150.0, 1000.0);
   constellationList = ConstellationDatabase.getAll();
   sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	// The GLES 2 context version has to be set before setRenderer, which starts the render thread.
	setEGLContextClientVersion(2);
	setRenderer(this);
	
	scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
   rotationGestureDetector = new RotationGestureDetector(new RotationListener());

   gokKubbe = new GokKubbe();
   
	// The sky rotation is computed here once, from the time the view is built.
	calculateTransformationMatrix();
	int rotation = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
   switch (rotation)
   {
      case Surface.ROTATION_0:
         screenRotation = 0.0f;
         break;
      case Surface.ROTATION_90:
         screenRotation = 90.0f;
         break;
      case Surface.ROTATION_180:
         screenRotation = 180.0f;
         break;
      case Surface.ROTATION_270:
         screenRotation = 270.0f;
         break;
   }
	Matrix.setRotateM(screenRotationMatrix,0,screenRotation,0,0,1);
	// Starting from identity gives the low-pass filter in onSensorChanged a defined value to blend
	// from.
	Matrix.setIdentityM(groundToPhone, 0);
}

@Override
public void onResume ()
{
	super.onResume();
	setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

	List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
	for (Sensor s : sensors)
	{
		Log.d("",s.getName() + " " + s.getVendor() + " " + s.getType());
	}
	// registerListener returns false when it cannot register, such as on devices with no gravity
	// sensor, and the accelerometer is used instead.
	if (!sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_GAME))
	{
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}
	sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);

	// A new AudioChunk is made on each resume because onPause destroys the previous one.
	audioChunk = new AudioChunk();
   audioChunk.play();

}

@Override
public void onPause ()
{
	super.onPause();
	setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	sensorManager.unregisterListener(this);
	audioChunk.muteAll();
	audioChunk.destroy();
   audioChunk = null;
}

private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
   @Override
   public boolean onScale(ScaleGestureDetector detector) {
      // Spreading the fingers gives a scale factor above 1 and narrows the view, so 50 divided by
      // 1.25 gives 40 degrees.
      perspectiveAngle /= detector.getScaleFactor();
      perspectiveAngle = Math.max(Math.min(perspectiveAngle, persMax), persMin);
      return true;
   }
}

private class RotationListener extends RotationGestureDetector.RotationGestureListener
{
   @Override
   void onRotate(double radians)
   {
      if (isManual)
      {
         synchronized (Singleton.this)
         {
            // Inverting, rotating and inverting again applies the twist to the phone-to-ground
            // matrix, about the view's z axis, with radians converted to the degrees rotateM
            // takes.
            Matrix.invertM(groundToPhone, 0, groundToPhone.clone(), 0);
            Matrix.rotateM(groundToPhone, 0, (float) (180 * radians / Math.PI), 0, 0, 1);
            Matrix.invertM(groundToPhone, 0, groundToPhone.clone(), 0);
         }
      }
   }
}

public void onSurfaceCreated(GL10 gl, EGLConfig config)
{
   GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
   GLES20.glClearDepthf(1.0f);

   // GL buffers and textures can only be made on the GL thread once a context exists, and they are
   // made again each time the surface is created.
   gokKubbe.generateBuffers(context);

   oGLBundle = new OpenGLBundle();

   for (Pulsar p : pulsarList)
      p.generateTexture();
   for (Constellation c : constellationList)
      c.generateTexture();
}

public void onSurfaceChanged(GL10 gl, int width, int height)
{
	// Keeps the aspect division defined for a zero-height surface.
	if (height == 0)
		height = 1;
	aspect = (float)width/height;
	
	GLES20.glViewport(0, 0, width, height);
}

public void onDrawFrame(GL10 gl)
{
	long prevTime = System.currentTimeMillis();
   // Mezclar el frustum con la rotacion de pantalla
	float x = (float)Math.tan(perspectiveAngle*Math.PI/180.0/2.0)*0.1f;
	if (aspect < 1.0f)
		x *= aspect;
	Matrix.frustumM(mFrustumMatrix, 0, -x, x, -x/aspect, x/aspect, 0.1f, 7.0f);
	Matrix.multiplyMM(mProjectionMatrix, 0, mFrustumMatrix, 0, screenRotationMatrix, 0);
	
	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

   synchronized (this)
   {
      // View is groundToPhone × celestialToGround, so sky points go to the horizon frame and then
      // to the device; the lock keeps groundToPhone from changing mid-multiply.
      Matrix.multiplyMM(mViewMatrix, 0, groundToPhone, 0, celestialToGround, 0);

      Matrix.multiplyMM(mMVPMatrix,       0, mProjectionMatrix, 0, mViewMatrix, 0);
      Matrix.multiplyMM(mMVPMatrixGround, 0, mProjectionMatrix, 0, groundToPhone, 0);
   }

   gokKubbe.render(mMVPMatrix, mMVPMatrixGround, showBackground, showGrid, showHorizon,
                   showEcliptic, showEquatorial, aspect);
   if (showPulsars)
      for (Pulsar p : pulsarList)
         p.render(oGLBundle,audioChunk,mMVPMatrix,aspect, showPulsarNames);
   if (showConstellations)
      for (Constellation c : constellationList)
         c.render(oGLBundle,mMVPMatrix,aspect, showConstellationNames);


	long now = System.currentTimeMillis();
	try 
	{
    	// Aims for 1000/fps ms per frame and always sleeps at least 5 ms; at 30 fps with 10 ms of
    	// drawing, 5 + (33.3 − 10 − 5) gives 5 + 18 = 23 ms.
    	Thread.sleep(5L + (long) Math.max(1.0f/fps*1000.0f-(now-prevTime)-5.0f, 0.0f));
	} 
	catch (InterruptedException e)
	{
	    e.printStackTrace();
	}

}

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {}

@Override
public void onSensorChanged(SensorEvent event)
{
	// Values are cloned because the framework may reuse the event's array for later events.
	if (event.sensor.getType() == Sensor.TYPE_GRAVITY || event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
	{
		mGravity = event.values.clone();
	}
	if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
	{
		mGeomagnetic = event.values.clone();
	}
	if (mGravity != null && mGeomagnetic != null && !isManual)
	{
		// getRotationMatrix fails, for example in free fall, and the old orientation is then kept;
		// a 16-element Rmat receives a 4×4 matrix.
		if (SensorManager.getRotationMatrix(Rmat, null, mGravity, mGeomagnetic))
		{
			synchronized (this)
			{
				// Each element moves 1/30 of the way toward the new reading, so a jump from 0 to 1
				// shows as about 0.033 after one event.
				for (int i = 0; i < groundToPhone.length; ++i)
				{
					// Low-pass filter
					groundToPhone[i] = (Rmat[i] + groundToPhone[i]*29)/30;
				}
			}
		}
	}
}


@Override public boolean onTouchEvent(MotionEvent e)
{
   super.onTouchEvent(e);

   scaleGestureDetector.onTouchEvent(e);
   rotationGestureDetector.onTouchEvent(e);

   // ACTION_MASK strips the pointer index so multi-touch actions match these cases.
   switch (e.getAction() & MotionEvent.ACTION_MASK)
   {
   case MotionEvent.ACTION_UP:
      performClick();
      break;
   case MotionEvent.ACTION_DOWN:
   case MotionEvent.ACTION_POINTER_DOWN:
   case MotionEvent.ACTION_POINTER_UP:
      // The centroid is reset whenever a finger goes down or up, so the next move measures from
      // the new finger set rather than jumping.
      pX = 0.0f;
      pY = 0.0f;
      for (int i = 0; i < e.getPointerCount(); ++i)
      {
         pX += e.getX(i) / e.getPointerCount();
         pY += e.getY(i) / e.getPointerCount();
      }
      break;
   case MotionEvent.ACTION_MOVE:
      float npX = 0.0f;
      float npY = 0.0f;
      for (int i = 0; i < e.getPointerCount(); ++i)
      {
         npX += e.getX(i) / e.getPointerCount();
         npY += e.getY(i) / e.getPointerCount();
      }
      // Rotation is skipped on a move whose pointer count differs from the last event, because the
      // centroid it compares against belongs to another set of fingers.
      if (isManual && previousCount == e.getPointerCount())
      {
         synchronized (this)
         {
            Matrix.invertM(groundToPhone, 0, groundToPhone.clone(), 0);
            // A horizontal drag turns about the screen's vertical axis, corrected for display
            // rotation, by the dragged fraction of the width times the view angle: half the width
            // at 50 degrees turns 25 degrees. The vertical drag is also scaled by width.
            Matrix.rotateM(groundToPhone, 0, (npX - pX) / getWidth() * perspectiveAngle, (float) Math.sin(screenRotation * Math.PI / 180), (float) Math.cos(screenRotation * Math.PI / 180), 0);
            Matrix.rotateM(groundToPhone, 0, (npY - pY) / getWidth() * perspectiveAngle, (float) Math.cos(screenRotation * Math.PI / 180), -(float) Math.sin(screenRotation * Math.PI / 180), 0);
            Matrix.invertM(groundToPhone, 0, groundToPhone.clone(), 0);
         }
      }
      pX = npX;
      pY = npY;
      break;
   }
   previousCount = e.getPointerCount();
	return true;
}

@Override public boolean performClick()
{
   // Calls the super implementation, which generates an AccessibilityEvent
   // and calls the onClick() listener on the view, if any
   return super.performClick();
}

void calculateTransformationMatrix()
{
   Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
   // Day of year over 365, so day 80 gives about 0.219.
   dayInYear = cal.get(Calendar.DAY_OF_YEAR) / 365.0;

   int h = cal.get(Calendar.HOUR_OF_DAY);
   int m = cal.get(Calendar.MINUTE);
   // For example, 18:00 gives 1080 / 1440 = 0.75.
   timeInDay = (h * 60.0 + m) / 24.0 / 60.0;

   // Angle in radians turned from the time of day and the season, both measured from day fraction
   // 0.5 and year fraction 0.219, plus longitude and a quarter turn; at exactly those fractions
   // and the default longitude it is −1.2402 + 1.5708 ≈ 0.331 rad, about 18.9 degrees.
   double tangle = (timeInDay - 0.5) * 2.0 * Math.PI + (dayInYear - 0.219) * 2.0 * Math.PI + longitude + Math.PI / 2.0;
   double latitudeD = latitude * 180.0 / Math.PI;
   double tangleD = tangle * 180.0 / Math.PI;

   // The matrix turns about y by that angle and then about x by minus the latitude, and is then
   // inverted so it maps sky coordinates into the horizon frame.
   Matrix.setIdentityM(celestialToGround, 0);
   Matrix.rotateM(celestialToGround, 0, (float) tangleD, 0, 1, 0);
   Matrix.rotateM(celestialToGround, 0, (float) -latitudeD, 1, 0, 0);

   Matrix.invertM(celestialToGround, 0, celestialToGround.clone(), 0);
}



}
