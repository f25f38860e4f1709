/*
 * Draws a model made of SkinPart boxes with OpenGL ES 1.0 calls; each box is placed by the "Trans"
 * translation stored under its name and turned by the model's orientation plus, when allowed, its
 * own rotation. Callers on other threads mostly set fields such as touch positions, target
 * rotations and capture requests, and the next onDrawFrame on the render thread acts on them.
 * There, rotations ease toward their targets, a pending pick draws with the picking flag and reads
 * one pixel to choose a part, and a capture reads the whole view into a Bitmap for a caller
 * blocked in awaitCapture. initParts must run before anything is drawn. sideNames holds the four
 * faces around currentFace and is re-ordered on each quarter turn.
 */
package solletec.viewer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Renderer for the skin viewer
public class SkinRenderer implements GLSurfaceView.Renderer {

    public SurfaceView surfaceView;

    /**
     * Set by setPickPosition and passed as the picking flag to drawScene on each frame; cleared
     * once the pixel under pickPosition has been read.
     */
    public boolean pickPending;
    /**
     * Has an effect only while lockParts is true and selectedPart is set; then the matching part
     * gets a highlight pass.
     */
    public boolean highlightSelected;

    /**
     * GL window coordinates with the origin at the bottom left, as glReadPixels expects;
     * setPickPosition flips the touch y to get them.
     */
    public int[] pickPosition;
    /**
     * -1 when nothing is picked, else 0 to 5 from the pick colour, and an index into partNames. It
     * starts at 0, the int default, until resetSelection or setPickPosition sets -1;
     * applyQuaternion uses it to choose what to turn.
     */
    public int pickedIndex;

    /**
     * Name of the side facing the viewer: FRONT, BACK, LEFT, RIGHT, TOP or BOTTOM, or whatever
     * string setFace was given.
     */
    private String currentFace;
    /**
     * Read in onSurfaceChanged and setFaceByName, so changing it alters the projection only at the
     * next surface change.
     */
    public boolean orthographic;
    /**
     * The four faces around currentFace: startFlip turns to index 0 or 2, rotateToSide to index 1
     * or 3. Null until setFace runs.
     */
    private String[] sideNames;

    /**
     * When true, each normal drawn frame ends with resetSelection, so any pick is dropped and the
     * whole model turns again every frame.
     */
    private boolean autoReset;

    /**
     * Set in onSurfaceChanged: surfaceHeight flips touch y for picking, while surfaceWidth and
     * viewHeight give the size of a captured image.
     */
    private int surfaceWidth, surfaceHeight, viewHeight;
    /**
     * Degrees added to the 42 degree field of view; used only when onSurfaceChanged next sets a
     * perspective projection.
     */
    private float fovOffset;

    private int frameCount;

    /**
     * Null until initParts; setTexture and setPartsExtra loop over it with no null check, so they
     * need initParts first.
     */
    private SkinPart[] parts;

    /**
     * Maps each part name to a HashMap whose "Trans" entry is a float[] of at least three values,
     * the part's translation; initParts makes one part per key.
     */
    private HashMap<String, Object> partTransforms;
    /**
     * Indexed by pickedIndex. The part named partNames[1] is never turned by its own rotation, and
     * picking it turns the whole model instead.
     */
    private String[] partNames;

    /**
     * loaded is set by initParts and gates all drawing; drawExtra adds a second pass that calls
     * drawExtra on every part.
     */
    private boolean loaded, drawExtra;
    /** Written by one thread and read by the other, so each sees the other's writes. */
    private volatile boolean captureRequested, captureFailed;
    private String selectedPart;
    /**
     * When true, parts keep still relative to the model: applyQuaternion turns the whole model and
     * per-part rotation is skipped while drawing.
     */
    private boolean lockParts = false;

    /**
     * Result handed from the render thread to the thread waiting in awaitCapture; stays null until
     * a read succeeds.
     */
    private volatile Bitmap capturedBitmap;

    /**
     * While not null, each drawn frame moves currentRotation toward it; it is cleared when the two
     * meet, and rotateToSide ignores calls until then.
     */
    private Quaternion targetRotation;
    private Quaternion currentRotation;
    /**
     * Each frame moves every component a fifth of the remaining way; the snap ends once every step
     * is under 0.01, i.e. every gap is under 0.05. A component going from 0 to 1 steps on 14
     * frames and snaps on the 15th, when 0.2 × 0.8^14 ≈ 0.009 first falls under 0.01.
     */
    private float snapSpeed;
    private float snapThreshold;

    /**
     * Called after the next frame that draws the scene and then cleared, so it fires a single
     * time.
     */
    private OnCompleteListener completeListener;
    boolean paused, blanking;

    /**
     * When a snap to targetRotation ends, secondaryFaceListener is called if set, else this one;
     * never both.
     */
    private FaceSelectedListener faceSelectedListener;
    private FaceSelectedListener secondaryFaceListener;

    /**
     * Keeps both arguments by reference and sets the easing constants; no parts exist until
     * initParts is called.
     */
    public SkinRenderer(HashMap<String, Object> partTransforms, String[] partNames) {
        this.partTransforms = partTransforms;
        this.partNames = partNames;
        snapSpeed = 5;
        snapThreshold = 0.01f;
        if(currentRotation == null) currentRotation = new Quaternion();
    }

    /**
     * Blocks the caller until a loaded frame on the render thread has read its pixels, and returns
     * null when that read failed. Called from the render thread, it would never return. An
     * interrupt does not end the wait.
     */
    private Bitmap awaitCapture() {
        capturedBitmap = null;
        captureFailed = false;
        // The old result and failure flag are cleared before the request is raised, so the wait
        // cannot return a result left over from an earlier capture.
        captureRequested = true;
        while (true) {
            Bitmap b = capturedBitmap;
            if (b != null || captureFailed)
                return b;
            else try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ORs together only the requested buffer bits and skips glClear when none is asked for; like
     * every GL call it must run on the thread holding the context.
     */
    public void clearBuffers(boolean colorBuffer, boolean depthBuffer, boolean stencilBuffer) {
        int bits = 0;
        if (colorBuffer)
            bits |= GLES20.GL_COLOR_BUFFER_BIT;
        if (depthBuffer)
            bits |= GLES20.GL_DEPTH_BUFFER_BIT;
        if (stencilBuffer)
            bits |= GLES20.GL_STENCIL_BUFFER_BIT;
        if (bits != 0)
            GLES20.glClear(bits);
    }

    public void setDrawExtra(boolean drawExtra) {
        this.drawExtra = drawExtra;
    }

    public void setLockParts(boolean lockParts) {
        this.lockParts = lockParts;
    }

    public void setPartsExtra(boolean extra) {
        for (SkinPart p : parts)
            p.extraVisible = extra;
    }

    /**
     * The next frame sees paused and begins a blank run, as onDrawFrame describes.
     */
    protected void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void onIdle() {
    }

    /**
     * pickedIndex is cleared first so that applyAxisAngle turns the whole model rather than a
     * picked part.
     */
    public void resetSelection() {
        pickedIndex = -1;
        applyAxisAngle(0, 0.01f, 0, 1);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clear previous frame
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // While paused or blanking, frames are blank. A pause blanks at least 8 frames: the one
        // that starts the run, then 7 more while frameCount goes from 0 to 6.
        if (!paused && !blanking) {
            // Draw the scene
            drawScene(gl, pickPending);

            // Call listener after the current draw op is successful
            if (completeListener != null) {
                completeListener.onComplete();
                completeListener = null;
            }
        } else {
            // Show a few blank frames before drawing again.
            if (blanking) {
                // When the run ends, the next frame draws only if paused is also false; if still
                // paused, the else branch starts a new run at frameCount 0.
                if (frameCount > 5)
                    blanking = false;
                frameCount++;
            } else {
                blanking = true;
                frameCount = 0;
            }
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }
    }

    /**
     * Builds the projection, then places the camera with gluLookAt on the projection matrix,
     * leaving the model-view matrix at identity for drawScene.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Set the viewport
        gl.glViewport(0, 0, width, height);
        surfaceHeight = height;

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        if (orthographic)
            setOrthoProjection(gl, width, height);
        else
            setPerspective(gl, width, height);

        surfaceWidth = width;
        viewHeight = height;

        // The eye sits at z 5.8 before parts are loaded and at 11.2 once loaded is true. loaded is
        // read only here, so calling initParts after the first surface change keeps the near
        // camera until the surface changes again. Orthographic views aim at (-0.5, -0.5, 0),
        // perspective views at (0, 0.4, 0).
        GLU.gluLookAt(gl, 0.0f, 0.0f, (loaded ? 5.4f : 0) + 5.8f,
                orthographic ? -0.5f : 0.0f, orthographic ? -0.5f : 0.4f, 0.0f, 0.0f, 1.0f, 0.0f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Clear alpha is 0, so a pick that lands on no part reads alpha 0 and gives pickedIndex
        // -1.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_BLEND);
        // The source colour is not scaled by its own alpha, so this blending suits premultiplied
        // colours.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDisable(GL10.GL_DITHER);

        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // LEQUAL lets geometry drawn again at an equal depth pass the depth test.
        gl.glDepthFunc(GL10.GL_LEQUAL);

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // A new surface, as after a pause, comes with a new context that lost the parts' textures.
        if (parts != null)
            for (SkinPart p : parts)
                p.reloadTexture();
    }

    public void clearScreen() {
        clearBuffers(true, true, true);
    }

    /**
     * Blocks until a frame draws the loaded scene; while paused, blanking or before initParts no
     * such frame runs and the call keeps waiting. Must not be called on the render thread.
     */
    public Bitmap captureBitmap() {
        return awaitCapture();
    }

    public String getCurrentFace() {
        return currentFace;
    }

    /**
     * pickedIndex must be 0 to 5 here; with -1 the array access throws.
     */
    public void updateSelectedPart() {
        selectedPart = partNames[pickedIndex];
    }

    public void setTexture(Bitmap b) {
        for (SkinPart p : parts)
            p.setTexture(b);
    }

    /**
     * Each part's name must map to a float[] of four values, taken in the Quaternion constructor's
     * order; a missing name throws NullPointerException. The rotation is set at once, without
     * easing.
     */
    public void applyRotations(Map rotations) {
        if (parts == null || parts.length == 0)
            return;
        for (SkinPart p : parts) {
            float[] rotation = (float[]) rotations.get(p.name);
            p.rotation = new Quaternion(rotation[0], rotation[1], rotation[2], rotation[3]);
        }
    }

    public void setAutoReset(boolean value) {
        autoReset = value;
    }

    /**
     * The rotations are set from the calling thread and remain in place after the capture.
     */
    public Bitmap captureWithRotations(Map rotations) {
        applyRotations(rotations);
        return awaitCapture();
    }

    /**
     * Reads the area as RGBA bytes and builds an ARGB_8888 Bitmap, or returns null on
     * OutOfMemoryError or GLException, which drawScene reports as captureFailed.
     */
    private Bitmap readPixelsToBitmap(int x, int y, int width, int height, GL10 gl) {
        int b[] = new int[width * height];
        int bt[] = new int[width * height];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        try {
            gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // On a little-endian device the bytes R, G, B, A read as the int 0xAABBGGRR,
                    // so only red and blue swap. Opaque red, bytes FF 00 00 FF, reads as
                    // 0xFF0000FF: alphaGreen 0xFF000000, red 0x00FF0000, blue 0, giving
                    // 0xFFFF0000.
                    int pix = b[i * width + j];
                    int blue = (pix >> 16) & 0xff;
                    int alphaGreen = pix & 0xff00ff00;
                    int red = (pix << 16) & 0x00ff0000;
                    // GL rows run from the bottom and Bitmap rows from the top, so row i goes to
                    // row height - i - 1.
                    bt[(height - i - 1) * width + j] = alphaGreen | red | blue;
                }
            }
            return Bitmap.createBitmap(bt, width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (GLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setPerspective(GL10 gl, int width, int height) {
        // Field of view is 42 plus fovOffset degrees, near plane 0.1, far plane 50; the aspect is
        // a float division, so a zero height gives infinity or NaN rather than an exception.
        GLU.gluPerspective(gl, 42.0f + fovOffset, (float) width / (float) height, 0.1f, 50.0f);
    }

    public void applyRotation(float x, float y, float z, float angle) {
        // Turns the whole model whatever is picked; the new turn multiplies on the right, and
        // normalizing keeps repeated turns from drifting in length.
        currentRotation = currentRotation.multiply(Quaternion.fromAxisAngle(x, y, z, angle));
        currentRotation = currentRotation.normalize();
    }

    /**
     * Any string other than the first five names maps to TOP, which covers BOTTOM; a null face
     * throws.
     */
    private String oppositeFace(String face) {
        if (face.contentEquals("FRONT"))
            return "BACK";
        else if (face.contentEquals("BACK"))
            return "FRONT";
        else if (face.contentEquals("LEFT"))
            return "RIGHT";
        else if (face.contentEquals("RIGHT"))
            return "LEFT";
        else if (face.contentEquals("TOP"))
            return "BOTTOM";
        else
            return "TOP";
    }

    /**
     * A negative direction turns to sideNames[2] with a +90 Euler turn about y; zero or positive
     * turns to sideNames[0] with -90. Unlike rotateToSide it does not wait for a running snap, so
     * the new target starts from the partly turned model. sideNames must already be set.
     */
    public void startFlip(int direction) {
        if (direction < 0) {
            rotateFaces(sideNames[2], 2);
            targetRotation = currentRotation.multiply(Quaternion.fromEulerAngles(0, 90, 0)).normalize();
        } else {
            rotateFaces(sideNames[0], 0);
            targetRotation = currentRotation.multiply(Quaternion.fromEulerAngles(0, -90, 0)).normalize();
        }
    }

    /**
     * Draws every part, then handles any capture or pick; picking is passed on to the parts' draw
     * calls.
     */
    private void drawScene(GL10 gl, boolean picking) {
        try {
            if (loaded) {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
                gl.glLoadIdentity();

                // Capture the current view if requested
                if (captureRequested) {
                    // Cleared before the nested call so that call draws normally instead of
                    // capturing again; the return skips this frame's pick and autoReset work.
                    captureRequested = false;
                    drawScene(gl, false);
                    // Reads the frame the nested call just drew, surfaceWidth by viewHeight from
                    // the bottom left.
                    capturedBitmap = readPixelsToBitmap(0, 0, surfaceWidth, viewHeight, gl);
                    captureFailed = capturedBitmap == null;
                    return;
                }

                if (loaded) {
                    // Saves the matrix so the whole-model rotation is undone by the pop after all
                    // passes.
                    gl.glPushMatrix();

                    if (targetRotation != null) {
                        float w = (targetRotation.getW() - currentRotation.getW()) / snapSpeed;
                        float x = (targetRotation.getX() - currentRotation.getX()) / snapSpeed;
                        float y = (targetRotation.getY() - currentRotation.getY()) / snapSpeed;
                        float z = (targetRotation.getZ() - currentRotation.getZ()) / snapSpeed;

                        if (Math.abs(w) >= snapThreshold || Math.abs(x) >= snapThreshold || Math.abs(y) >= snapThreshold || Math.abs(z) >= snapThreshold)
                            currentRotation = new Quaternion(currentRotation.getW() + w, currentRotation.getX() + x, currentRotation.getY() + y, currentRotation.getZ() + z);
                        else {
                            // On arrival the exact target is copied and cleared, then one listener
                            // gets currentFace, called on the render thread within this frame.
                            currentRotation = new Quaternion(targetRotation.getW(), targetRotation.getX(), targetRotation.getY(), targetRotation.getZ());
                            targetRotation = null;
                            if (secondaryFaceListener != null)
                                secondaryFaceListener.onFaceSelected(getCurrentFace());
                            else if (faceSelectedListener != null)
                                faceSelectedListener.onFaceSelected(getCurrentFace());
                        }
                    }

                    // Skipped when x, y and z are all 0, as for the identity (1,0,0,0).
                    if (currentRotation.getX() != 0 || currentRotation.getY() != 0 || currentRotation.getZ() != 0)
                        gl.glRotatef(currentRotation.getAngle(), currentRotation.getX(), currentRotation.getY(), currentRotation.getZ());
                    for (SkinPart p : parts) {
                        // A name with no entry or no Trans value throws NullPointerException,
                        // caught at the end of this method.
                        float[] translate = (float[]) ((HashMap) partTransforms.get(p.name)).get("Trans");
                        gl.glPushMatrix();
                        gl.glTranslatef(translate[0], translate[1], translate[2]);
                        // Own rotation and its easing are skipped when lockParts is true, for the
                        // part named partNames[1], and while the rotation's x, y and z are all 0;
                        // such a part does not move toward its targetRotation.
                        if (!lockParts && !p.name.equals(partNames[1]) && (p.rotation.getX() != 0 || p.rotation.getY() != 0 || p.rotation.getZ() != 0)) {

                            if (p.targetRotation != null) {
                                float w = (p.targetRotation.getW() - p.rotation.getW()) / snapSpeed;
                                float x = (p.targetRotation.getX() - p.rotation.getX()) / snapSpeed;
                                float y = (p.targetRotation.getY() - p.rotation.getY()) / snapSpeed;
                                float z = (p.targetRotation.getZ() - p.rotation.getZ()) / snapSpeed;

                                if (Math.abs(w) >= snapThreshold || Math.abs(x) >= snapThreshold || Math.abs(y) >= snapThreshold || Math.abs(z) >= snapThreshold)

                                    p.rotation = new Quaternion(p.rotation.getW() + w, p.rotation.getX() + x, p.rotation.getY() + y, p.rotation.getZ() + z);
                                else {
                                    p.rotation = new Quaternion(p.targetRotation.getW(), p.targetRotation.getX(), p.targetRotation.getY(), p.targetRotation.getZ());
                                    p.targetRotation = null;
                                }
                            }

                            gl.glRotatef(p.rotation.getAngle(), p.rotation.getX(), p.rotation.getY(), p.rotation.getZ());
                        }
                        p.draw(gl, picking);
                        gl.glPopMatrix();
                    }
                    // Second pass with the same translation and rotation, without easing again,
                    // after every base part is drawn.
                    if (drawExtra) {

                        for (SkinPart p : parts) {
                            float[] translate = (float[]) ((HashMap) partTransforms.get(p.name)).get("Trans");
                            gl.glPushMatrix();
                            gl.glTranslatef(translate[0], translate[1], translate[2]);
                            if (!lockParts && !p.name.equals(partNames[1]) && (p.rotation.getX() != 0 || p.rotation.getY() != 0 || p.rotation.getZ() != 0)) {
                                gl.glRotatef(p.rotation.getAngle(), p.rotation.getX(), p.rotation.getY(), p.rotation.getZ());
                            }
                            p.drawExtra(gl, picking);
                            gl.glPopMatrix();
                        }
                    }
                    // Highlight pass for the first part named selectedPart, placed by its
                    // translation alone since lockParts holds on this path.
                    if (lockParts && highlightSelected && selectedPart != null)
                        for (int i = 0; i < parts.length; i++) {
                            SkinPart part = parts[i];
                            if (part.name.equals(selectedPart)) {
                                float[] translate = (float[]) ((HashMap) partTransforms.get(part.name)).get("Trans");
                                gl.glPushMatrix();
                                gl.glTranslatef(translate[0], translate[1], translate[2]);
                                if (!lockParts && !part.name.equals(partNames[1]) && (part.rotation.getX() != 0 || part.rotation.getY() != 0 || part.rotation.getZ() != 0)) {
                                    gl.glRotatef(part.rotation.getAngle(), part.rotation.getX(), part.rotation.getY(), part.rotation.getZ());
                                }
                                part.drawHighlight(gl, picking);
                                gl.glPopMatrix();
                                break;

                            }
                        }
                    gl.glPopMatrix();
                } else {
                    gl.glPushMatrix();
                    if (targetRotation != null) {
                        float w = (targetRotation.getW() - currentRotation.getW()) / snapSpeed;
                        float x = (targetRotation.getX() - currentRotation.getX()) / snapSpeed;
                        float y = (targetRotation.getY() - currentRotation.getY()) / snapSpeed;
                        float z = (targetRotation.getZ() - currentRotation.getZ()) / snapSpeed;

                        if (Math.abs(w) >= snapThreshold || Math.abs(x) >= snapThreshold || Math.abs(y) >= snapThreshold || Math.abs(z) >= snapThreshold)
                            currentRotation = new Quaternion(currentRotation.getW() + w, currentRotation.getX() + x, currentRotation.getY() + y, currentRotation.getZ() + z);
                        else {
                            currentRotation = new Quaternion(targetRotation.getW(), targetRotation.getX(), targetRotation.getY(), targetRotation.getZ());
                            targetRotation = null;
                            if (secondaryFaceListener != null)
                                secondaryFaceListener.onFaceSelected(getCurrentFace());
                            else if (faceSelectedListener != null)
                                faceSelectedListener.onFaceSelected(getCurrentFace());
                        }
                    }

                    if (currentRotation.getX() != 0 || currentRotation.getY() != 0 || currentRotation.getZ() != 0)
                        gl.glRotatef(currentRotation.getAngle(), currentRotation.getX(), currentRotation.getY(), currentRotation.getZ());
                    gl.glPopMatrix();
                }

                // Runs after drawing, so the new rotation shows from the next frame on.
                if (autoReset)
                    resetSelection();

                // The pixel comes from the frame just drawn with the picking flag, before the
                // normal redraw below replaces it.
                if (picking && pickPosition != null) {
                    ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(4);
                    pixelBuffer.order(ByteOrder.nativeOrder());
                    gl.glReadPixels(pickPosition[0], pickPosition[1], 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
                    pickPending = false;

                    // get(i) reads single bytes, so the R, G, B, A order GL wrote holds whatever
                    // the buffer's byte order.
                    float red = pixelBuffer.get(0) & 0xff;
                    float green = pixelBuffer.get(1) & 0xff;
                    float blue = pixelBuffer.get(2) & 0xff;
                    float alpha = pixelBuffer.get(3) & 0xff;

                    // Only exact primaries match: alpha 0 is background, and (255, 255, 0) for
                    // example gives 3; any blended or partial colour gives -1.
                    if (alpha == 0)
                        pickedIndex = -1;
                    else if (red == 255 && green == 0 && blue == 0)
                        pickedIndex = 0;
                    else if (red == 0 && green == 255 && blue == 0)
                        pickedIndex = 1;
                    else if (red == 0 && green == 0 && blue == 255)
                        pickedIndex = 2;
                    else if (red == 255 && green == 255 && blue == 0)
                        pickedIndex = 3;
                    else if (red == 255 && green == 0 && blue == 255)
                        pickedIndex = 4;
                    else if (red == 0 && green == 255 && blue == 255)
                        pickedIndex = 5;
                    else
                        pickedIndex = -1;

                    if (lockParts && pickedIndex != -1)
                        selectedPart = partNames[pickedIndex];

                    // Draws again without picking so the shown frame has normal colours; since
                    // picking is false there, this nests only once.
                    drawScene(gl, false);
                }
            }
        } catch (NullPointerException e) {
            // A null anywhere in the frame, such as a part name missing from partTransforms, ends
            // this frame with a stack trace instead of leaving onDrawFrame.
            e.printStackTrace();
        }

    }

    /**
     * Used at the next onSurfaceChanged in perspective mode.
     */
    public void setFovOffset(float fovOffset) {
        this.fovOffset = fovOffset;
    }

    public void setOrthoProjection(GL10 gl, int w, int h) {
        // Fixed view box: x and y from -1.5 to 2.5, depth from -20 to 20.
        gl.glOrthof(-1.5f, 2.5f, -1.5f, 2.5f, -20.0f, 20.0f);
    }

    public void applyQuaternion(Quaternion quaternion) {
        // The whole model turns when parts are locked, nothing is picked, or the pick is
        // partNames[1], which is never drawn with its own rotation; any other pick turns that part
        // alone.
        if (lockParts || pickedIndex == -1 || pickedIndex == 1) {
            currentRotation = currentRotation.multiply(quaternion);

            // Normalize
            currentRotation = currentRotation.normalize();
        } else {
            if (parts != null) {
                // The part is found by name because parts follow partTransforms order, not
                // partNames order; a part with that name must exist.
                String partName = partNames[pickedIndex];
                SkinPart part = null;
                for (SkinPart p : parts)
                    if (p.name.equals(partName)) {
                        part = p;
                        break;
                    }
                part.rotation = part.rotation.multiply(quaternion);
                part.rotation = part.rotation.normalize();
            }
        }
    }

    public void applyAxisAngle(float x, float y, float z, float angle) {
        applyQuaternion(Quaternion.fromAxisAngle(x, y, z, angle));
    }

    public void setFace(String side, boolean reset) {
        // Stores the four neighbours of side for later turns; null or FRONT gets the default ring,
        // and an unknown name keeps the previous sideNames.
        if (side != null && !side.contentEquals("FRONT")) {
            if (side.contentEquals("LEFT"))
                sideNames = new String[]{"TOP", "BACK", "BOTTOM", "FRONT"};
            else if (side.contentEquals("BACK"))
                sideNames = new String[]{"TOP", "RIGHT", "BOTTOM", "LEFT"};
            else if (side.contentEquals("RIGHT"))
                sideNames = new String[]{"TOP", "FRONT", "BOTTOM", "BACK"};
            else if (side.contentEquals("TOP"))
                sideNames = new String[]{"BACK", "LEFT", "FRONT", "RIGHT"};
            else if (side.contentEquals("BOTTOM"))
                sideNames = new String[]{"FRONT", "LEFT", "BACK", "RIGHT"};
        } else
            sideNames = new String[]{"TOP", "LEFT", "BOTTOM", "RIGHT"};
        if (reset) {

            // With reset, side must not be null, since a switch on a null String throws; unknown
            // names take the default case.
            switch (side) {
                case "BACK":
                    currentRotation = new Quaternion(0, 0, -1.0821304E09f, 0);
                    break;
                case "TOP":
                    currentRotation = new Quaternion(1.0653532E09f, -1.0653532E09f, 0, 0);
                    break;
                case "RIGHT":
                    currentRotation = new Quaternion(1.0653532E09f, 0, -1.0653532E09f, 0);
                    break;
                case "LEFT":
                    currentRotation = new Quaternion(1.0653532E09f, 0, 1.0653532E09f, 0);
                    break;
                case "BOTTOM":
                    currentRotation = new Quaternion(1.0653532E09f, 1.0653532E09f, 0, 0);
                    break;
                default:
                    currentRotation = new Quaternion(1.0653532E09f, 0, 0, 0);
                    break;
            }

            currentRotation = currentRotation.multiply(Quaternion.fromEulerAngles(1e-05, 0, 0).normalize()).normalize();

        }
        // Set even without reset, so the face name can change while the orientation stays.
        currentFace = side;
    }

    /**
     * Re-orders sideNames after a quarter turn toward side. From FRONT with {TOP, LEFT, BOTTOM,
     * RIGHT}, direction 0 toward TOP keeps LEFT and RIGHT, puts BACK in slot 0 and FRONT in slot
     * 2, giving {BACK, LEFT, FRONT, RIGHT}, the ring setFace uses for TOP.
     */
    private void rotateFaces(String side, int direction) {
        // With no ring yet, or direction 4, setFace resets both the face and the orientation
        // instead.
        if (sideNames == null || direction == 4)
            setFace(side, true);
        else {
            // Old entries are copied first because the array is replaced and two of them carry
            // over.
            String temp[] = new String[]{sideNames[0], sideNames[1], sideNames[2], sideNames[3]};
            sideNames = new String[4];

            if (direction == 1 || direction == 3) {
                sideNames[0] = temp[0];
                sideNames[2] = temp[2];

                if (direction == 1) {
                    sideNames[1] = oppositeFace(currentFace);
                    sideNames[3] = currentFace;
                } else {
                    sideNames[3] = oppositeFace(currentFace);
                    sideNames[1] = currentFace;
                }
            } else if (direction == 0 || direction == 2) {
                sideNames[1] = temp[1];
                sideNames[3] = temp[3];

                if (direction == 0) {
                    sideNames[0] = oppositeFace(currentFace);
                    sideNames[2] = currentFace;
                } else {
                    sideNames[2] = oppositeFace(currentFace);
                    sideNames[0] = currentFace;
                }
            }
            currentFace = side;
        }
    }

    public void setFaceSelectedListener(FaceSelectedListener listener) {
        faceSelectedListener = listener;
    }

    /**
     * Ignored while a snap is running. A positive direction turns to sideNames[3] with a -90 Euler
     * turn about x, otherwise to sideNames[1] with +90; sideNames must be set, or this throws.
     */
    public void rotateToSide(int direction) {
        if (targetRotation == null) {
            if (direction > 0) {
                rotateFaces(sideNames[3], 3);
                targetRotation = currentRotation.multiply(Quaternion.fromEulerAngles(-90, 0, 0)).normalize();
            } else {
                rotateFaces(sideNames[1], 1);
                targetRotation = currentRotation.multiply(Quaternion.fromEulerAngles(90, 0, 0)).normalize();
            }
        }
    }

    /**
     * "1" to "6" choose FRONT, BACK, LEFT, RIGHT, TOP and BOTTOM; null or any other string means
     * FRONT.
     */
    public void setFaceByName(String whichFace) {
        if(whichFace == null) whichFace = "1";
        int face = 0;
        if (!whichFace.equalsIgnoreCase("1")) {
            if (whichFace.equalsIgnoreCase("2"))
                face = 1;
            else if (whichFace.equalsIgnoreCase("3"))
                face = 2;
            else if (whichFace.equalsIgnoreCase("4"))
                face = 3;
            else if (whichFace.equalsIgnoreCase("5"))
                face = 4;
            else if (whichFace.equalsIgnoreCase("6"))
                face = 5;
        }
        Quaternion target;
        switch (face) {
            case 1:
                currentFace = "BACK";
                target = new Quaternion(0, 0, -1, 0);
                break;
            case 2:
                currentFace = "LEFT";
                target = new Quaternion(1, 0, 1, 0);
                break;
            case 3:
                currentFace = "RIGHT";
                target = new Quaternion(1, 0, -1, 0);
                break;
            case 4:
                currentFace = "TOP";
                target = new Quaternion(1, -1, 0, 0);
                break;
            case 5:
                currentFace = "BOTTOM";
                target = new Quaternion(1, 1, 0, 0);
                break;
            default:
                currentFace = "FRONT";
                target = new Quaternion(1, 0, 0, 0);
                break;
        }
        if (orthographic)
            target = target.multiply(Quaternion.fromEulerAngles(1e-05, 0, 0).normalize());

        // currentFace changes at once, but the model eases there only when nothing or partNames[1]
        // is picked; with nothing picked, each part also eases its own rotation to the same
        // target.
        if (pickedIndex == -1 || pickedIndex == 1) {
            targetRotation = target;
            if (pickedIndex == -1 && parts != null)
                for (SkinPart p : parts)
                    p.targetRotation = target;
        }
        applyAxisAngle(0, 0, 0, 10);
    }

    /**
     * Builds one SkinPart per partTransforms key, all given the same arrays, in the map's
     * iteration order, then marks the renderer loaded so frames start drawing.
     */
    public void initParts(int highlightColour, short[] boxIndices, float[] unitBox, float[] faceNormals, float[] partBoxes, float[] textureOrigins, float[] pickColours) {
        parts = new SkinPart[partTransforms.size()];
        int pos = 0;
        Iterator entries = partTransforms.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry pair = (Map.Entry) entries.next();
            String key = (String) pair.getKey();
            parts[pos] = new SkinPart(highlightColour, boxIndices, unitBox, faceNormals, partBoxes, textureOrigins, pickColours, key, true);
            parts[pos].name = key;
            pos++;
        }
        loaded = true;
    }

    /**
     * Drops the old pick at once and asks the next frame for a pick pass; the new index is set
     * when the render thread reads the pixel.
     */
    public void setPickPosition(float[] touch) {
        pickedIndex = -1;
        pickPending = true;
        // Touch y runs down from the top and GL window y up from the bottom: with surfaceHeight
        // 1000, a touch at (200, 300) reads pixel (200, 700). Fractions are truncated.
        pickPosition = new int[]{(int) touch[0], (int) (surfaceHeight - touch[1])};
    }

    /**
     * Given currentFace on the render thread when a snap to targetRotation finishes.
     */
    public interface FaceSelectedListener {
        void onFaceSelected(String face);
    }

    /**
     * Called once after a frame draws the scene; see completeListener.
     */
    public interface OnCompleteListener {
        void onComplete();
    }
}
