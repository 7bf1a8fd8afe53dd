package app.playback;

import android.content.Context;
import android.net.Uri;

import files.CacheFiles;
import logging.Logger;
import app.util.FileUtils;
import media.MusicUtils;

import java.io.File;
import java.io.IOException;

/**
 * Class for playing media with cache support.
 */
public class CachingMediaPlayer extends ExoMediaPlayer {

    private File cacheDir;
    private String filePath;
    private final int proxyPort;

    public CachingMediaPlayer(Context context, String userAgent, int proxyPort) {
        super(context, userAgent);
        this.cacheDir = CacheFiles.getCacheDir(context);
        this.proxyPort = proxyPort;
    }

    @Override
    public void release() {
        // filePath is null when the last source was not found in the cache.
        CacheFiles.unlockFile(filePath);
        super.release();
    }

    public void clearCache() {
        FileUtils.deleteRecursive(CacheFiles.getCacheDir(context));
        CacheFiles.getCacheDir(context);
    }

    public boolean isCached(String mediaId) {
        return CacheFiles.findCachedFile(cacheDir, mediaId) != null;
    }

    public void setMediaUrl(String mediaUrl) {
        Uri mediaUri = Uri.parse(mediaUrl);
        super.setMediaUri(mediaUri);
    }

    public void setDataSource(String mediaId, String mediaUrl) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // A cached copy wins over the remote URL. It is locked before the cache is trimmed and
        // then played from its path. The previous source's file is unlocked first.
        CacheFiles.unlockFile(filePath);
        filePath = CacheFiles.findCachedFile(cacheDir, mediaId);

        if(filePath != null) {
            Logger.debug("Set stream source from file");
            CacheFiles.lockFile(filePath);
            CacheFiles.trimCache(cacheDir);
            setMediaUrl(filePath);
        } else {
            Logger.debug("Set stream source from remote");
            // Without a cache directory the remote URL is streamed uncached.
            if(cacheDir != null) {
                // A trim result of 0 is taken as no room, so the remote URL is used as is.
                // Otherwise it is wrapped by buildLocalStreamUrl with the proxy port and media id.
                if(CacheFiles.trimCache(cacheDir) == 0) {
                    Logger.debug("Can't cache media: size exceeds cache limits");
                    setMediaUrl(mediaUrl);
                } else {
                    mediaUrl = MusicUtils.buildLocalStreamUrl(proxyPort, mediaId, mediaUrl);
                    setMediaUrl(mediaUrl);
                }
            } else {
                Logger.warn("Can't cache media: media folder not found");
                setMediaUrl(mediaUrl);
            }
        }

    }

}
