/*
 * An immutable value of three final strings, compared field by field through Objects.equals, so
 * null fields are allowed on either side.
 */
package ralvitra.constructor;

import java.io.Serializable;
import java.util.Objects;

/**
 * One skin of a pack: its name, its rendered preview "i<n>.png" and its frame "f<n>.png", where n
 * counts from 0 within the pack. Entries are stored in the preferences, so they are compared by
 * value.
 */
public class SkinEntry implements Serializable {
    public final String name;
    public final String previewName;
    public final String fileName;

    public SkinEntry(String name, String previewName, String fileName) {
        this.name = name;
        this.previewName = previewName;
        this.fileName = fileName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SkinEntry)) return false;
        SkinEntry other = (SkinEntry) o;
        // Two entries are equal only when all three strings match; a difference in any one, even
        // the preview name, makes them distinct.
        return Objects.equals(name, other.name) && Objects.equals(previewName, other.previewName)
                && Objects.equals(fileName, other.fileName);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal entries always share a hash.
        return Objects.hash(name, previewName, fileName);
    }
}
