/*
 * Binds the seven view fields of a ZenvitraNativeViewHolder from its root view, and clears them
 * again on unbind. Every lookup is optional, so a layout that lacks one of the ids leaves that
 * field null instead of failing. This is why the renderer null-checks the title, text,
 * call-to-action and privacy views.
 */
package com.zenvitra.android.ui.ad;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zenvitra.android.R;

import butterknife.internal.Utils;

public class MoPubNativeAdRenderer$ZenvitraNativeViewHolder_ViewBinding implements Unbinder {
  private MoPubNativeAdRenderer.ZenvitraNativeViewHolder target;

  public MoPubNativeAdRenderer$ZenvitraNativeViewHolder_ViewBinding(MoPubNativeAdRenderer.ZenvitraNativeViewHolder target,
      View source) {
    this.target = target;

    target.mainImageView = Utils.findOptionalViewAsType(source, R.id.native_main_image, "field 'mainImageView'", ImageView.class);
    target.iconImageView = Utils.findOptionalViewAsType(source, R.id.native_icon_image, "field 'iconImageView'", ImageView.class);
    target.titleView = Utils.findOptionalViewAsType(source, R.id.native_title, "field 'titleView'", TextView.class);
    target.textView = Utils.findOptionalViewAsType(source, R.id.native_text, "field 'textView'", TextView.class);
    target.callToActionView = Utils.findOptionalViewAsType(source, R.id.native_cta, "field 'callToActionView'", Button.class);
    target.privacyInformationIconImageView = Utils.findOptionalViewAsType(source, R.id.native_privacy_information_icon_image, "field 'privacyInformationIconImageView'", ImageView.class);
    target.privacyInformationIconLabelView = Utils.findOptionalViewAsType(source, R.id.native_privacy_information_icon_label, "field 'privacyInformationIconLabelView'", TextView.class);
  }

  @Override
  public void unbind() {
    MoPubNativeAdRenderer.ZenvitraNativeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the null check above.
    this.target = null;

    target.mainImageView = null;
    target.iconImageView = null;
    target.titleView = null;
    target.textView = null;
    target.callToActionView = null;
    target.privacyInformationIconImageView = null;
    target.privacyInformationIconLabelView = null;
  }
}
