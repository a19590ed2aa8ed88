package ro.dornevik.main;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * An activity's base context with the language the user chose, so that the activity's resources and
 * texts are in that language.
 */
public class AppContextWrapper extends ContextWrapper {

    private AppContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context) {
        Locale locale = new Locale(EVAppController.getInstance().getUserSession().getLanguage());
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new AppContextWrapper(context.createConfigurationContext(configuration));
    }
}
