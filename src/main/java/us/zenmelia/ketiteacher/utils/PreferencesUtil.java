package us.zenmelia.ketiteacher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a Serializable object in SharedPreferences as Base64 of its serialized form.
 */
public class PreferencesUtil {

    /**
     * A file apart from SPUtil's "config", so the same key can hold different values in each.
     */
    private static final String NAME = "preferences";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores value under key; a null value removes the key.
     */
    public static void setPreferences(Context context, String key, Object value) {
        if (value == null) {
            sp(context).edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            // Closing flushes the object stream before its bytes are taken.
            oos.close();
            // apply writes in the background; a read straight after still sees the new value.
            sp(context).edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
        } catch (IOException e) {
            // A value that cannot be serialized surfaces here as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the object stored under key, or null when there is none or it can no longer be read.
     */
    public static Object getPreferences(Context context, String key) {
        String value = sp(context).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (IOException | ClassNotFoundException e) {
            // Data written by a class that has since changed incompatibly or gone reads as absent,
            // not as an error.
            return null;
        }
    }
}
