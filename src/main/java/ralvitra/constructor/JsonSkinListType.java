package ralvitra.constructor;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The type of the pack list file, for Gson.
 */
class JsonSkinListType extends TypeToken<List<JsonSkin>> {
}
