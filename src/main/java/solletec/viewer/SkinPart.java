/*
 * Builds all its geometry once in the constructor from the ModelData tables and keeps it in direct
 * native-order buffers that the fixed-function GL10 calls read. A texture passed to setTexture is
 * only uploaded inside bindTexture, which runs during a draw. draw paints the base box, drawExtra
 * the outer shell when extraVisible is set, and drawHighlight a translucent tint over the outer
 * shell; with picking set each draw uses the flat pick colour instead of the texture, and the
 * highlight draws nothing.
 */
package solletec.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One box of the player model, textured from the standard 64x64 skin layout, with a slightly
 * larger outer layer. The part's place in ModelData.partNames picks its size, texture area and pick
 * colour.
 */
public class SkinPart {
    /** Skin pixels to model units. */
    private static final float SCALE = 0.2f;
    /** How far the outer layer stands off the base box, in skin pixels. */
    private static final float OUTER = 0.5f;

    public String name;
    public Quaternion rotation = new Quaternion();
    public Quaternion targetRotation;
    public boolean extraVisible;

    private final ShortBuffer indices;
    private final FloatBuffer normals;
    private final FloatBuffer baseVertices;
    private final FloatBuffer outerVertices;
    private final FloatBuffer baseTexture;
    private final FloatBuffer outerTexture;
    private final float[] pickColour;
    /**
     * An ARGB colour int; drawHighlight uses its red, green and blue scaled by 0.4.
     */
    private final int highlightColour;
    /**
     * Non-null while a bitmap waits to be uploaded; bindTexture takes it and clears it.
     */
    private Bitmap pendingTexture;
    /** Kept for the next surface, whose new GL context has none of the old textures. */
    private Bitmap texture;
    /**
     * Null until the first bind generates a GL texture name; reloadTexture resets it for a new
     * context.
     */
    private int[] textureId;

    public SkinPart(int highlightColour, short[] boxIndices, float[] unitBox, float[] faceNormals, float[] partBoxes, float[] textureOrigins, float[] pickColours, String name, boolean extraVisible) {
        this.name = name;
        this.highlightColour = highlightColour;
        this.extraVisible = extraVisible;
        int part = 0;
        while (!ModelData.partNames[part].equals(name)) part++;
        pickColour = new float[]{pickColours[part * 3], pickColours[part * 3 + 1], pickColours[part * 3 + 2]};
        // Two bytes a short, in a direct native-order buffer as GL needs.
        indices = ByteBuffer.allocateDirect(boxIndices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(boxIndices);
        // put leaves the position at the end, so it is rewound before GL reads from it.
        indices.position(0);
        float[] vertexNormals = new float[unitBox.length];
        // Every vertex takes its face's normal: k/12 is the face (12 floats a face) and k%3 the
        // axis, so k=14 (face 1, z) reads faceNormals[5] = -1.
        for (int k = 0; k < unitBox.length; k++) vertexNormals[k] = faceNormals[(k / 12) * 3 + k % 3];
        normals = floats(vertexNormals);
        // The base box's size in skin pixels, for example 8x8x8 for the head.
        float w = partBoxes[part * 6], h = partBoxes[part * 6 + 1], d = partBoxes[part * 6 + 2];
        baseVertices = box(unitBox, w, h, d, partBoxes, part, 0);
        // The outer shell grows by OUTER on each side, so the head's 8-pixel sides become 9.
        outerVertices = box(unitBox, w, h, d, partBoxes, part, OUTER);
        baseTexture = uv(textureOrigins[part * 4], textureOrigins[part * 4 + 1], w, h, d);
        outerTexture = uv(textureOrigins[part * 4 + 2], textureOrigins[part * 4 + 3], w, h, d);
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(values);
        buffer.position(0);
        return buffer;
    }

    private static FloatBuffer box(float[] unit, float w, float h, float d, float[] partBoxes, int part, float grow) {
        float[] size = {w + 2 * grow, h + 2 * grow, d + 2 * grow};
        float[] out = new float[unit.length];
        for (int k = 0; k < unit.length; k++) {
            // Scales the unit coordinate to the box size, adds the part's offset and converts to
            // model units: the head's top is (0.5*8 + 4) * 0.2 = 1.6, its outer shell's (0.5*9 +
            // 4) * 0.2 = 1.7.
            out[k] = (unit[k] * size[k % 3] + partBoxes[part * 6 + 3 + k % 3]) * SCALE;
        }
        return floats(out);
    }

    /** Texture rectangles of the six faces (front, back, right, left, top, bottom) from (u, v). */
    private static FloatBuffer uv(float u, float v, float w, float h, float d) {
        // These follow the standard skin layout: for the head at (0,0) with w=h=d=8, the front is
        // the 8x8 square at (8,8) and the top the one at (8,0).
        float[][] rects = {
                {u + d, v + d, w, h}, {u + 2 * d + w, v + d, w, h}, {u, v + d, d, h},
                {u + d + w, v + d, d, h}, {u + d, v, w, d}, {u + d + w, v, w, d}
        };
        float[] out = new float[48];
        for (int f = 0; f < 6; f++) {
            // Pixel edges are divided by 64 for the 64x64 texture, so the head front spans 0.125
            // to 0.25 on both axes.
            float u0 = rects[f][0] / 64f, v0 = rects[f][1] / 64f;
            float u1 = (rects[f][0] + rects[f][2]) / 64f, v1 = (rects[f][1] + rects[f][3]) / 64f;
            // Top left, bottom left, bottom right, top right, the same corner order as each face
            // of the unit box.
            float[] corners = {u0, v0, u0, v1, u1, v1, u1, v0};
            // Eight floats a face: four corners of two coordinates each.
            System.arraycopy(corners, 0, out, f * 8, 8);
        }
        return floats(out);
    }

    /** Kept as a copy and uploaded on the GL thread at the next draw. */
    public void setTexture(Bitmap bitmap) {
        // The copy is always ARGB_8888, four bytes a pixel, as bindTexture uploads it; both fields
        // point to the same copy.
        pendingTexture = texture = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Called for a new surface: the texture is made and uploaded again at the next draw. */
    public void reloadTexture() {
        // The old id belongs to the lost context, so a new one is generated on the next bind.
        textureId = null;
        // The kept copy is queued again so it is uploaded into the new texture.
        pendingTexture = texture;
    }

    public void draw(GL10 gl, boolean picking) {
        drawBox(gl, picking, baseVertices, baseTexture);
    }

    public void drawExtra(GL10 gl, boolean picking) {
        // The shell uses the same normals and indices as the base box, only its vertices and
        // texture area differ.
        if (extraVisible) drawBox(gl, picking, outerVertices, outerTexture);
    }

    public void drawHighlight(GL10 gl, boolean picking) {
        // During picking nothing but the flat pick colours is drawn, so the tint is skipped.
        if (picking) return;
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // Each channel is scaled by 0.4, the same as the alpha: pure red gives (0.4, 0, 0, 0.4).
        gl.glColor4f(Color.red(highlightColour) / 255f * 0.4f, Color.green(highlightColour) / 255f * 0.4f,
                Color.blue(highlightColour) / 255f * 0.4f, 0.4f);
        drawElements(gl, outerVertices);
    }

    private void drawBox(GL10 gl, boolean picking, FloatBuffer vertices, FloatBuffer texture) {
        if (picking) {
            // Texturing is off and the part's own pick colour set, so the whole part renders as
            // one solid colour.
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glColor4f(pickColour[0], pickColour[1], pickColour[2], 1f);
        } else {
            // Binding first lets a queued bitmap upload before texturing is enabled.
            bindTexture(gl);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture);
            // White, so the texture's colours pass through unchanged under GL's default modulate
            // mode.
            gl.glColor4f(1f, 1f, 1f, 1f);
        }
        drawElements(gl, vertices);
        // Texture state is switched off after every box so the untextured pick and highlight paths
        // start without it.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    private void drawElements(GL10 gl, FloatBuffer vertices) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
        // indices.capacity() is 36, so every box draws its twelve triangles from the same index
        // buffer.
        gl.glDrawElements(GL10.GL_TRIANGLES, indices.capacity(), GL10.GL_UNSIGNED_SHORT, indices);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        // Client states are disabled again so no array stays enabled for later draws.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    private void bindTexture(GL10 gl) {
        // A GL texture name is generated once per context; later binds reuse it.
        if (textureId == null) {
            textureId = new int[1];
            gl.glGenTextures(1, textureId, 0);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        Bitmap bitmap = pendingTexture;
        if (bitmap != null) {
            // Cleared first so the bitmap is uploaded only once.
            pendingTexture = null;
            // getByteCount is width*height*4 for the ARGB_8888 copy, 16,384 bytes for a 64x64
            // skin.
            ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(pixels);
            // copyPixelsToBuffer advances the position, so it is rewound before the upload.
            pixels.position(0);
            // Nearest filtering keeps the skin's pixels sharp.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            // Only level 0 is uploaded; nearest filtering without mipmaps needs no other level.
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
                    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        }
    }
}
