package com.nordemex.plugin.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options kept by {@link GlideRequests}.
 */
public class GlideOptions extends RequestOptions {

    public GlideOptions() {
    }

    @Override
    public GlideOptions apply(RequestOptions other) {
        // RequestOptions.apply merges into and returns this instance.
        return (GlideOptions) super.apply(other);
    }
}
