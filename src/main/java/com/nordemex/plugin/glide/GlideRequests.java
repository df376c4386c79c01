package com.nordemex.plugin.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * RequestManager that hands out {@link GlideRequest} builders.
 */
public class GlideRequests extends RequestManager {

    /**
     * Instantiates a new Glide requests.
     *
     * @param glide            the glide
     * @param lifecycle        the lifecycle
     * @param treeNode         the tree node
     * @param context          the context
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                  Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every builder this manager hands out is created here, so it is always a GlideRequest.
        // The casts in asBitmap, load and the other overrides hold because the base class builds
        // its requests through this method.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequests applyDefaultRequestOptions(RequestOptions requestOptions) {
        // The base method returns this same manager, so the cast holds and chained calls keep the
        // GlideRequests type.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public GlideRequests setDefaultRequestOptions(RequestOptions requestOptions) {
        // As above, the cast relies on the base returning this instance.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * As bitmap glide request.
     *
     * @return the glide request
     */
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * As gif glide request.
     *
     * @return the glide request
     */
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    /**
     * As drawable glide request.
     *
     * @return the glide request
     */
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * Load glide request.
     *
     * @param bitmap the bitmap
     * @return the glide request
     */
    @Override
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        // All load overloads give Drawable requests. Callers wanting a Bitmap, GIF or File request
        // must call asBitmap, asGif or asFile first.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    /**
     * Load glide request.
     *
     * @param drawable the drawable
     * @return the glide request
     */
    @Override
    public GlideRequest<Drawable> load(Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    /**
     * Load glide request.
     *
     * @param url the url
     * @return the glide request
     */
    @Override
    public GlideRequest<Drawable> load(String url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    /**
     * Load glide request.
     *
     * @param uri the uri
     * @return the glide request
     */
    @Override
    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    /**
     * Load glide request.
     *
     * @param file the file
     * @return the glide request
     */
    @Override
    public GlideRequest<Drawable> load(File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    /**
     * Load glide request.
     *
     * @param resourceId the resource id
     * @return the glide request
     */
    @Override
    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * Load glide request.
     *
     * @param url the url
     * @return the glide request
     */
    @Override
    @Deprecated
    public GlideRequest<Drawable> load(URL url) {
        // Kept as an override, though deprecated, so a URL argument still yields a GlideRequest
        // rather than the base type.
        return (GlideRequest<Drawable>) super.load(url);
    }

    /**
     * Load glide request.
     *
     * @param model the model
     * @return the glide request
     */
    @Override
    public GlideRequest<Drawable> load(byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * Load glide request.
     *
     * @param model the model
     * @return the glide request
     */
    @Override
    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * Download only glide request.
     *
     * @return the glide request
     */
    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    /**
     * Download glide request.
     *
     * @param model the model
     * @return the glide request
     */
    @Override
    public GlideRequest<File> download(Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    /**
     * As file glide request.
     *
     * @return the glide request
     */
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // Stored options are always GlideOptions. A plain RequestOptions is applied onto a fresh
        // GlideOptions, while a GlideOptions is stored as given.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
