/*
 * Checks two helper round trips: resource types convert to their API names and back, and video
 * addresses give an id or, failing that, no thumbnail. Both tests are plain JUnit and need no
 * Android runtime.
 */
package ro.dornevik.main.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import ro.dornevik.main.helpers.ResourceTypes.ResourceType;

public class HelpersTest {

    @Test
    public void everyTypeReadsBackFromItsApiNameExceptEventWhichOpensTheGroup() {
        for (ResourceType type : ResourceType.values()) {
            // UNKNOWN has no API name to round-trip, and EVENT's name reads back as EVENT_GROUP,
            // as the assertion after the loop shows.
            if (type == ResourceType.UNKNOWN || type == ResourceType.EVENT) {
                continue;
            }
            assertEquals(type, ResourceTypes.fromApiName(ResourceTypes.toApiName(type)));
        }
        assertEquals(ResourceType.EVENT_GROUP, ResourceTypes.fromApiName("event"));
        // Matching ignores case but not surrounding spaces: "PLACES" maps to PLACES, while "
        // places" gives UNKNOWN.
        assertEquals(ResourceType.PLACES, ResourceTypes.fromApiName("PLACES"));
        assertEquals(ResourceType.UNKNOWN, ResourceTypes.fromApiName(" places"));
        assertEquals(ResourceType.UNKNOWN, ResourceTypes.fromApiName(null));
    }

    @Test
    public void videoIdsComeFromEachAddressFormAndOtherAddressesGiveNoThumbnail() {
        assertEquals("abc", YoutubeUtils.extractVideoId("https://youtu.be/abc"));
        assertEquals("abc", YoutubeUtils.extractVideoId("https://www.youtube.com/watch?v=abc"));
        assertEquals("abc", YoutubeUtils.extractVideoId("https://www.youtube.com/embed/abc"));
        assertNull(YoutubeUtils.extractVideoId("https://example.org/video/1"));
        // An address with no recognised video id gives an empty thumbnail address, not null.
        assertEquals("", YoutubeUtils.getThumbnailUrl("https://example.org/video/1"));
    }
}
