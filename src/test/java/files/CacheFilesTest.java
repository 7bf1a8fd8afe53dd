/*
 * Checks that CacheFiles.trimCache deletes unlocked files in a cache directory oldest first,
 * spares files locked by name, and returns a byte count.
 */
package files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheFilesTest {
    private static final long MB = 1024 * 1024;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File track(String name, long length, long modified) throws Exception {
        File file = new File(folder.getRoot(), name);
        // setLength makes a file of the full size without writing data, so hundreds of megabytes
        // cost little.
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            sparse.setLength(length);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void trimmingDeletesTheOldestTracksNotInUseDownToTheLimit() throws Exception {
        File dir = folder.getRoot();
        File playing = track("a", 150 * MB, 1000000L);
        File old = track("b", 60 * MB, 2000000L);
        File recent = track("c", 40 * MB, 3000000L);
        CacheFiles.lock(dir, "a");

        // 250 MB in all: deleting b, the oldest unlocked file, leaves 190 MB and the call returns
        // 10 MB, so the newer c survives.
        assertEquals(10 * MB, CacheFiles.trimCache(dir));
        assertTrue(playing.exists());
        assertFalse(old.exists());
        assertTrue(recent.exists());

        track("d", 60 * MB, 4000000L);
        CacheFiles.lock(dir, "d");
        // d brings the total back to 250 MB; c is the only unlocked file and goes, leaving 210 MB
        // of locked files and a return of 0.
        assertEquals(0, CacheFiles.trimCache(dir));
        assertFalse(recent.exists());
        CacheFiles.unlock(dir, "a");
        CacheFiles.unlock(dir, "d");
    }
}
