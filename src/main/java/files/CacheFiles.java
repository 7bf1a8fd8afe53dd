/*
 * Manages the track cache used for playback. The two directory getters choose internal or external
 * storage from a preference, and findCachedFile returns a track's canonical path only when its
 * CacheStorage reports every byte present. lock and unlock keep paths in a shared set, and
 * trimCache deletes unlocked tracks with their indexes until the folder fits MAX_CACHE_SIZE. A
 * caller locks a path while reading the file so that trimming skips it, then unlocks it; canonical
 * paths let any path form of the same file match.
 */
package files;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.util.FileUtils;
import storage.CacheStorage;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The track cache: its directory (the media directory, on external storage when the setting asks
 * for it), the whole tracks in it, the files in use, and keeping it under its size limit. A track
 * is a file named by its media id, with its CacheStorage index beside it.
 */
public final class CacheFiles {

    /**
     * Bytes the cache may hold; trimming deletes the oldest tracks not in use beyond it.
     */
    private static final long MAX_CACHE_SIZE = 200L * 1024 * 1024;

    /**
     * Canonical paths of the files in use, which trimming keeps.
     */
    private static final Set<String> lockedFiles = new HashSet<>();

    private CacheFiles() {
    }

    private static boolean useExternalStorage(Context context) {
        // Read on every call, so changing the setting moves later lookups to the other directory.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_storage_use_external", false);
    }

    /**
     * The cache directory, which need not exist yet; null when external storage is chosen but not
     * mounted.
     */
    public static File getTrackCacheDir(Context context) {
        return FileUtils.getMediaDir(context, useExternalStorage(context));
    }

    /**
     * The cache directory, created if missing; null when external storage is chosen but not mounted.
     */
    public static File getCacheDir(Context context) {
        return FileUtils.getOrCreateMediaDir(context, useExternalStorage(context));
    }

    /**
     * The path of the track's file when every byte of it is cached, else null.
     */
    public static String findCachedFile(File cacheDir, String mediaId) {
        if (cacheDir == null || !new CacheStorage(cacheDir, mediaId).isComplete()) {
            return null;
        }
        File file = new File(cacheDir, mediaId);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    public static void lock(File cacheDir, String mediaId) throws IOException {
        lockFile(new File(cacheDir, mediaId).getCanonicalPath());
    }

    public static void unlock(File cacheDir, String mediaId) throws IOException {
        unlockFile(new File(cacheDir, mediaId).getCanonicalPath());
    }

    /**
     * Marks a path from findCachedFile in use; locking twice still takes one unlock. Null is
     * ignored.
     */
    public static void lockFile(String path) {
        if (path != null) {
            synchronized (lockedFiles) {
                lockedFiles.add(path);
            }
        }
    }

    public static void unlockFile(String path) {
        if (path != null) {
            synchronized (lockedFiles) {
                lockedFiles.remove(path);
            }
        }
    }

    /**
     * Deletes the track's file and index.
     */
    public static void delete(File cacheDir, String mediaId) throws IOException {
        // A file that does not exist is not an error, so deleting a track with no index, or an
        // index with no track, succeeds.
        for (File file : new File[] {new File(cacheDir, mediaId), new File(cacheDir, mediaId + CacheStorage.INDEX_SUFFIX)}) {
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
        }
    }

    /**
     * Deletes the oldest tracks not in use until the cache fits its limit, and returns the bytes
     * left for caching: 0 when the tracks in use fill it or the disk is full.
     */
    public static long trimCache(File cacheDir) throws IOException {
        // listFiles returns null when the directory is missing or unreadable, and nothing is
        // trimmed then.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return 0;
        }
        long size = FileUtils.folderSize(cacheDir);
        for (File file : FileUtils.sortByModified(files)) {
            if (size <= MAX_CACHE_SIZE) {
                break;
            }
            String mediaId = file.getName();
            boolean locked;
            synchronized (lockedFiles) {
                locked = lockedFiles.contains(file.getCanonicalPath());
            }
            // Index files are never deleted on their own turn, only together with their track, and
            // a locked track keeps its index as well.
            if (!mediaId.endsWith(CacheStorage.INDEX_SUFFIX) && !locked) {
                // For example, at 210 MB with the 200 MB limit, deleting a 12 MB track with a 1 MB
                // index leaves 197 MB, and the loop stops at the next file.
                size -= file.length() + new File(cacheDir, mediaId + CacheStorage.INDEX_SUFFIX).length();
                delete(cacheDir, mediaId);
            }
        }
        // When locked tracks keep the size above the limit, the difference is negative and
        // Math.max turns it into 0. Otherwise the room left is capped by the disk's usable space.
        return Math.max(0, Math.min(MAX_CACHE_SIZE - size, cacheDir.getUsableSpace()));
    }
}
