/*
 * Drives MainActivity through its intro prompts, location picker, options tray, sky drawing,
 * pulsar audio, sensors, touch gestures, and pause and resume, checking both the views and the
 * fields of its sky view. start builds the activity through a Robolectric controller and stores
 * both in fields that every helper reads. startSky also creates and sizes the sky surface, and the
 * tests that draw frames call it first. Helpers advance the main looper so animations finish,
 * click prompt children, build multi-pointer touch events, post sensor events and poll for the
 * audio thread's output. After each test, any live audio chunk is stopped by pausing the activity.
 */
package org.belvevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start and read by every helper and by the after-test hook, so each test must call
     * start or startSky first.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Starts the activity and gives its sky view a surface, as the GL thread would. */
    Singleton startSky() {
        start();
        // Null is passed for the GL and config objects; the tests draw frames only after these two
        // calls.
        activity.singleton.onSurfaceCreated(null, null);
        activity.singleton.onSurfaceChanged(null, 480, 800);
        return activity.singleton;
    }

    @After
    public void stopAudio() {
        // Pausing sets the audio chunk to null and ends its thread, as the pause test checks, so a
        // second call does nothing.
        if (activity.singleton.audioChunk != null) controller.pause();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    /** Lets the tray's slide animation run to its end. */
    void settle() {
        // Moves the main looper's clock on by one second, so the slide animation and anything it
        // posts run to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks a child of a prompt (of the info screen's inner layout), in layout order. */
    void click(int layoutId, int child) {
        ViewGroup layout = (ViewGroup) view(layoutId);
        // The info prompt's buttons sit one level deeper, inside its first child.
        if (layoutId == R.id.infoLayout) layout = (ViewGroup) layout.getChildAt(0);
        // performClick returns true only when a click listener ran, so the assert fails if the
        // child has none.
        assertTrue(layout.getChildAt(child).performClick());
    }

    int icon(View image) {
        // Icons are compared by the resource id that the drawable was created from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    int colour(View v) {
        // The backgrounds checked here are plain colours; any other drawable type would fail the
        // cast.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void startShowsTheInfoOverTheSkyAndClosesTheTray() {
        Singleton sky = startSky();
        assertSame(view(R.id.canvasContainer), sky.getParent());
        ViewGroup options = (ViewGroup) view(R.id.options);
        // Six option rows sit at the even indices 0 to 10, followed by the horizon toggle and two
        // further line toggles at 12, 13 and 14.
        assertEquals(6 * 2 + 3, options.getChildCount());
        // The first row's label sits two layouts deep.
        TextView first = (TextView) ((ViewGroup) ((ViewGroup) options.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Background", first.getText().toString());
        assertEquals(activity.getString(R.string.horizon), ((TextView) options.getChildAt(12)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.infoLayout).getVisibility());
        settle();
        assertFalse(activity.isOptionsMenuOpen);
        assertEquals(">", ((Button) view(R.id.optionsMenuButton)).getText().toString());
        // When closed, the tray is slid left by its full width; half a pixel of rounding is
        // allowed.
        assertEquals(-activity.trayWidth, view(R.id.optionsMenuContainer).getTranslationX(), 0.5);
        // The first frame must draw without throwing.
        sky.onDrawFrame(null);
    }

    @Test
    public void introLeadsFromInfoThroughTheSoundPromptToThePicker() {
        start();
        // Child 3 of the info prompt leads on to the sound prompt. There, child 1 turns sound on
        // and child 2 leaves it muted, and both open the location picker.
        click(R.id.infoLayout, 3);
        assertEquals(View.INVISIBLE, view(R.id.infoLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.soundLayout).getVisibility());
        click(R.id.soundLayout, 1);
        assertFalse(activity.singleton.audioChunk.isMuted);
        assertEquals(View.INVISIBLE, view(R.id.soundLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.locationContainer).getVisibility());
        assertEquals(R.drawable.sound, icon(view(R.id.volumeButton)));

        // start replaces controller and activity, so the first activity's audio is stopped here;
        // the after-test hook only reaches the second activity.
        stopAudio();
        start();
        click(R.id.infoLayout, 3);
        click(R.id.soundLayout, 2);
        assertTrue(activity.singleton.audioChunk.isMuted);
        assertEquals(R.drawable.mute, icon(view(R.id.volumeButton)));
        assertEquals(View.VISIBLE, view(R.id.locationContainer).getVisibility());
    }

    @Test
    public void pickerDragMovesTheLocationAndClampsAtTheEdges() {
        start();
        View picker = view(R.id.locationContainer);
        View image = view(R.id.locationImage);
        // The location button toggles the picker; the second press at the end of the test hides it
        // again.
        activity.onLocationButton(null);
        assertEquals(View.VISIBLE, picker.getVisibility());
        float w = image.getWidth(), h = image.getHeight();
        double lon = activity.singleton.longitude, lat = activity.singleton.latitude;
        float[] before = activity.singleton.celestialToGround.clone();

        // A quarter of the image's width moves longitude by π/2, so the full width spans 2π. An
        // eighth of its height upward raises latitude by π/8, so the full height spans π. The up
        // event's position counts as well as the move's.
        touch(picker, MotionEvent.ACTION_DOWN, 100, 100);
        touch(picker, MotionEvent.ACTION_MOVE, 100 + w / 8, 100 - h / 8);
        touch(picker, MotionEvent.ACTION_UP, 100 + w / 4, 100 - h / 8);
        assertEquals(lon + Math.PI / 2, activity.singleton.longitude, 1e-6);
        assertEquals(lat + Math.PI / 8, activity.singleton.latitude, 1e-6);
        // The label shows degrees to one decimal: radians times 1800/π, rounded, then divided by
        // 10.
        assertEquals("Latitude: " + Math.round((lat + Math.PI / 8) * 1800 / Math.PI) / 10.
                + ", Longitude: " + Math.round((lon + Math.PI / 2) * 1800 / Math.PI) / 10.,
                ((TextView) view(R.id.latLon)).getText().toString());
        // Moving the location recomputes celestialToGround.
        assertNotEquals(before[0], activity.singleton.celestialToGround[0], 1e-6);
        View pointer = view(R.id.locationPointer);
        // The pointer's left edge sits at the longitude's fraction of the width, less half the
        // pointer's height so that it is centred.
        assertEquals(w * (0.5 + activity.singleton.longitude / Math.PI / 2) - pointer.getHeight() / 2, pointer.getX(), 1);

        // Dragged far beyond the image, longitude clamps exactly to ±π and latitude to ±π/2, and
        // the label then reads -90.0 and -180.0.
        touch(picker, MotionEvent.ACTION_DOWN, 0, 0);
        touch(picker, MotionEvent.ACTION_MOVE, 5 * w, -5 * h);
        assertEquals(Math.PI, activity.singleton.longitude, 0);
        assertEquals(Math.PI / 2, activity.singleton.latitude, 0);
        touch(picker, MotionEvent.ACTION_MOVE, -5 * w, 5 * h);
        assertEquals(-Math.PI, activity.singleton.longitude, 0);
        assertEquals(-Math.PI / 2, activity.singleton.latitude, 0);
        assertEquals("Latitude: -90.0, Longitude: -180.0", ((TextView) view(R.id.latLon)).getText().toString());

        activity.onLocationButton(null);
        assertEquals(View.INVISIBLE, picker.getVisibility());
    }

    /**
     * Returns whether onKeyUp reports the key as handled.
     */
    boolean key(int code) {
        return activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void trayOpensAndClosesAndBackUnwindsTheLayers() {
        start();
        settle();
        Button menu = (Button) view(R.id.optionsMenuButton);
        menu.performClick();
        settle();
        assertTrue(activity.isOptionsMenuOpen);
        assertEquals("<", menu.getText().toString());
        menu.performClick();
        settle();
        assertEquals(">", menu.getText().toString());
        // Menu opens a closed tray and reports the key handled; with the tray already open it
        // returns false and leaves the tray open.
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        settle();
        assertEquals("<", menu.getText().toString());
        assertFalse(key(KeyEvent.KEYCODE_MENU));

        // Each Back press unwinds one layer: info to the sound prompt, the sound prompt to the
        // picker with sound left muted, the picker closed, then the tray closed. With nothing left
        // to close it returns false.
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, view(R.id.soundLayout).getVisibility());
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, view(R.id.soundLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.locationContainer).getVisibility());
        assertEquals(R.drawable.mute, icon(view(R.id.volumeButton)));
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, view(R.id.locationContainer).getVisibility());
        assertTrue(activity.isOptionsMenuOpen);
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(">", menu.getText().toString());
        assertFalse(key(KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void optionRowsFlipWhatIsDrawnAndShowItByColour() {
        start();
        Singleton sky = activity.singleton;
        ViewGroup options = (ViewGroup) view(R.id.options);
        // Row i is child 2i. Each option starts on and each click flips it; the row's first child
        // turns transparent when off and 0xA0999999 when on.
        for (int i = 0; i < 6; i++) {
            ViewGroup row = (ViewGroup) options.getChildAt(i * 2);
            assertTrue(sky.getOption(i));
            row.performClick();
            assertFalse(sky.getOption(i));
            assertEquals(0, colour(row.getChildAt(0)));
            row.performClick();
            assertTrue(sky.getOption(i));
            assertEquals(0xA0999999, colour(row.getChildAt(0)));
        }

        // Gives the first pulsar a voice at its frequency by hand, so the effect of hiding pulsars
        // can be checked.
        Pulsar singer = sky.pulsarList.get(0);
        singer.singIndex = sky.audioChunk.addNewSound(singer.frequency, 1);
        singer.isSinging = true;
        // Child 4 is the row for option 2, showPulsars. Turning it off stops the singer and sets
        // its voice's desired volume below zero.
        options.getChildAt(4).performClick();
        assertFalse(sky.showPulsars);
        assertFalse(singer.isSinging);
        assertTrue(sky.audioChunk.desiredVolume[singer.singIndex] < 0);

        // The horizon toggle colours its own background rather than a child's.
        View horizon = options.getChildAt(12);
        assertEquals(0xA0999999, colour(horizon));
        horizon.performClick();
        assertFalse(sky.showHorizon);
        assertEquals(0, colour(horizon));
        options.getChildAt(13).performClick();
        options.getChildAt(14).performClick();
        // Both lines are checked together; the assert fails if either one is still shown.
        assertFalse(sky.showEcliptic || sky.showEquatorial);
        horizon.performClick();
        assertTrue(sky.showHorizon);
    }

    /** Turns the view so that the pulsar lies at its centre (1) or straight behind it (-1). */
    void look(Singleton sky, Pulsar p, float side) {
        // Carries the pulsar's position into the ground frame and points a camera at the origin
        // toward it or its opposite. The up vector is x unless the direction lies mostly along x,
        // when it is y, so up is never nearly parallel to the line of sight.
        float[] g = new float[4];
        Matrix.multiplyMV(g, 0, sky.celestialToGround, 0, p.position, 0);
        float upX = Math.abs(g[0]) < 0.9f ? 1 : 0;
        Matrix.setLookAtM(sky.groundToPhone, 0, 0, 0, 0, side * g[0], side * g[1], side * g[2], upX, 1 - upX, 0);
    }

    boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The audio thread fills the buffer on its own, so the condition is polled every 5 ms for
        // up to 5 s; on timeout this returns false, so the assert fails instead of hanging.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    boolean silent(short[] pcm) {
        // An empty buffer counts as silent.
        for (short s : pcm) if (s != 0) return false;
        return true;
    }

    @Test
    public void framesDrawAsTheOptionsSayAndTheCentrePulsarIsLoudest() {
        Singleton sky = startSky();
        ViewGroup options = (ViewGroup) view(R.id.options);
        sky.onDrawFrame(null);
        // Each option child is switched off for one frame and then back on, so every drawing
        // branch runs once with its item hidden.
        for (int i = 0; i < options.getChildCount(); i++) {
            options.getChildAt(i).performClick();
            sky.onDrawFrame(null);
            options.getChildAt(i).performClick();
        }
        Pulsar p = sky.pulsarList.get(5);
        look(sky, p, 1);
        sky.onDrawFrame(null);
        // With the pulsar centred its volume is close to 1; straight behind, it is exactly -1.
        assertEquals(1, p.volume, 1e-3);
        look(sky, p, -1);
        sky.onDrawFrame(null);
        assertEquals(-1, p.volume, 0);
    }

    @Test
    public void theCentrePulsarSingsThroughAudioChunkUntilItLeaves() throws InterruptedException {
        Singleton sky = startSky();
        AudioChunk audio = sky.audioChunk;
        // Audio starts muted here; the first press unmutes it and swaps the icon.
        view(R.id.volumeButton).performClick();
        assertFalse(audio.isMuted);
        assertEquals(R.drawable.sound, icon(view(R.id.volumeButton)));

        Pulsar p = sky.pulsarList.get(0);
        look(sky, p, 1);
        sky.onDrawFrame(null);
        assertTrue(p.isSinging);
        assertEquals(p.frequency, audio.frequencies[p.singIndex], 0);
        // Audio is mixed on another thread, so the test waits until some sample is non-zero.
        assertTrue(waitFor(() -> !silent(audio.buffer)));
        look(sky, p, -1);
        sky.onDrawFrame(null);
        assertFalse(p.isSinging);
        assertTrue(audio.desiredVolume[p.singIndex] < 0);

        // Hiding the pulsars silences every voice: the mixed PCM falls to zero.
        View pulsarsRow = ((ViewGroup) view(R.id.options)).getChildAt(4);
        pulsarsRow.performClick();
        assertTrue(waitFor(() -> silent(audio.buffer)));
        pulsarsRow.performClick();

        // Just under a whole turn the wave is back at its start.
        assertEquals(audio.waveForm[0], audio.waveForm(2 * Math.PI * (1 - 1e-12)), 1e-6);

        // With all five voices busy the pulsar waits, and takes the first voice that frees.
        for (int i = 0; i < AudioChunk.MaxMember; i++) assertEquals(i, audio.addNewSound(100 + i, 0.5));
        // Once every voice is taken, addNewSound returns -1.
        assertEquals(-1, audio.addNewSound(300, 0.5));
        // The centred pulsar can't get a voice, so it stays silent on this frame.
        look(sky, p, 1);
        sky.onDrawFrame(null);
        assertFalse(p.isSinging);
        audio.removeSound(2);
        // removeSound only starts a fade. The voice is free once the audio thread has brought its
        // volume to zero, and the test waits for that before drawing the next frame.
        assertTrue(waitFor(() -> audio.volume[2] <= 0));
        sky.onDrawFrame(null);
        assertTrue(p.isSinging);
        // The pulsar then takes index 2, the voice just freed.
        assertEquals(2, p.singIndex);

        view(R.id.volumeButton).performClick();
        assertTrue(audio.isMuted);
        assertEquals(R.drawable.mute, icon(view(R.id.volumeButton)));
    }

    void sense(ShadowSensorManager sensors, int type, float... values) {
        // Each event carries a new sensor of the given type, the given values and timestamp 1.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(type)).setValues(values).setTimestamp(1).build());
    }

    void touch(View v, int action, float... xy) {
        // xy holds one x, y pair per pointer; pointer ids run from 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Meta and button state are zero, precision is 1, and device, edge flags, source and flags
        // are all zero.
        MotionEvent e = MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // The event goes through the view's own touch handling and is recycled afterwards.
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** groundToPhone turned on the phone's side by the given degrees about the given axis. */
    float[] turned(float[] before, float degrees, float x, float y, float z) {
        float[] rotation = new float[16], after = new float[16];
        // Rotates by minus the angle and premultiplies, so the turn acts about the phone's own
        // axes, as the view's gesture handling is expected to do.
        Matrix.setRotateM(rotation, 0, -degrees, x, y, z);
        Matrix.multiplyMM(after, 0, rotation, 0, before, 0);
        return after;
    }

    @Test
    public void orientationFollowsTheSensorsOrTheGesturesInManualMode() {
        start();
        Singleton sky = activity.singleton;
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        // The sky view itself is the registered sensor listener.
        assertTrue(sensors.hasListener(sky));
        float[] gravity = {0, 6, 7.7f}, field = {0, 20, -40}, rotation = new float[16];
        sense(sensors, Sensor.TYPE_GRAVITY, gravity);
        sense(sensors, Sensor.TYPE_MAGNETIC_FIELD, field);
        SensorManager.getRotationMatrix(rotation, null, gravity, field);
        // One update blends a thirtieth of the sensor's rotation matrix into groundToPhone,
        // starting from the identity. The diagonal elements (indices 0, 5, 10 and 15) become (r +
        // 29)/30 and the rest become r/30.
        for (int i = 0; i < 16; i++) assertEquals((rotation[i] + (i % 5 == 0 ? 29 : 0)) / 30, sky.groundToPhone[i], 1e-6);
        float[] accelerometer = {3, 0, 9.3f};
        sense(sensors, Sensor.TYPE_ACCELEROMETER, accelerometer);
        // Accelerometer readings are stored unchanged in mGravity.
        assertArrayEquals(accelerometer, sky.mGravity, 0);

        // The mode button is the first child of the second child of the volume button's
        // grandparent.
        View mode = ((ViewGroup) ((ViewGroup) view(R.id.volumeButton).getParent().getParent()).getChildAt(1)).getChildAt(0);
        mode.performClick();
        assertTrue(sky.isManual);
        assertEquals(R.drawable.hand, icon(mode));
        // Entering manual mode copies Rmat into groundToPhone, and later sensor events leave it
        // unchanged.
        assertArrayEquals(sky.Rmat, sky.groundToPhone, 0);
        float[] before = sky.groundToPhone.clone();
        sense(sensors, Sensor.TYPE_MAGNETIC_FIELD, 0, -20, -40);
        assertArrayEquals(before, sky.groundToPhone, 0);

        // A drag over half the view's width turns it by half the perspective angle.
        touch(sky, MotionEvent.ACTION_DOWN, 100, 100);
        touch(sky, MotionEvent.ACTION_MOVE, 100 + sky.getWidth() / 2f, 100);
        touch(sky, MotionEvent.ACTION_UP, 100 + sky.getWidth() / 2f, 100);
        assertArrayEquals(turned(before, sky.perspectiveAngle / 2, 0, 1, 0), sky.groundToPhone, 1e-4f);

        // A twist of two fingers by 30 degrees about their centre rolls it.
        before = sky.groundToPhone.clone();
        // The fingers start 120 px apart around the centre (160, 200). They move to points 60 px
        // from that centre on a line turned by 30 degrees, so only their angle changes.
        float c = 60 * (float) Math.cos(Math.PI / 6), s = 60 * (float) Math.sin(Math.PI / 6);
        touch(sky, MotionEvent.ACTION_DOWN, 100, 200);
        touch(sky, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 220, 200);
        touch(sky, MotionEvent.ACTION_MOVE, 160 - c, 200 - s, 160 + c, 200 + s);
        assertArrayEquals(turned(before, 30, 0, 0, 1), sky.groundToPhone, 1e-4f);

        // A pinch zooms, between 10 and 110 degrees.
        touch(sky, MotionEvent.ACTION_DOWN, 0, 200);
        touch(sky, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200, 400, 200);
        touch(sky, MotionEvent.ACTION_MOVE, -200, 200, 600, 200);
        // Spreading the fingers from 400 to 800 px takes the angle to 50. Far wider fingers drive
        // it down to the 10-degree floor, and closing them back to 400 px from there reaches the
        // 110-degree ceiling.
        assertEquals(50, sky.perspectiveAngle, 0);
        touch(sky, MotionEvent.ACTION_MOVE, -3800, 200, 4200, 200);
        assertEquals(10, sky.perspectiveAngle, 0);
        touch(sky, MotionEvent.ACTION_MOVE, 0, 200, 400, 200);
        assertEquals(110, sky.perspectiveAngle, 0);

        mode.performClick();
        assertFalse(sky.isManual);
        // Leaving manual mode brings back the compass icon.
        assertEquals(R.drawable.compass, icon(mode));
    }

    @Test
    public void pauseStopsSensorsAndAudioAndResumeStartsThemAgain() throws InterruptedException {
        start();
        Singleton sky = activity.singleton;
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        AudioChunk first = sky.audioChunk;
        controller.pause();
        // Pause unregisters the sensor listener and drops the audio chunk, and its thread must end
        // within two seconds. Resume registers the listener again and builds a new chunk with a
        // live thread.
        assertFalse(sensors.hasListener(sky));
        assertNull(sky.audioChunk);
        first.audioThread.join(2000);
        assertFalse(first.audioThread.isAlive());
        controller.resume();
        assertTrue(sensors.hasListener(sky));
        assertNotNull(sky.audioChunk);
        assertNotSame(first, sky.audioChunk);
        assertTrue(sky.audioChunk.audioThread.isAlive());
    }
}
