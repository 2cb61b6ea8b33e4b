// Stand-in for com.google.android.gms.ads.formats.MediaView (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)): an empty frame, as no ad media ever comes.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }

    public void setMediaContent(d.f.b.c.a.m mediaContent) {
    }
}
