// Stand-in for the data-binding runtime's Converters: turns a bound colour into a colour state list.
package android.databinding.adapters;

import android.content.res.ColorStateList;

public class Converters {

    public static ColorStateList convertColorToColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
