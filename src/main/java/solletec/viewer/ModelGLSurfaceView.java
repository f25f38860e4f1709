/*
 * Turns touch input into renderer commands for a skin model and shares state with the SkinRenderer
 * set through setRenderer. In normal mode a press asks the renderer to pick at the touch point,
 * waits for the result in pickedIndex and treats a quick second press on the same part as a double
 * tap. Drags then rotate the model a step at a time. In flip mode a drag past a threshold fires
 * one side rotation or flip per gesture. The setters forward their flags to the renderer once it
 * exists.
 */
package solletec.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * Custom GLSurfaceView that handles touch rotation, part selection, and flip
 * mode for the 3D skin model.
 */
public class ModelGLSurfaceView extends GLSurfaceView {

	// --- State fields ---
	private SkinRenderer renderer;
	private boolean partSelectionEnabled;
	private boolean outerVisible;
	private boolean flip;
	private boolean autoRotate;

	float dragScale = 0.7f;
	int selectedPart = -1;

	// --- Touch state ---
	private boolean touchEnabled = true;
	private boolean ignoreNextMove;

	float downX;
	float downY;
	float touchX;
	float touchY;
	long lastTapTime;

	public ModelGLSurfaceView(Context context) {
		super(context);
		setZOrderOnTop(true);
		// Eight bits per colour channel with alpha, a 16-bit depth buffer and no stencil; with the
		// RGBA_8888 holder format and the surface placed on top, transparent pixels show what lies
		// behind the surface.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.RGBA_8888);
	}

	public Bitmap getCurrentCapturedImage() {
		if (renderer == null) {
			return null;
		}
		// The first call captures and caches the bitmap, and later calls return that same bitmap
		// even if the model has changed; nothing in this class clears the cache.
		if (capturedImage == null) {
			capturedImage = renderer.captureBitmap();
		}
		return capturedImage;
	}

	private Bitmap capturedImage;

	public boolean getFlip() {
		return flip;
	}

	public boolean getOuterVisible() {
		return outerVisible;
	}

	public boolean getPartSelectionEnable() {
		return partSelectionEnabled;
	}

	// --- Touch handling ---

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view still consumes the event, so views beneath it get no touch either.
		if (!touchEnabled) {
			return true;
		}

		// Keeps a scrolling parent from taking over the drag partway through a rotation.
		getParent().requestDisallowInterceptTouchEvent(true);

		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			if (renderer != null) {
				renderer.setAutoReset(false);
			}
			downX = event.getX();
			downY = event.getY();

			if (!flip) {
				renderer.setPickPosition(new float[] { downX, downY });
				requestRender();
				// The UI thread polls every millisecond until the renderer clears pickPending
				// after the requested frame, so pickedIndex is only read once the pick has
				// finished.
				while (renderer.pickPending) {
					try {
						Thread.sleep(1L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Time is in milliseconds: a second tap on the same part within half a second counts
				// as a double tap.
				long timeNow = System.currentTimeMillis();
				// For example, presses 300 ms apart that both pick part 2 clear the face
				// selection, while presses 600 ms apart, or on different parts, do not.
				if ((timeNow - lastTapTime < 500L)
						&& selectedPart == renderer.pickedIndex) {
					renderer.setFaceByName(null);
					// Auto reset comes back only when auto rotate is on and the double-tapped part
					// is -1 or 1.
					if (autoRotate
							&& (selectedPart == -1 || selectedPart == 1)) {
						renderer.setAutoReset(true);
					}
				}
				lastTapTime = timeNow;
			}

			// Any press that hits a part turns highlighting on; a miss leaves the current setting
			// alone.
			if (!renderer.highlightSelected && renderer.pickedIndex >= 0) {
				renderer.highlightSelected = true;
			}
			selectedPart = renderer.pickedIndex;

		} else if (action == MotionEvent.ACTION_UP) {
			// In flip mode the release records the point only if no flip fired during the gesture,
			// then re-arms the gesture for the next drag.
			if (flip) {
				if (!ignoreNextMove) {
					touchX = event.getX();
					touchY = event.getY();
				}
				ignoreNextMove = false;
			} else if (partSelectionEnabled && selectedPart >= 0) {
				renderer.setPickPosition(
						new float[] { event.getX(), event.getY() });
				requestRender();
				while (renderer.pickPending) {
					try {
						Thread.sleep(1L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				selectedPart = renderer.pickedIndex;
			}
			// Zeroing the press point means a move that arrives without a fresh press measures
			// from the origin.
			downY = 0.0f;
			downX = 0.0f;
		} else if (action == MotionEvent.ACTION_MOVE) {
			touchX = event.getX();
			touchY = event.getY();

			if (!flip) {
				float deltaX = (touchX - downX) * dragScale;
				float deltaY = (touchY - downY) * dragScale;

				// Index 0, 1 and -1, where nothing was picked, halve the vertical rotation.
				if (renderer.pickedIndex <= 1) {
					deltaY /= 2.0f;
				}

				// len is the touch point's distance from the view origin, not the drag length. At
				// (300,400) len is 500, so a 50 px drag at dragScale 0.7 gives 35/500 = 0.07.
				float len = (float) Math.sqrt(touchX * touchX + touchY * touchY);
				// Rotates about the axis (deltaY/len, deltaX/len, 0) with angle argument 10; downX
				// and downY then advance, so the next move measures only its own step.
				renderer.applyAxisAngle(deltaY / len, deltaX / len, 0.0f,
						10.0f);
				downX = touchX;
				downY = touchY;
			} else if (!ignoreNextMove) {
				float diffX = touchX - downX;
				float diffY = touchY - downY;

				// A drag of (40, 10) calls rotateToSide(40), one of (10, -35) calls
				// startFlip(-35), and one of (20, 20) does nothing yet; after firing, later moves
				// are ignored until release.
				if (Math.abs(diffX) > 30.0f || Math.abs(diffY) > 30.0f) {
					ignoreNextMove = true;
					if (Math.abs(diffX) > Math.abs(diffY)) {
						renderer.rotateToSide((int) diffX);
					} else {
						renderer.startFlip((int) diffY);
					}
				}
			}
		}
		return true;
	}

	// --- Setters ---

	public void setAutoRotate(boolean enabled) {
		autoRotate = enabled;
		if (renderer != null) {
			renderer.setAutoReset(enabled);
		}
	}

	public void setCanTouch(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setFlip(boolean enabled) {
		flip = enabled;
		// Only turning flip on changes the renderer, switching it to orthographic, idling it and
		// installing a listener that ignores face selections; turning flip off only clears the
		// flag.
		if (renderer != null && flip) {
			renderer.orthographic = flip;
			renderer.onIdle();
			renderer.setFaceSelectedListener(new NoOpFaceSelectedListener());
		}
	}

	public void setOuterVisible(boolean visible) {
		outerVisible = visible;
		if (renderer != null) {
			renderer.setDrawExtra(outerVisible);
			renderer.setPartsExtra(outerVisible);
		}
	}

	public void setPartSelectionEnable(boolean enabled) {
		partSelectionEnabled = enabled;
		if (renderer != null) {
			renderer.setLockParts(partSelectionEnabled);
		}
	}

	public void setPerspective(float offset) {
		if (renderer != null) {
			renderer.setFovOffset(offset);
		}
	}

	@Override
	public void setRenderMode(int mode) {
		super.setRenderMode(mode);
		// RENDERMODE_WHEN_DIRTY pauses the renderer. Requires setRenderer to have run first.
		renderer.setPaused(mode == RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void setRenderer(GLSurfaceView.Renderer r) {
		super.setRenderer(r);
		// Any renderer that is not a SkinRenderer throws ClassCastException here, after the
		// superclass has already accepted it.
		renderer = (SkinRenderer) r;
		renderer.surfaceView = this;
	}

	public void setSelectMode(boolean mode) {
		renderer.highlightSelected = mode;
	}

	/**
	 * Sets the index in both this view and the renderer so that later taps compare against the
	 * part the renderer highlights.
	 */
	public void setSelectedPart(int index) {
		selectedPart = index;
		renderer.highlightSelected = true;
		renderer.pickedIndex = selectedPart;
		renderer.updateSelectedPart();
	}

	class NoOpFaceSelectedListener implements SkinRenderer.FaceSelectedListener {
		@Override
		public void onFaceSelected(String faceName) {
		}
	}
}
