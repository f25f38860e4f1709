package solletec.viewer;

/**
 * Class to represent quaternions. In addition to straight up
 * instantiation, also has static methods for converting from
 * euler angles and axis / angle.
 */
public class Quaternion {

    /**
     * w is the scalar part. The constructor takes w first, which differs from the declaration
     * order here.
     */
    private float x, y, z, w;

    /**
     * Convenience method to get a quaternion from Euler angles. Arguments
     * are in degrees and combined in Z, Y, X order.
     *
     * @param x The rotation about the X axis in degrees.
     * @param y The rotation about the Y axis in degrees.
     * @param z The rotation about the Z axis in degrees.
     * @return The {@link Quaternion} representing the angle.
     */
    public static Quaternion fromEulerAngles(final double x, final double y, final double z) {
        // Abbreviations for the various angular functions
        final double cy= Math.cos(Math.toRadians(z * 0.5));
        final double sy= Math.sin(Math.toRadians(z * 0.5));
        final double cp= Math.cos(Math.toRadians(y * 0.5));
        final double sp= Math.sin(Math.toRadians(y * 0.5));
        final double cr= Math.cos(Math.toRadians(x * 0.5));
        final double sr= Math.sin(Math.toRadians(x * 0.5));

        // The arguments go in as (w, x, y, z). For all-zero angles this gives (1, 0, 0, 0), the
        // identity. For z = 180 with x = y = 0 it gives (0, 0, 0, 1).
        return new Quaternion(
            (float) (cy * cp * cr + sy * sp * sr),
            (float) (cy * sp * cr - sy * cp * sr),
            (float) (cy * cp * sr + sy * sp * cr),
            (float) (sy * cp * cr - cy * sp * sr)
        );
    }

    /**
     * Constructor to create a quaternion of specified values.
     *
     * @param w W value.
     * @param x X value.
     * @param y Y value.
     * @param z Z value.
     */
    public Quaternion(final float w, final float x, final float y, final float z) {
        // Values are stored as given and never normalized.
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Empty constructor for a quaternion of 1, 0, 0, 0.
     */
    public Quaternion() {
        // The identity rotation; multiplying any quaternion by it leaves that quaternion
        // unchanged.
        this(1.0F, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Function to multiply one quaternion against another.
     *
     * @return Resulting product of quaternions.
     */
    public Quaternion multiply(Quaternion that) {
        // Hamilton product. Order matters: a.multiply(b) generally differs from b.multiply(a). The
        // result is not normalized, so float error builds up over long chains unless normalize()
        // is called.
        return new Quaternion(
            this.w * that.w - this.x * that.x - this.y * that.y - this.z * that.z,
            this.w * that.x + this.x * that.w + this.y * that.z - this.z * that.y,
            this.w * that.y - this.x * that.z + this.y * that.w + this.z * that.x,
            this.w * that.z + this.x * that.y - this.y * that.x + this.z * that.w
        );
    }

    /**
     * Function to return W value.
     *
     * @return W value.
     */
    public float getW() {
        return this.w;
    }

    /**
     * Function to return X value.
     *
     * @return X value.
     */
    public float getX() {
        return this.x;
    }

    /**
     * Function to return Y value.
     *
     * @return Y value.
     */
    public float getY() {
        return this.y;
    }

    /**
     * Function to return Z value.
     *
     * @return Z value.
     */
    public float getZ() {
        return this.z;
    }

    /**
     * Function to return length of quaternion.
     *
     * @return Length of quaternion.
     */
    public float length() {
        // Euclidean norm of all four parts; this is 1 for a unit rotation quaternion.
        return (float) Math.sqrt(this.w * this.w + this.x * this.x + this.y * this.y + this.z * this.z);
    }

    /**
     * Function to return normalized version of this quaternion.
     *
     * @return Return normalized version of quaternion.
     */
    public Quaternion normalize() {
        // A zero-length quaternion divides 0 by 0 and yields NaN in every part.
        float length = this.length();
        return new Quaternion(
            this.w / length,
            this.x / length,
            this.y / length,
            this.z / length
        );
    }

    /**
     * Function to get the angle of the quaternion (in degrees).
     *
     * @return The angle of the quaternion.
     */
    public float getAngle() {
        // 57.2957795 is degrees per radian. acos needs w in [-1, 1], so this is only meaningful on
        // normalized input; outside that range it returns NaN. w = 1 gives 0, and w = 0 gives
        // -180.
        return (float) (Math.acos(this.w) * -2.0 * 57.2957795);
    }

    /**
     * Function to convert from an axis/angle rotation into
     * a quaternion.
     *
     * @param x The x value of the axis of rotation.
     * @param y The y value of the axis of rotation.
     * @param z The z value of the axis of rotation.
     * @param angle The angle in radians of rotation.
     */
    public static Quaternion fromAxisAngle(final float x, final float y, final float z, final float angle) {
        // Half angle, in radians. An angle of 0 gives (1, 0, 0, 0) for any non-zero axis.
        float sinHalfAngle = (float)Math.sin(angle / 2.0);

        return new Quaternion(
            (float)Math.cos(angle / 2.0),
            x * sinHalfAngle,
            y * sinHalfAngle,
            z * sinHalfAngle
        ).normalize();
    }

}
