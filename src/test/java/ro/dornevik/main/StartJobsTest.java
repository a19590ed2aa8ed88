package ro.dornevik.main;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Test
    public void startReachesHome() throws Exception {
        AppStart start = AppStart.launch();
        assertNotNull(start.main);
        start.stop();
    }
}
