/*
 * Builds the main screen: it puts a Singleton view into the canvas container, fills the side tray
 * with one toggle per option name, and wires the hardware keys and layout buttons to flags on that
 * view. Layers such as the info screen, sound prompt, location map and options tray are shown and
 * hidden by visibility changes. The back key removes them one at a time. The tray slides by its
 * own width, and two flags keep only one slide running at a time. The location map turns drags
 * into longitude and latitude on the Singleton, then recomputes its transformation matrix.
 */
package org.belvevik;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends Activity {
	
	/**
	 * The view added in onCreate; its fields (options, location, orientation matrices, audio) are
	 * what every handler here reads or changes.
	 */
	Singleton singleton;
	
	/**
	 * Previous touch point on the location map, so each move applies only the delta since the last
	 * event.
	 */
	float lastTouchX, lastTouchY;
	
	/**
	 * The tray starts open because the layout shows it; the first pre-draw closes it. The
	 * animating flag blocks a second slide until onAnimationEnd clears it.
	 */
	boolean isOptionsMenuOpen = true, isOptionsMenuAnimating = false;
	/**
	 * -1 means not measured yet; onPreDraw uses it as a run-once guard.
	 */
	float trayWidth = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the display awake while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_main);
		
		((RelativeLayout)findViewById(R.id.canvasContainer)).addView(singleton = new Singleton(this));
		// Raises the new view above the other children of the canvas container.
		singleton.bringToFront();
				
		// Fill the options menu.
		for (int i = 0; i < singleton.optionNames.length; i++) {
			// Final copy of i so the click listener below sees this option's index.
			final int index = i;
			
			// Outer frame whose 4px right and bottom padding lets its darker background show as an
			// edge around the lighter option.
			LinearLayout canvas = new LinearLayout(this);
			canvas.setPadding(0, 0, 4, 4);
			canvas.setBackgroundColor(0xA0555555);
						
			final LinearLayout option = new LinearLayout(this);
			option.setPadding(15, 10, 15, 10);
			option.setBackgroundColor(0xA0999999);
			
			TextView optionTextView = new TextView(this);
			optionTextView.setTextColor(Color.WHITE);
			optionTextView.setText(singleton.optionNames[i]);
			
			option.addView(optionTextView);
			canvas.addView(option);
			
			((LinearLayout)findViewById(R.id.options)).addView(canvas, i*2);
						
			// Each option goes in at index i*2 and its 4px spacer at i*2+1. With three options the
			// order is option, spacer, option, spacer, option, spacer, ahead of any children
			// already in the layout.
			LinearLayout spacer = new LinearLayout(this);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 4));
			option.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			((LinearLayout)findViewById(R.id.options)).addView(spacer, i*2+1);
			
			canvas.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					singleton.setOption(index);
					// The highlight follows what getOption reports after setOption, so the colour
					// matches the view's state rather than a local flag; 0 makes the option
					// transparent.
					option.setBackgroundColor(singleton.getOption(index) ? 0xA0999999 : 0);
				}
				
			});
			
		}
				
		// Close the options menu.
		ViewTreeObserver vto = findViewById(R.id.optionsScrollView).getViewTreeObserver();

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The listener stays registered but only acts once: getMeasuredWidth is never
				// negative, so later pre-draws skip this block.
				if (trayWidth < 0) {
					trayWidth = findViewById(R.id.optionsScrollView).getMeasuredWidth();
					closeTray();
				}
				
				// Returning true lets the current frame draw.
				return true;
			}
			
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		singleton.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		singleton.onPause();
		
	}
	
	// Catching the Android hard key events.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// If the tray is already open, openTray returns false and the key falls through to the
			// default handling.
			if (openTray()) return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back peels one layer per press: the info screen gives way to the sound prompt. The
			// sound prompt is dismissed muted and then shows the map. After that the map hides,
			// and finally the tray closes.
			if (findViewById(R.id.infoLayout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.infoLayout).setVisibility(View.INVISIBLE);
				findViewById(R.id.soundLayout).setVisibility(View.VISIBLE);
				return true;
			} else if (findViewById(R.id.soundLayout).getVisibility() == View.VISIBLE) {
				// The map is hidden first so the locationViewToggle call below shows it, not hides
				// it.
				findViewById(R.id.locationContainer).setVisibility(View.INVISIBLE);
				findViewById(R.id.soundLayout).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.volumeButton)).setImageResource(R.drawable.mute);
				locationViewToggle();
				return true;
			} else if (findViewById(R.id.locationContainer).getVisibility() == View.VISIBLE) {
				findViewById(R.id.locationContainer).setVisibility(View.INVISIBLE);
				return true;
			} else if (closeTray()) return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	// Toggle the user location viewer.
	public void locationViewToggle() {
		if (findViewById(R.id.locationContainer).getVisibility() == View.VISIBLE) findViewById(R.id.locationContainer).setVisibility(View.INVISIBLE);
		else {
			// Sizes are read once and captured as finals for the touch listener, so they must be
			// laid out (non-zero) before the map opens.
			final int imageWidth = findViewById(R.id.locationImage).getWidth();
			final int imageHeight = findViewById(R.id.locationImage).getHeight();
			final int pointerSize = findViewById(R.id.locationPointer).getHeight();
			// Longitude −π..π maps to 0..imageWidth and latitude π/2..−π/2 maps to 0..imageHeight,
			// offset by half the pointer. With a 400×200 image, lon 0 and lat 0 put the pointer
			// centre at (200,100). Latitude 0.5 rad is shown as round(286.48)/10 = 28.6.
			findViewById(R.id.locationPointer).setX((float)(imageWidth*(0.5 + singleton.longitude/Math.PI/2.) - pointerSize/2));
			findViewById(R.id.locationPointer).setY((float)(imageHeight*(0.5 - singleton.latitude/Math.PI) - pointerSize/2));
			
			((TextView)findViewById(R.id.latLon)).setText("Latitude: " + Math.round(singleton.latitude*180./Math.PI*10.)/10. + ", Longitude: " + Math.round(singleton.longitude*180./Math.PI*10.)/10.);
			findViewById(R.id.locationContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.locationContainer).setOnTouchListener(new View.OnTouchListener() {	
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Masking strips the pointer index, so secondary finger down/up events are
					// recognised and ignored.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						lastTouchX = event.getX(); lastTouchY = event.getY();
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					// No break: ACTION_UP falls into the move case so the final finger position is
					// applied too.
					case MotionEvent.ACTION_UP:
						v.performClick();
					case MotionEvent.ACTION_MOVE:
						// Dragging the full image width shifts longitude by 2π and the full height
						// shifts latitude by π. Both are clamped to ±π and ±π/2, so the pointer
						// stays on the image.
						singleton.longitude += (event.getX() - lastTouchX)/imageWidth*Math.PI*2.;
						singleton.latitude += (lastTouchY - event.getY())/imageHeight*Math.PI;
						singleton.longitude = singleton.longitude < -Math.PI ? -Math.PI : singleton.longitude > Math.PI ? Math.PI : singleton.longitude;
						singleton.latitude = singleton.latitude < -Math.PI/2. ? -Math.PI/2. : singleton.latitude > Math.PI/2. ? Math.PI/2. : singleton.latitude;
						lastTouchX = event.getX(); lastTouchY = event.getY();
						// Recomputed after every change so the sky view follows the new location.
						singleton.calculateTransformationMatrix();
						findViewById(R.id.locationPointer).setX((float)(imageWidth*(0.5 + singleton.longitude/Math.PI/2.) - pointerSize/2));
						findViewById(R.id.locationPointer).setY((float)(imageHeight*(0.5 - singleton.latitude/Math.PI) - pointerSize/2));
						((TextView)findViewById(R.id.latLon)).setText(
								"Latitude: " + Math.round(singleton.latitude*180./Math.PI*10.)/10.
										+ ", Longitude: " + Math.round(singleton.longitude*180./Math.PI*10.)/10.);
						break;
					default:
						break;
					}
					return true;
			    }
			});
		}
	}
	
	// Button handling for the location viewer.
	public void onLocationButton(View v) {
		locationViewToggle();
	}
	
	// Button handling for menu button.
	public void onMenuButton (View v) {
		if (isOptionsMenuOpen) closeTray();
		else openTray();
	}
	
	// Button handling for mode button.
	public void onModeButton (View v) {
		singleton.isManual = !singleton.isManual;
		// Entering manual mode stores a clone of Rmat as groundToPhone, so later changes to Rmat
		// do not touch it.
		if (singleton.isManual) { singleton.groundToPhone = singleton.Rmat.clone(); ((ImageView)v).setImageResource(R.drawable.hand); }
		else ((ImageView)v).setImageResource(R.drawable.compass);
	}
	
	// Button handling for volume button.
	public void onVolumeButton (View v) {
		singleton.audioChunk.isMuted = !singleton.audioChunk.isMuted;
		if (singleton.audioChunk.isMuted) ((ImageView)v).setImageResource(R.drawable.mute);
		else ((ImageView)v).setImageResource(R.drawable.sound);
	}
	
	// Button handling for info screen.
	public void onOKButton(View v) {
		findViewById(R.id.infoLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.soundLayout).setVisibility(View.VISIBLE);
	}

	// Button handling for sound on/off.
	public void onSoundOn(View v) {
		findViewById(R.id.soundLayout).setVisibility(View.INVISIBLE);
		singleton.audioChunk.isMuted = false;
		// Unmutes, then toggles the map, which is normally hidden at this point, so it appears.
		locationViewToggle();
	}

	public void onSoundOff(View v) {
		findViewById(R.id.soundLayout).setVisibility(View.INVISIBLE);
		((ImageView)findViewById(R.id.volumeButton)).setImageResource(R.drawable.mute);
		locationViewToggle();
	}
		
	// Open the tray.
	public boolean openTray() {
		// Returns false only when the tray is already open. A press during a slide, or with a
		// zero-width scroll view, still counts as handled, but nothing moves in the second case.
		if (!isOptionsMenuAnimating) {
			if (!isOptionsMenuOpen){
				if (findViewById(R.id.optionsScrollView).getWidth() > 0) {
					// Slides by the scroll view's current width; the state flag and the button
					// label change only when the animation ends.
					findViewById(R.id.optionsMenuContainer).animate().translationXBy(findViewById(R.id.optionsScrollView).getWidth()).setListener(new AnimatorListenerAdapter() {
						public void onAnimationEnd(Animator animator) {
							isOptionsMenuAnimating = false;
							isOptionsMenuOpen = true;
							((Button)findViewById(R.id.optionsMenuButton)).setText("<");
						}
					});
					isOptionsMenuAnimating = true;
				}
			} else return false;
		}
		return true;
	}
	
	// Close the tray.
	public boolean closeTray() {
		// Mirror of openTray: returns false only when already closed, and slides left by the same
		// width.
		if (!isOptionsMenuAnimating) {
			if (isOptionsMenuOpen) {
				if (findViewById(R.id.optionsScrollView).getWidth() > 0) {
					findViewById(R.id.optionsMenuContainer).animate().translationXBy(-findViewById(R.id.optionsScrollView).getWidth()).setListener(new AnimatorListenerAdapter() {
						public void onAnimationEnd(Animator animator) {
							isOptionsMenuAnimating = false;
							isOptionsMenuOpen = false;
							((Button)findViewById(R.id.optionsMenuButton)).setText(">");
						}
					});
					isOptionsMenuAnimating = true;
				}
			} else return false;			
		}
		return true;
	}
	
	// Options callbacks.
	public void onHorizon(View v) { singleton.showHorizon = !singleton.showHorizon; v.setBackgroundColor(singleton.showHorizon ? 0xA0999999 : 0); }
	/**
	 * Each of these flips one display flag on the view and paints the tapped view with the option
	 * grey when on, transparent when off.
	 */
	public void onEcliptic(View v) { singleton.showEcliptic = !singleton.showEcliptic; v.setBackgroundColor(singleton.showEcliptic ? 0xA0999999 : 0); }
	public void onEquatorial(View v) { singleton.showEquatorial = !singleton.showEquatorial; v.setBackgroundColor(singleton.showEquatorial ? 0xA0999999 : 0); }
		
}
