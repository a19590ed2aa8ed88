/*
 * An EditText that always draws in one FontManager font and remembers the text watchers added to
 * it. The font comes from styled attribute index 0 or from setFont, and every path ends in the
 * overridden setTypeface, which ignores its arguments and applies that font. Watchers are tracked
 * in a local list alongside the platform's own, so that removeAllTextWatchers can detach all of
 * them in one call.
 */
package ro.dornevik.main.toolbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

import ro.dornevik.main.AppResources;

public class ICEditText extends EditText {

    /**
     * Watchers added through this view, in insertion order; created lazily on the first add and
     * set back to null by removeAllTextWatchers.
     */
    private ArrayList<TextWatcher> watchers                       = null;
    /**
     * The font to apply; it stays at regular when the layout sets no style.
     */
    private FontManager.FontStyle  fontStyle                      = FontManager.FontStyle.ROBOTO_REGULAR;

    public ICEditText(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public ICEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public ICEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ICEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    // Always applies the configured font; the arguments are ignored.
    @Override
    public void setTypeface(Typeface typeface, int style) {
        // Skipped in the layout editor's preview, where FontManager is not called.
        if (!isInEditMode()) {
            super.setTypeface(FontManager.getInstance().getTypeface(fontStyle));
        }
    }

    /**
     * Reads the font attribute, releases the TypedArray in finally even if reading throws, then
     * applies the font. Only index 0 of the ICTextView styleable is read here, while ICTextView
     * itself reads its font from index 2.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.ICTextView, defStyle, defStyleRes);
        try {
            // -1 means the attribute is absent, which keeps the field's default; for example, a
            // value of 2 selects ROBOTO_BOLD.
            int fontStyle = a.getInt(0, -1);
            if (fontStyle >= 0) {
                switch (fontStyle) {
                    case 0:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_BLACK;
                        break;
                    case 1:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_BLACK_ITALIC;
                        break;
                    case 2:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_BOLD;
                        break;
                    case 3:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_BOLD_ITALIC;
                        break;
                    case 4:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_BOLD;
                        break;
                    case 5:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_BOLD_ITALIC;
                        break;
                    case 6:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_ITALIC;
                        break;
                    case 7:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_LIGHT;
                        break;
                    case 8:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_LIGHT_ITALIC;
                        break;
                    case 9:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_REGULAR;
                        break;
                    case 10:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_ITALIC;
                        break;
                    case 11:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_LIGHT;
                        break;
                    case 12:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_LIGHT_ITALIC;
                        break;
                    case 13:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_MEDIUM;
                        break;
                    case 14:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_MEDIUM_ITALIC;
                        break;
                    case 15:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_REGULAR;
                        break;
                    case 16:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_THIN;
                        break;
                    case 17:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_THIN_ITALIC;
                        break;
                    // Numbers above 17 fall back to regular instead of failing.
                    default:
                        this.fontStyle = FontManager.FontStyle.ROBOTO_REGULAR;
                        break;
                }
            }
        } finally {
            a.recycle();
        }
        // The arguments are ignored by the override; this call only pushes the chosen font into
        // the view.
        this.setTypeface(null, 0);
    }

    /**
     * Changes the font at runtime and reapplies it at once.
     */
    public void setFont(FontManager.FontStyle font) {
        this.fontStyle = font;
        this.setTypeface(null, 0);
    }

    /**
     * Records the watcher before handing it to the platform, so the local list mirrors every
     * watcher added through this view, duplicates included.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watchers == null) {
            watchers = new ArrayList<>();
        }
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) {
            // Only the first matching entry is dropped, so a watcher added twice must be removed
            // twice; the platform removal runs even if the watcher was never tracked.
            int i = watchers.indexOf(watcher);

            if (i >= 0) {
                watchers.remove(i);
            }
        }

        super.removeTextChangedListener(watcher);
    }

    public void removeAllTextWatchers() {
        if (watchers != null) {
            // Calls the superclass removal directly because this class's own
            // removeTextChangedListener would change the list during the for-each loop and throw a
            // concurrent modification error.
            for (TextWatcher watcher : watchers) {
                super.removeTextChangedListener(watcher);
            }
            watchers.clear();
            watchers = null;
        }
    }
}
