/*
 * Checks that TrackReporter keeps a playback report it cannot send, but only for a signed-in user,
 * and sends it along with the next report. One ApiServer serves the whole class. The test stops it
 * to simulate being offline and restarts it on the same port. settle gives the reporter time to
 * finish before the report file (track.report in the files dir) is inspected. After
 * TrackReporter.init runs again and a new report goes out, the history playlist loaded from the
 * server must hold both sent items.
 */
package app.playback2;

import static com.zenvitra.android.musicplayer.service.PlayReportingJobsTest.load;
import static com.zenvitra.android.musicplayer.service.PlayReportingJobsTest.settle;
import static com.zenvitra.android.musicplayer.service.PlayReportingJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import apiserver.ApiServer;
import app.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.PlayerScreen;

@RunWith(RobolectricTestRunner.class)
public class PlayReportingJobsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlayerScreen.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aReportMadeOfflineIsKeptAndResentWithTheNextOneOnlyForASignedInUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "track.report");
        // Kept so that server.start can reopen the server on the same port after each stop.
        int port = server.getPort();

        server.stop();
        TrackReporter.getInstance().reportPlayback("t1a", 31);
        settle();
        // Signed out, a report that fails is dropped rather than written to the file.
        assertFalse(file.exists());

        server.start(port);
        signIn();
        server.stop();
        TrackReporter.getInstance().reportPlayback("t4d", 31);
        settle();
        // The kept report is stored in query-string form. Only the prefix is compared because the
        // ts value differs from run to run.
        assertTrue(FileUtils.readTextFile(file).startsWith("itemid=t4d&pos=31&ts="));

        // A new start reads the kept report back.
        server.start(port);
        TrackReporter.init(app);
        TrackReporter.getInstance().reportPlayback("t7g", 40);
        settle();
        // The file is deleted once the kept report has gone out together with the new one.
        assertFalse(file.exists());
        // Compared as sets because the order is not checked. t1a is absent because its report was
        // never kept.
        assertEquals(new HashSet<>(Arrays.asList("t4d", "t7g")), new HashSet<>(load(UriRouter.historyPlaylistUri.toString())));
    }
}
