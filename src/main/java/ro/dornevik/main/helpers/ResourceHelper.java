package ro.dornevik.main.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's resources looked up by name, and its raw JSON files.
 */
public class ResourceHelper {

    /**
     * 0 when the app has no drawable of that name.
     */
    public static int getDrawableId(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Null when the app has no drawable of that name.
     */
    public static Drawable getDrawable(String name, Context context) {
        int id = getDrawableId(name, context);
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    /**
     * Null when the app has no string of that name.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /**
     * The string of that name, or the name itself when the app has none.
     */
    public static String getLocalizedString(Context context, String name) {
        String text = getString(context, name);
        return text == null ? name : text;
    }

    /**
     * The "<code>_locale" string, as the language buttons name a language, else the language's own
     * name for itself.
     */
    public static String getLanguageName(Context context, String code) {
        String name = getString(context, code + "_locale");
        return name == null || name.isEmpty() ? new Locale(code).getDisplayLanguage(new Locale(code)) : name;
    }

    /**
     * Null when the raw resource holds no JSON object.
     */
    public static JSONObject loadRawJson(Context context, int rawId) {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (JSONException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Logger.debug("ResourceHelper", e.toString());
            }
        }
    }
}
