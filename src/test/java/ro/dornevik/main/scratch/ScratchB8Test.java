package ro.dornevik.main.scratch;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ro.dornevik.main.AppStart;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ScratchB8Test {
    interface Step { void run() throws Exception; }
    AppStart start;
    @After public void stop() { if (start != null) start.stop(); }

    static void dump(String label) {
        System.out.println("=== " + label);
        WindowManagerGlobal w = WindowManagerGlobal.getInstance();
        for (String n : w.getViewRootNames()) { System.out.println("-- window " + n); walk(w.getRootView(n), 0); }
    }
    static void walk(View v, int d) {
        if (!v.isShown()) return;
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        if (v instanceof TextView || !id.isEmpty() || v.hasOnClickListeners())
            System.out.println("  ".repeat(Math.min(d, 30)) + v.getClass().getSimpleName() + " " + id + (v.hasOnClickListeners() ? " [click]" : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), d + 1);
    }

    static void step(String label, Step r) { try { r.run(); } catch (Throwable t) { System.out.println("FAILED " + label); t.printStackTrace(System.out); } }

    @Test public void place101() throws Exception {
        start = AppStart.launch();
        start.openMenuItem("Restaurants");
        AppStart.findText("Roata");
        AppStart.click("Samsara Foodhouse");
        AppStart.findText("Vegetarian kitchen with a tea room.");
        AppStart.click("Good Food Group");
        Thread.sleep(1500); AppStart.idle();
        dump("group");
        System.out.println("fragment " + start.main.getContentFragment());
        start.main.onBackPressed(); AppStart.idle();
        start.main.onBackPressed(); AppStart.idle();
        AppStart.click("Caru' cu Bere");
        AppStart.findText("Beer hall in the old town, serving Romanian food since 1879.");
        dump("place 101");
        step("phone", () -> { AppStart.click("+40 21 313 7560"); Thread.sleep(500); AppStart.idle(); dump("after phone"); });
        step("follow", () -> { AppStart.click("Follow"); Thread.sleep(500); AppStart.idle(); dump("after follow"); });
    }
}
