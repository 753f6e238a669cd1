package com.projects.octopusPro.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value store over one private SharedPreferences file. Every value is kept as a
 * String, so a key written once with putString and once with putBoolean (as "isTrainee" is) can
 * be read back either way.
 */
public class SecurePreferences {

	private static final String FILE_NAME = "secure_prefs";

	private final SharedPreferences prefs;

	public SecurePreferences(Context context) {
		prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/** "true" (any case) and "1" read as true. */
	public boolean getBoolean(String key, boolean defValue) {
		String value = prefs.getString(key, null);
		if (value == null)
			return defValue;
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	public Editor edit() {
		return new Editor(prefs.edit());
	}

	public static class Editor {
		private final SharedPreferences.Editor editor;

		Editor(SharedPreferences.Editor editor) {
			this.editor = editor;
		}

		public Editor putString(String key, String value) {
			editor.putString(key, value);
			return this;
		}

		public Editor putBoolean(String key, boolean value) {
			editor.putString(key, String.valueOf(value));
			return this;
		}

		public Editor remove(String key) {
			editor.remove(key);
			return this;
		}

		public Editor clear() {
			editor.clear();
			return this;
		}

		public boolean commit() {
			return editor.commit();
		}

		public void apply() {
			editor.apply();
		}
	}
}
