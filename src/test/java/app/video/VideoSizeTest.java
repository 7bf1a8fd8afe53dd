/*
 * Checks that a VideoSize written to a Bundle reads back equal to itself, and that an empty Bundle
 * reads back as VideoSize.EMPTY, so missing keys give that value.
 */
package app.video;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSizeTest {
    @Test
    public void sizeTravelsThroughABundle() {
        VideoSize size = new VideoSize(1920, 1080, 90, 1.5f);
        assertEquals(size, VideoSize.CREATOR.fromBundle(size.toBundle()));
        assertEquals(VideoSize.EMPTY, VideoSize.CREATOR.fromBundle(new Bundle()));
    }
}
