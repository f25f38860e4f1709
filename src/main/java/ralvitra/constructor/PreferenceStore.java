/*
 * Static helpers that read and write keys in one private SharedPreferences file named
 * "MainActivity". They also turn sets of pack skins and skin entries into strings through
 * SkinSetCodec, so the sets can be stored. The preferences object is fetched once, from the first
 * context passed in, and every later call reuses it. Writes use apply, so memory changes at once
 * and the write to disk happens in the background.
 */
package ralvitra.constructor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;

public class PreferenceStore {

	/**
	 * Filled on the first lookup and shared by every caller after that, whatever context they
	 * pass.
	 */
	private static SharedPreferences prefs;

	private static SharedPreferences getPreferences(Context context) {

		if(prefs == null) {

			prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

		}

		return prefs;

	}

	public static void putString(Context context, String key, String value) {

		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		editor.apply();

	}

	/**
	 * value is unboxed when stored, so it must be non-null.
	 */
	public static void putBoolean(Context context, String key, Boolean value) {

		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.apply();

	}

	public static void putInt(Context context, String key, int value) {

		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(key, value);
		editor.apply();

	}

	public static String getString(Context context, String key, String def) {

		return getPreferences(context).getString(key, def);

	}

	public static int getInt(Context context, String key, int def) {

		return getPreferences(context).getInt(key, def);

	}

	public static void putSkinSet(Context context, LinkedHashSet<JsonSkin> skins, String key) {

		putString(context, key, SkinSetCodec.encodePackSet(skins));

	}

	public static boolean getBoolean(Context context, String key, boolean def) {

		return getPreferences(context).getBoolean(key, def);

	}

	public static void putSkinEntrySet(Context context, LinkedHashSet<SkinEntry> skins, String key) {

		putString(context, key, SkinSetCodec.encodeSkinSet(skins));

	}

	/**
	 * Only decodes the string. Reading the stored string is done separately with getString and the
	 * same key.
	 */
	public static LinkedHashSet<JsonSkin> parseSkinSet(String encoded) {

		return SkinSetCodec.decodePackSet(encoded);

	}

	public static LinkedHashSet<SkinEntry> parseSkinEntrySet(String encoded) {

		return SkinSetCodec.decodeSkinSet(encoded);

	}

}
