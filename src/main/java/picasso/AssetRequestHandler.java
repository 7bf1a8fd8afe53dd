package picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

import okio.Okio;

class AssetRequestHandler extends RequestHandler {
  private static final int ASSET_PATH_PREFIX_LENGTH =
    "file:///android_asset/".length();
  private final AssetManager assetManager;

  public AssetRequestHandler(Context context) {
    assetManager = context.getAssets();
  }

  static String getAssetPath(Request request) {
    return request.uri.toString().substring(ASSET_PATH_PREFIX_LENGTH);
  }

  @Override public boolean canHandleRequest(Request data) {
    Uri uri = data.uri;
    // Accepts a file URI whose first path segment is android_asset.
    return ("file".equals(uri.getScheme()) && !uri.getPathSegments()
      .isEmpty() && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override public Result load(Request request, int networkPolicy)
    throws IOException {
    // AssetManager.open throws IOException when no such asset exists; the opened stream is handed
    // to the Result as an Okio source.
    InputStream is = assetManager.open(getAssetPath(request));
    return new Result(Okio.source(is), Picasso.LoadedFrom.DISK);
  }
}
