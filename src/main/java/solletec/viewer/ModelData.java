/*
 * Static tables only: a 24-vertex unit box with its 36 indices and six face normals, plus per-part
 * rows indexed by a part's position in partNames, six floats of size and offset, four
 * texture-origin floats and three pick-colour floats. SkinPart finds its row from its name and
 * reads fixed strides, so adding a part means adding a row to every table in the same order.
 */
package solletec.viewer;

/**
 * The player model that SkinRenderer draws: its part names (the keys of the pose maps, in the
 * order of the translations in SkinBitmapConverter.addTransforms; partNames[1] is the body, which
 * turns the whole model) and the arrays that SkinRenderer.initParts hands to every SkinPart.
 */
public class ModelData {
    /**
     * The order is the index into every per-part table, so SKIN_ARM_L at index 2 uses the third
     * row of each: box 4x12x4 offset down 4, origins (32,48) and (48,48), and pick colour blue.
     */
    public static final String[] partNames = {"SKIN_HEAD", "SKIN_BODY", "SKIN_ARM_L", "SKIN_ARM_R", "SKIN_LEG_L", "SKIN_LEG_R"};

    /** Triangle indices of a box: two triangles for each face of four vertices. */
    public static final short[] boxIndices = {
            0, 1, 2, 0, 2, 3, 4, 5, 6, 4, 6, 7, 8, 9, 10, 8, 10, 11,
            12, 13, 14, 12, 14, 15, 16, 17, 18, 16, 18, 19, 20, 21, 22, 20, 22, 23
    };

    /**
     * A unit box centred on the origin, four vertices a face (top left, bottom left, bottom right,
     * top right, seen from outside), faces in the order front, back, right, left, top, bottom.
     */
    public static final float[] unitBox = {
            -.5f, .5f, .5f, -.5f, -.5f, .5f, .5f, -.5f, .5f, .5f, .5f, .5f,
            .5f, .5f, -.5f, .5f, -.5f, -.5f, -.5f, -.5f, -.5f, -.5f, .5f, -.5f,
            -.5f, .5f, -.5f, -.5f, -.5f, -.5f, -.5f, -.5f, .5f, -.5f, .5f, .5f,
            .5f, .5f, .5f, .5f, -.5f, .5f, .5f, -.5f, -.5f, .5f, .5f, -.5f,
            -.5f, .5f, -.5f, -.5f, .5f, .5f, .5f, .5f, .5f, .5f, .5f, -.5f,
            -.5f, -.5f, .5f, -.5f, -.5f, -.5f, .5f, -.5f, -.5f, .5f, -.5f, .5f
    };

    /** The normal of each face of the unit box, in the same face order. */
    public static final float[] faceNormals = {0, 0, 1, 0, 0, -1, -1, 0, 0, 1, 0, 0, 0, 1, 0, 0, -1, 0};

    /**
     * Each part's box in skin pixels: width, height, depth, then the box centre's offset from the
     * part's joint (its translation).
     */
    public static final float[] partBoxes = {
            8, 8, 8, 0, 4, 0,
            8, 12, 4, 0, 0, 0,
            4, 12, 4, 0, -4, 0,
            4, 12, 4, 0, -4, 0,
            4, 12, 4, 0, -6, 0,
            4, 12, 4, 0, -6, 0
    };

    /** Each part's texture origin in the 64x64 skin: the base layer, then the outer layer. */
    public static final float[] textureOrigins = {
            0, 0, 32, 0,
            16, 16, 16, 32,
            32, 48, 48, 48,
            40, 16, 40, 32,
            16, 48, 0, 48,
            0, 16, 0, 32
    };

    /** Each part's pick colour: red, green, blue, yellow, magenta, cyan for parts 0 to 5. */
    public static final float[] pickColours = {1, 0, 0, 0, 1, 0, 0, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1};
}
