/*
 * Reads the intro screens' colors from a JSON object, one string per key such as "text_color" or
 * "dot_selected_color". Each string is converted once into an int color with
 * DrawableTinter.parseColor. The values are fixed after construction, and the getters only return
 * them.
 */
package ro.dornevik.main.models.intro;

import java.io.Serializable;

import org.json.JSONObject;

import ro.dornevik.main.helpers.DrawableTinter;

public class IntroStyle implements Serializable {
    private static final long serialVersionUID = -7091904967046874304L;

    private int textColor;
    private int titleColor;
    private int backgroundColor;
    private int dotColor;
    private int dotSelectedColor;
    private int skipColor;
    private int startColor;

    /**
     * The JSON object is required; each color comes from its own key, and optString hands
     * parseColor a string even when that key is absent.
     */
    public IntroStyle(JSONObject json) {
        textColor = DrawableTinter.parseColor(json.optString("text_color"));
        titleColor = DrawableTinter.parseColor(json.optString("title_color"));
        backgroundColor = DrawableTinter.parseColor(json.optString("background_color"));
        dotColor = DrawableTinter.parseColor(json.optString("dot_color"));
        dotSelectedColor = DrawableTinter.parseColor(json.optString("dot_selected_color"));
        skipColor = DrawableTinter.parseColor(json.optString("skip_color"));
        startColor = DrawableTinter.parseColor(json.optString("start_color"));
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDotColor() {
        return dotColor;
    }

    public int getDotSelectedColor() {
        return dotSelectedColor;
    }

    public int getSkipColor() {
        return skipColor;
    }

    public int getStartColor() {
        return startColor;
    }
}
