package ro.dornevik.main.models.intro;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.ResourceHelper;

public class IntroItem implements Serializable {
    private static final long serialVersionUID = -1222575391350975773L;

    private int android;
    private String name;

    public IntroItem(JSONObject json) {
        android = json.optInt("android");
        name = json.optString("name");
    }

    /**
     * An item shows only while the last version whose intro was shown is strictly below its "android" value. A
     * missing key reads as 0, which hides the item for any version of 0 or more.
     */
    public boolean isSupported() {
        return EVAppController.getInstance().getUserSession().getLastVersionWithShownIntro() < android;
    }

    /**
     * The drawable is looked up by name. For name "x" the name is "intro_image_x"; the title and
     * subtitle names follow the same pattern.
     */
    public Drawable getImage(Context c) {
        return ResourceHelper.getDrawable("intro_image_" + name, c);
    }

    public String getTitle(Context c) {
        return ResourceHelper.getString(c,"intro_title_" + name);
    }

    public String getSubtitle(Context c) {
        return ResourceHelper.getString(c,"intro_subtitle_" + name);
    }
}
