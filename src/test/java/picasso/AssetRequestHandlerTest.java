package picasso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import okio.BufferedSource;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetRequestHandlerTest {

    @Test
    public void loadsAnAssetFromDisk() throws Exception {
        AssetRequestHandler handler = new AssetRequestHandler(RuntimeEnvironment.getApplication());
        Request request = new Request.Builder(Uri.parse("file:///android_asset/images/clock_font.png")).build();
        assertTrue(handler.canHandleRequest(request));
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("file:///sdcard/a.png")).build()));

        RequestHandler.Result result = handler.load(request, 0);
        assertEquals(Picasso.LoadedFrom.DISK, result.getLoadedFrom());
        // The first four bytes must match the start of the PNG signature, which shows the file's
        // bytes come through undecoded; try-with-resources closes the asset stream.
        try (BufferedSource source = Okio.buffer(result.getSource())) {
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, source.readByteArray(4));
        }
    }
}
