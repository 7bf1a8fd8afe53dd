// Stand-in for the ad SDK's native view helpers (the SDK is not in this build). Views missing
// from a layout are skipped; the privacy icon shows a placeholder and opens nothing.
package com.mopub.nativeads;

import android.widget.ImageView;
import android.widget.TextView;

public final class NativeRendererHelper {

    private NativeRendererHelper() {
    }

    public static void addTextView(TextView textView, String contents) {
        if (textView != null) {
            textView.setText(contents);
        }
    }

    public static void addPrivacyInformationIcon(ImageView imageView, String imageUrl, String clickThroughUrl) {
        NativeImageHelper.loadImageView(imageUrl, imageView);
    }
}
