/*
 * Renders MoPub static native ads into inflated layouts. createAdView inflates the small layout
 * when adConfig is a NativeAdUnit and the medium layout otherwise. renderAdView fetches or creates
 * a view holder cached for that view, then fills it with the ad's text, images and privacy icon.
 * It then colours the views from string values in the ad's extras map. Caching holders per view
 * means ButterKnife binding runs once per inflated view.
 */
package com.zenvitra.android.ui.ad;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.DimensionUtils;

import data.model.AdUnit;
import data.model.NativeAdUnit;

import com.zenvitra.android.R;
import com.mopub.common.Preconditions;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.NativeRendererHelper;
import com.mopub.nativeads.StaticNativeAd;

import java.util.Map;
import java.util.WeakHashMap;

public class MoPubNativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {

    /**
     * Weak keys let a holder drop out once its view is no longer referenced elsewhere.
     */
    private final WeakHashMap<View, ZenvitraNativeViewHolder> holderCache;
    private final AdUnit adConfig;

    public MoPubNativeAdRenderer(AdUnit adConfig) {

        this.adConfig = adConfig;
        holderCache = new WeakHashMap<>();
    }

    /**
     * Only a String counts; any other type, including null, yields the default, so an Integer
     * extra falls back too. Callers pass the result to Color.parseColor, which throws
     * IllegalArgumentException for a string it cannot parse.
     */
    private String getStringOrDefault(Object object, String defValue) {
        return object instanceof String ? (String) object : defValue;
    }

    private int getLayoutResId() {
        return isHouseAd()
                ? R.layout.mopub_native_small_unit
                : R.layout.mopub_native_medium_unit;
    }

    /**
     * True only for a NativeAdUnit whose isSmall() is true; in that case bindAdContent adds left
     * padding to the texts.
     */
    private boolean isHouseAdCompact() {
        return adConfig instanceof NativeAdUnit && ((NativeAdUnit) adConfig).isSmall();
    }

    private boolean isHouseAd() {
        return adConfig instanceof NativeAdUnit;
    }

    private void bindAdContent(ZenvitraNativeViewHolder holder, StaticNativeAd staticNativeAd) {
        NativeRendererHelper.addTextView(holder.titleView, staticNativeAd.getTitle());
        NativeRendererHelper.addTextView(holder.textView, staticNativeAd.getText());
        NativeRendererHelper.addTextView(holder.callToActionView, staticNativeAd.getCallToAction());

        NativeImageHelper.loadImageView(staticNativeAd.getMainImageUrl(), holder.mainImageView);
        NativeImageHelper.loadImageView(staticNativeAd.getIconImageUrl(), holder.iconImageView);

        NativeRendererHelper.addPrivacyInformationIcon(holder.privacyInformationIconImageView,
                staticNativeAd.getPrivacyInformationIconImageUrl(),
                staticNativeAd.getPrivacyInformationIconClickThroughUrl());

        // 20 dp of left padding for compact house ads and zero otherwise, converted to pixels for
        // the current screen density.
        int padding = DimensionUtils.dpToPx(holder.rootView.getContext(), isHouseAdCompact()?20:0);

        if (holder.titleView != null) {
            holder.titleView.setPadding(padding, 0, 0, 0);
        }

        if (holder.textView != null) {
            holder.textView.setPadding(padding, 0, 0, 0);
        }

        if (holder.callToActionView != null) {
            // mutate gives this view its own drawable state, so the colour filter below does not
            // tint other users of the same resource.
            Drawable ctaIcon = holder.rootView.getContext().getResources().getDrawable(R.drawable.ic_trending_flat_white_24dp).mutate();

            int ctaTextColor = Color.parseColor(getStringOrDefault(staticNativeAd.getExtras().get("cta_text_color"), "#177fb0"));

            // MULTIPLY tints the icon with the call-to-action text colour, the same value
            // applyStyleExtras uses for the button text.
            ctaIcon.setColorFilter(ctaTextColor, PorterDuff.Mode.MULTIPLY);

            holder.callToActionView.setCompoundDrawablesWithIntrinsicBounds(null, null, ctaIcon, null);
        }

    }

    /**
     * Each colour comes from extras, with a fallback when the key is missing or its value is not a
     * String.
     */
    private void applyStyleExtras(ZenvitraNativeViewHolder holder, Map<String, Object> extras) {
        String bgColor = getStringOrDefault(extras.get("bg_color"), "#ffffff");
        holder.rootView.setBackgroundColor(Color.parseColor(bgColor));

        String textColor = getStringOrDefault(extras.get("text_color"), "#000000");
        if (holder.titleView != null) {
            holder.titleView.setTextColor(Color.parseColor(textColor));
        }

        // Reads the same text_color key as the title, so a supplied value colours both title and
        // body; only the fallbacks differ between them.
        textColor = getStringOrDefault(extras.get("text_color"), "#aaaaaa");
        if (holder.textView != null) {
            holder.textView.setTextColor(Color.parseColor(textColor));
        }

        // Fallback button tint used when cta_bg_color is absent.
        String ctaBgColor = getStringOrDefault(extras.get("cta_bg_color"), "#00000000");
        if (holder.callToActionView != null) {
            ViewCompat.setBackgroundTintList(holder.callToActionView, ColorStateList.valueOf(Color.parseColor(ctaBgColor)));
        }

        String ctaTextColor = getStringOrDefault(extras.get("cta_text_color"), "#177fb0");
        if (holder.callToActionView != null) {
            holder.callToActionView.setTextColor(Color.parseColor(ctaTextColor));
        }

        // Only the exact string "1" marks the ad as special; a missing key or any other value
        // counts as "0".
        boolean isHouseSpecial = "1".equals(getStringOrDefault(extras.get("house_special"), "0"));

        if (holder.privacyInformationIconImageView != null) {
            // Special ads hide both the privacy icon and its label, and INVISIBLE keeps their
            // space in the layout; all other ads show both.
            holder.privacyInformationIconImageView.setVisibility(isHouseSpecial ? View.INVISIBLE : View.VISIBLE);
        }
        if (holder.privacyInformationIconLabelView != null) {
            holder.privacyInformationIconLabelView.setVisibility(!isHouseSpecial ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {

        return LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
    }

    @Override
    public void renderAdView(View view, StaticNativeAd staticNativeAd) {

        // The first render of a view binds a new holder, and later renders of the same view reuse
        // it.
        ZenvitraNativeViewHolder holder = holderCache.get(view);
        if (holder == null){
            holder = new ZenvitraNativeViewHolder(view);
            holderCache.put(view, holder);
        }

        bindAdContent(holder, staticNativeAd);

        applyStyleExtras(holder, staticNativeAd.getExtras());

        // Makes the root visible again on every render.
        holder.rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {

        // A null ad throws here; only StaticNativeAd instances are rendered.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof StaticNativeAd;
    }

    /**
     * The annotated fields are filled by ButterKnife.bind in the constructor through the generated
     * binding, which leaves absent views null; rootView is the inflated ad view itself.
     */
    static class ZenvitraNativeViewHolder {

        @BindView(R.id.native_main_image)
        ImageView mainImageView;
        @BindView(R.id.native_icon_image)
        ImageView iconImageView;
        @BindView(R.id.native_title)
        TextView titleView;
        @BindView(R.id.native_text)
        TextView textView;
        @BindView(R.id.native_cta)
        Button callToActionView;
        @BindView(R.id.native_privacy_information_icon_image)
        ImageView privacyInformationIconImageView;
        @BindView(R.id.native_privacy_information_icon_label)
        TextView privacyInformationIconLabelView;

        View rootView;

        ZenvitraNativeViewHolder(View rootView) {

            this.rootView = rootView;

            ButterKnife.bind(this, rootView);
        }

    }
}
