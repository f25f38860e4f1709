/*
 * A plain data holder read through getters; only the constructor sets fields by hand, and it sets
 * just id, name and folder.
 */
package ralvitra.constructor;

import java.io.Serializable;
import java.util.List;

/**
 * A skin pack as listed in the server's pack list (read by Gson, so the fields carry the JSON
 * names) and as stored in the preferences. Id 0 is the built-in default pack. Two packs are equal
 * when their ids are.
 */
public class JsonSkin implements Serializable {
    private int id;
    private String name;
    private String folder;
    private List<String> array;
    private String array_key;
    private String color_dark;
    private String color_primary;
    private String zip_url;
    private String background_url;
    private String background_land_url;
    private String icon_url;
    private String icon_checksum;
    private int skin_count;
    private String hashtag;

    /**
     * Every field besides id, name and folder stays null or 0 here; the rest are filled only by
     * deserialisation.
     */
    public JsonSkin(int id, String name, String folder) {
        this.id = id;
        this.name = name;
        this.folder = folder;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    public List<String> getArray() {
        return array;
    }

    public String getArray_key() {
        return array_key;
    }

    public String getColor_dark() {
        return color_dark;
    }

    public String getColor_primary() {
        return color_primary;
    }

    public String getZip_url() {
        return zip_url;
    }

    public String getBackground_url() {
        return background_url;
    }

    public String getBackground_land_url() {
        return background_land_url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getIcon_checksum() {
        return icon_checksum;
    }

    public int getSkin_count() {
        return skin_count;
    }

    public String getHashtag() {
        return hashtag;
    }

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so a pack built with the three-argument constructor equals a parsed
        // pack with the same id even though its URLs and colours are null; list contains and
        // indexOf therefore find packs by id.
        return o instanceof JsonSkin && ((JsonSkin) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, consistent with equals comparing ids only, so sets and map
        // keys hold at most one pack per id.
        return id;
    }
}
