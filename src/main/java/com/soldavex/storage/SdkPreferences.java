/*
 * Thin wrapper over one private SharedPreferences file that exposes only string reads and a
 * string-only editor. Each edit() wraps a new SharedPreferences.Editor, and nothing is written
 * until commit(). commit() writes synchronously and returns whether the write succeeded.
 */
package com.soldavex.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preference file. UserManager keeps one Editor and commits after each change.
 */
public class SdkPreferences {
    private static final String PREFS_NAME = "soldavex_sdk";
    private final SharedPreferences preferences;

    public SdkPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        /**
         * Private, so an Editor comes only from edit() and is always bound to this file.
         */
        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * A null value removes the key, so a later getString returns its default.
         */
        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }
    }
}
