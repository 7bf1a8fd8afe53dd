package app.media;

import java.io.IOException;
import java.util.Iterator;

import api.ApiSession;

import org.json.JSONException;

import logging.Logger;

public class BlogStore extends MediaCache<Blog> {
    private final BlogParser parser = new BlogParser();

    /**
     * The first cached entry for an id wins. A later load does not replace it.
     */
    public synchronized boolean loadBlog(ApiSession session) {
        try {
            Blog blog = this.parser.fetchBlog(session);
            this.items.putIfAbsent(blog.blogId, blog);
            return true;
        } catch (JSONException | IOException e) {
            Logger.log("Could not load blog: " + e.getMessage());
            return false;
        }
    }

    /**
     * Loads a 1-based page of size mediaIdList.limit into the id list at offset (page-1)*limit.
     * Example: limit 20, page 3 writes from index 40. The cached flag takes effect only on page 1,
     * and page 1 clears the existing ids first.
     */
    public synchronized boolean loadBlogPage(ApiSession session, MediaIdList mediaIdList, boolean cached, int page) {
        try {
            if (cached && page == 1) {
                mediaIdList.loaded = true;
            }
            if (page == 1) {
                mediaIdList.ids.clear();
            }
            int limit = mediaIdList.limit;
            int position = (page - 1) * limit;
            // Pages must be loaded in order: page page needs at least (page-1)*limit ids already
            // present, else it fails without fetching.
            if (position > mediaIdList.ids.size()) {
                throw new IOException("Could not load blogs: requested page exceeds range");
            }
            Iterator<Blog> fetchBlogPage = this.parser.fetchBlogPage(session, limit, page, mediaIdList.loaded);
            while (fetchBlogPage.hasNext()) {
                Blog next = fetchBlogPage.next();
                // A reloaded page overwrites existing slots. Entries past the end are appended.
                if (position < mediaIdList.ids.size()) {
                    mediaIdList.ids.set(position, next.blogId);
                } else {
                    mediaIdList.ids.add(next.blogId);
                }
                // While loaded is set, fetched blogs replace cached ones. Otherwise only new ids
                // are cached. This method only ever sets loaded to true.
                if (mediaIdList.loaded || !this.items.containsKey(next.blogId)) {
                    this.items.put(next.blogId, next);
                }
                position++;
            }
            return true;
        } catch (JSONException | IOException e) {
            Logger.log("Could not load blogs: " + e.getMessage());
            return false;
        }
    }

    public synchronized boolean loadAllBlogs(ApiSession session, MediaIdList mediaIdList) {
        try {
            // Parsing finishes before any id is added, so on failure the list is left empty. Blogs
            // already cached are replaced, as only these carry their country.
            mediaIdList.ids.clear();
            Iterator<Blog> fetchAllBlogs = this.parser.fetchAllBlogs(session);
            while (fetchAllBlogs.hasNext()) {
                Blog next = fetchAllBlogs.next();
                mediaIdList.ids.add(next.blogId);
                this.items.put(next.blogId, next);
            }
            return true;
        } catch (JSONException | IOException e) {
            Logger.log("Could not load blogs: " + e.getMessage());
            return false;
        }
    }
}
