package ro.dornevik.main.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class YoutubeUtilsTest {

    @Test
    public void videoIdComesFromEachLinkFormAndOtherLinksHaveNoThumbnail() {
        assertEquals("a1B2", YoutubeUtils.extractVideoId("https://youtu.be/a1B2"));
        assertEquals("a1B2", YoutubeUtils.extractVideoId("https://www.youtube.com/watch?v=a1B2"));
        assertEquals("a1B2", YoutubeUtils.extractVideoId("https://www.youtube.com/v/a1B2"));
        assertEquals("a1B2", YoutubeUtils.extractVideoId("https://www.youtube.com/embeded/a1B2"));
        assertEquals("a1B2", YoutubeUtils.extractVideoId("https://www.youtube.com/embed/a1B2"));
        assertNull(YoutubeUtils.extractVideoId("https://vimeo.com/42"));
        assertNull(YoutubeUtils.extractVideoId(null));
        assertEquals("", YoutubeUtils.getThumbnailUrl("https://vimeo.com/42"));
    }
}
