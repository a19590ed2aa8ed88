/*
 * Loads the Roboto faces from the assets folder once and hands out the loaded Typeface for a
 * requested style. getInstance lazily builds one shared instance from the application context of
 * EVAppController. The constructor reads all eighteen font files up front, so the first call pays
 * the whole loading cost and later lookups are plain field reads. getTypeface maps each FontStyle
 * constant to one of the preloaded fields and falls back to the regular face.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.graphics.Typeface;

import ro.dornevik.main.EVAppController;

public class FontManager {

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it, another
     * thread could see a non-null reference before the constructor's field writes are visible to
     * it.
     */
    private volatile static FontManager instance;

    /**
     * Each face field is assigned only in the constructor and never reassigned, so after
     * construction the fields are read without locking.
     */
    private Typeface black;
    private Typeface blackItalic;
    private Typeface bold;
    private Typeface boldItalic;
    private Typeface condensedBold;
    private Typeface condensedBoldItalic;
    private Typeface condensedItalic;
    private Typeface condensedLight;
    private Typeface condensedLightItalic;
    private Typeface condensedRegular;
    private Typeface italic;
    private Typeface light;
    private Typeface lightItalic;
    private Typeface medium;
    private Typeface mediumItalic;
    private Typeface regular;
    private Typeface thin;
    private Typeface thinItalic;

    @SuppressWarnings("unused")
    public static FontManager getInstance() {
        // The first null check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each building an instance.
        if (instance == null)
            synchronized (FontManager.class) {
                if (instance == null)
                    instance = new FontManager(EVAppController.getInstance().getApplicationContext());
            }

        return instance;
    }

    /**
     * All eighteen assets are read one after another on whichever thread first calls getInstance.
     */
    private FontManager(Context context) {
        black = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_black.ttf");
        blackItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_black_italic.ttf");
        bold = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold.ttf");
        boldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold_italic.ttf");
        condensedBold = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_bold.ttf");
        condensedBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_bold_italic.ttf");
        condensedItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_italic.ttf");
        condensedLight = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_light.ttf");
        condensedLightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_light_italic.ttf");
        condensedRegular = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_regular.ttf");
        italic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_italic.ttf");
        light = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light.ttf");
        lightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light_italic.ttf");
        medium = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        mediumItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium_italic.ttf");
        regular = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
        thin = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_thin.ttf");
        thinItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_thin_italic.ttf");
    }

    public Typeface getTypeface(FontStyle fontStyle) {
        // A null style gets the regular face here instead of reaching the switch, which throws a
        // NullPointerException when switching on a null enum.
        if (fontStyle == null)
            return regular;

        switch (fontStyle) {
            case ROBOTO_BLACK:
                return black;
            case ROBOTO_BLACK_ITALIC:
                return blackItalic;
            case ROBOTO_BOLD:
                return bold;
            case ROBOTO_BOLD_ITALIC:
                return boldItalic;
            case ROBOTO_CONDENSED_BOLD:
                return condensedBold;
            case ROBOTO_CONDENSED_BOLD_ITALIC:
                return condensedBoldItalic;
            case ROBOTO_CONDENSED_ITALIC:
                return condensedItalic;
            case ROBOTO_CONDENSED_LIGHT:
                return condensedLight;
            case ROBOTO_CONDENSED_LIGHT_ITALIC:
                return condensedLightItalic;
            case ROBOTO_CONDENSED_REGULAR:
                return condensedRegular;
            case ROBOTO_ITALIC:
                return italic;
            case ROBOTO_LIGHT:
                return light;
            case ROBOTO_LIGHT_ITALIC:
                return lightItalic;
            case ROBOTO_MEDIUM:
                return medium;
            case ROBOTO_MEDIUM_ITALIC:
                return mediumItalic;
            case ROBOTO_REGULAR:
                return regular;
            case ROBOTO_THIN:
                return thin;
            case ROBOTO_THIN_ITALIC:
                return thinItalic;
            // No current constant reaches this branch, since each has its own case. A constant
            // added to FontStyle without a case here gets the regular face.
            default:
                return regular;
        }
    }

    /**
     * Each constant has one matching case in getTypeface and one asset file loaded in the
     * constructor, so adding a style means adding all three.
     */
    public enum FontStyle {
        @SuppressWarnings("unused")
        ROBOTO_BLACK,
        @SuppressWarnings("unused")
        ROBOTO_BLACK_ITALIC,
        @SuppressWarnings("unused")
        ROBOTO_BOLD,
        @SuppressWarnings("unused")
        ROBOTO_BOLD_ITALIC,
        @SuppressWarnings("unused")
        ROBOTO_CONDENSED_BOLD,
        @SuppressWarnings("unused")
        ROBOTO_CONDENSED_BOLD_ITALIC,
        @SuppressWarnings("unused")
        ROBOTO_CONDENSED_ITALIC,
        @SuppressWarnings("unused")
        ROBOTO_CONDENSED_LIGHT,
        @SuppressWarnings("unused")
        ROBOTO_CONDENSED_LIGHT_ITALIC,
        @SuppressWarnings("unused")
        ROBOTO_CONDENSED_REGULAR,
        @SuppressWarnings("unused")
        ROBOTO_ITALIC,
        @SuppressWarnings("unused")
        ROBOTO_LIGHT,
        @SuppressWarnings("unused")
        ROBOTO_LIGHT_ITALIC,
        @SuppressWarnings("unused")
        ROBOTO_MEDIUM,
        @SuppressWarnings("unused")
        ROBOTO_MEDIUM_ITALIC,
        @SuppressWarnings("unused")
        ROBOTO_REGULAR,
        @SuppressWarnings("unused")
        ROBOTO_THIN,
        @SuppressWarnings("unused")
        ROBOTO_THIN_ITALIC
    }
}
