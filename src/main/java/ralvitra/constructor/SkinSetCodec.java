/*
 * Turns LinkedHashSets of SkinEntry or JsonSkin into Base64 text of Java serialization and back,
 * so they can be stored as strings. Encoding returns null when serialization fails, for example
 * when an element is not Serializable. Decoding returns an empty set when the text or stream
 * cannot be read. LinkedHashSet keeps element order through the round trip.
 */
package ralvitra.constructor;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashSet;

public class SkinSetCodec {
    public static String encodeSkinSet(LinkedHashSet<SkinEntry> set) {
        String encoded;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(set);
            // Closing flushes the object stream's buffer into bytes; reading the array before that
            // could give a cut-off stream.
            out.close();
            // DEFAULT wraps lines in the output, and decoding with DEFAULT accepts those line
            // breaks.
            encoded = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            encoded = null;
        }

        return encoded;
    }

    public static String encodePackSet(LinkedHashSet<JsonSkin> set) {
        String encoded;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(set);
            out.close();
            encoded = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            encoded = null;
        }

        return encoded;
    }

    public static LinkedHashSet<SkinEntry> decodeSkinSet(String encoded) {
        // Starts as an empty set, so bad Base64 (IllegalArgumentException), an unreadable stream
        // or a payload of another type returns it instead.
        LinkedHashSet set = new LinkedHashSet();

        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            set = (LinkedHashSet)(new ObjectInputStream(new ByteArrayInputStream(bytes))).readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return set;
    }

    public static LinkedHashSet<JsonSkin> decodePackSet(String encoded) {
        // Same fallback as decodeSkinSet: on any caught failure the caller gets this empty set.
        LinkedHashSet set = new LinkedHashSet();

        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            set = (LinkedHashSet)(new ObjectInputStream(new ByteArrayInputStream(bytes))).readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return set;
    }
}
