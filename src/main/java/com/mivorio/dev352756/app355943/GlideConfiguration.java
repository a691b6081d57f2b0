package com.mivorio.dev352756.app355943;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
    @Override
    public final void a(GlideBuilder builder) {
        // ARGB_8888 keeps alpha and full color at four bytes per pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
