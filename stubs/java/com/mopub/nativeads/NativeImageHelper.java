// Stand-in for the ad SDK's image loading (the SDK is not in this build): an image with a URL
// gets a plain grey placeholder; nothing is downloaded.
package com.mopub.nativeads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public final class NativeImageHelper {

    private NativeImageHelper() {
    }

    public static void loadImageView(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(url != null ? new ColorDrawable(Color.LTGRAY) : null);
    }
}
