package org.belvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopAudio() {
        if (activity.singleton.audioChunk != null) controller.pause();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    /** Lets the tray's slide animation run to its end. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The i-th clickable child of a prompt: its buttons, in layout order. */
    void click(int layoutId, int child) {
        ViewGroup layout = (ViewGroup) view(layoutId);
        if (layoutId == R.id.infoLayout) layout = (ViewGroup) layout.getChildAt(0);
        assertTrue(layout.getChildAt(child).performClick());
    }

    int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    int colour(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void startShowsTheInfoOverTheSkyAndClosesTheTray() {
        start();
        assertSame(view(R.id.canvasContainer), activity.singleton.getParent());
        ViewGroup options = (ViewGroup) view(R.id.options);
        assertEquals(6 * 2 + 3, options.getChildCount());
        TextView first = (TextView) ((ViewGroup) ((ViewGroup) options.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Background", first.getText().toString());
        assertEquals(activity.getString(R.string.horizon), ((TextView) options.getChildAt(12)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.infoLayout).getVisibility());
        settle();
        assertFalse(activity.isOptionsMenuOpen);
        assertEquals(">", ((Button) view(R.id.optionsMenuButton)).getText().toString());
        assertEquals(-activity.trayWidth, view(R.id.optionsMenuContainer).getTranslationX(), 0.5);

        // The GL thread's part: a new surface, then a frame.
        activity.singleton.onSurfaceCreated(null, null);
        activity.singleton.onSurfaceChanged(null, 480, 800);
        activity.singleton.onDrawFrame(null);
    }

    @Test
    public void introLeadsFromInfoThroughTheSoundPromptToThePicker() {
        start();
        click(R.id.infoLayout, 3);
        assertEquals(View.INVISIBLE, view(R.id.infoLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.soundLayout).getVisibility());
        click(R.id.soundLayout, 1);
        assertFalse(activity.singleton.audioChunk.isMuted);
        assertEquals(View.INVISIBLE, view(R.id.soundLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.locationContainer).getVisibility());
        assertEquals(R.drawable.sound, icon(R.id.volumeButton));

        stopAudio();
        start();
        click(R.id.infoLayout, 3);
        click(R.id.soundLayout, 2);
        assertTrue(activity.singleton.audioChunk.isMuted);
        assertEquals(R.drawable.mute, icon(R.id.volumeButton));
        assertEquals(View.VISIBLE, view(R.id.locationContainer).getVisibility());
    }

    void drag(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pickerDragMovesTheLocationAndClampsAtTheEdges() {
        start();
        View picker = view(R.id.locationContainer);
        View image = view(R.id.locationImage);
        activity.onLocationButton(null);
        assertEquals(View.VISIBLE, picker.getVisibility());
        float w = image.getWidth(), h = image.getHeight();
        double lon = activity.singleton.longitude, lat = activity.singleton.latitude;
        float[] before = activity.singleton.celestialToGround.clone();

        drag(picker, MotionEvent.ACTION_DOWN, 100, 100);
        drag(picker, MotionEvent.ACTION_MOVE, 100 + w / 8, 100 - h / 8);
        drag(picker, MotionEvent.ACTION_UP, 100 + w / 4, 100 - h / 8);
        assertEquals(lon + Math.PI / 2, activity.singleton.longitude, 1e-6);
        assertEquals(lat + Math.PI / 8, activity.singleton.latitude, 1e-6);
        assertEquals("Latitude: " + Math.round((lat + Math.PI / 8) * 1800 / Math.PI) / 10.
                + ", Longitude: " + Math.round((lon + Math.PI / 2) * 1800 / Math.PI) / 10.,
                ((TextView) view(R.id.latLon)).getText().toString());
        assertNotEquals(before[0], activity.singleton.celestialToGround[0], 1e-6);
        View pointer = view(R.id.locationPointer);
        assertEquals(w * (0.5 + activity.singleton.longitude / Math.PI / 2) - pointer.getHeight() / 2, pointer.getX(), 1);

        drag(picker, MotionEvent.ACTION_DOWN, 0, 0);
        drag(picker, MotionEvent.ACTION_MOVE, 5 * w, -5 * h);
        assertEquals(Math.PI, activity.singleton.longitude, 0);
        assertEquals(Math.PI / 2, activity.singleton.latitude, 0);
        drag(picker, MotionEvent.ACTION_MOVE, -5 * w, 5 * h);
        assertEquals(-Math.PI, activity.singleton.longitude, 0);
        assertEquals(-Math.PI / 2, activity.singleton.latitude, 0);
        assertEquals("Latitude: -90.0, Longitude: -180.0", ((TextView) view(R.id.latLon)).getText().toString());

        activity.onLocationButton(null);
        assertEquals(View.INVISIBLE, picker.getVisibility());
    }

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
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        settle();
        assertEquals("<", menu.getText().toString());
        assertFalse(key(KeyEvent.KEYCODE_MENU));

        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, view(R.id.soundLayout).getVisibility());
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, view(R.id.soundLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.locationContainer).getVisibility());
        assertEquals(R.drawable.mute, icon(R.id.volumeButton));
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

        Pulsar singer = sky.pulsarList.get(0);
        singer.singIndex = sky.audioChunk.addNewSound(singer.frequency, 1);
        singer.isSinging = true;
        options.getChildAt(4).performClick();
        assertFalse(sky.showPulsars);
        assertFalse(singer.isSinging);
        assertTrue(sky.audioChunk.desiredVolume[singer.singIndex] < 0);

        View horizon = options.getChildAt(12);
        assertEquals(0xA0999999, colour(horizon));
        horizon.performClick();
        assertFalse(sky.showHorizon);
        assertEquals(0, colour(horizon));
        options.getChildAt(13).performClick();
        options.getChildAt(14).performClick();
        assertFalse(sky.showEcliptic || sky.showEquatorial);
        horizon.performClick();
        assertTrue(sky.showHorizon);
    }
}
