/*
 * Wraps Glide behind a lazily created singleton, with one method per source (URL string, File, Uri
 * or any model) and display style. Each method builds fresh RequestOptions, mostly center-crop,
 * DiskCacheStrategy.ALL and high priority, and starts the request on the given Context. The two
 * methods that load into a SimpleTarget set the finished Drawable themselves, as image or as
 * background, and only they prefix relative paths with a host; the rest hand the ImageView to
 * Glide.
 */
package com.syraro.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.syraro.android.R;

import java.io.File;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Shared singleton; each load call builds its own options instead of using the crossFadeFactory
 * field.
 */
public class ImageLoader {
    /**
     * Volatile so a thread reading it outside the lock sees either null or a fully built instance.
     */
    private static volatile ImageLoader instance;
    DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build();

    /**
     * Resolves a mipmap by name in the app's own package; getIdentifier returns 0 when no such
     * resource exists, so callers should check for 0.
     */
    public static int getMipmapId(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "mipmap", mContext.getPackageName());
    }

    /**
     * The lock is taken only while the instance is null; the second check stops two threads that
     * both saw null from each creating one.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }
    private ImageLoader(){}


    /**
     * Loads into a SimpleTarget, not the view, and sets the drawable by hand; a null url throws
     * NullPointerException at the prefix check before any request starts.
     */
    public void loadUrlWithPlaceholder(final Context mContext, final ImageView imageView, String url) {

        // relative paths are prefixed with the static host
        if (!url.startsWith("http")) {
            // Anything starting with http, https included, is kept as is; "img/a.png" becomes the
            // host followed by "img/a.png".
            url = "http://static.cdn.example/" + url;
        }
        RequestOptions requestOptions = new RequestOptions()
                                            .centerCrop()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .priority(Priority.HIGH);


        Glide.with(mContext)
                .load(url)
                .apply(requestOptions)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.setImageDrawable(resource);
                        }
                    }
                });
    }

    public void loadFileWithHead(Context mContext, ImageView imageView, File file) {
        // DiskCacheStrategy.ALL keeps both the source data and the transformed result on disk; the
        // head icon shows until the file is decoded.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.default_head_icon)
                .priority(Priority.HIGH);


        Glide.with(mContext)
                .load(file)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Unlike loadUrlWithPlaceholder, the url reaches Glide unchanged, so a relative path gets no
     * host prefix, and no crop is requested.
     */
    public void loadUrlWithHead(Context mContext, ImageView imageView, String url) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.default_head_icon)
                .priority(Priority.HIGH);


        Glide.with(mContext)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * As loadUrlWithPlaceholder, but the result becomes the background, drawn stretched to the
     * view's bounds instead of following its scale type.
     */
    public void loadUrlAsBackground(Context mContext, final ImageView imageView, String url) {

        // relative paths are prefixed with the static host
        if (!url.startsWith("http")){
            url = "http://static.cdn.example/" + url;
        }


        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);


        Glide.with(mContext)
                .load(url)
                .apply(requestOptions)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // setBackground(Drawable) exists only from Jelly Bean (API 16); below that
                        // the loaded image is not shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.setBackground(resource);
                        }
                    }
                });
    }

    public void loadUri(Context mContext, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);


        Glide.with(mContext)
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }

    public void loadFile(Context mContext, ImageView imageView, File file) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);


        Glide.with(mContext)
                .load(file)
                .apply(requestOptions)
                .into(imageView);
    }

    public void loadUrl(Context mContext, ImageView imageView, String url) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);


        Glide.with(mContext)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * radius is in dp and converted to pixels by AutoSizeUtils; object is any model Glide accepts.
     * skipMemoryCache(true) makes every call decode again rather than reuse a bitmap held in
     * memory.
     */
    public void loadRounded(Context mContext, ImageView imageView, Object object, int radius) {

        RoundedCornersTransformation transformation = new RoundedCornersTransformation(mContext, AutoSizeUtils.dp2px(mContext, radius));
        transformation.setCorners(false, false, false, false);
        Glide.with(mContext)
                .load(object)
                .skipMemoryCache(true)
                .transform(transformation)
                .into(imageView);
    }



    public void loadRoundedUrl(Context mContext, ImageView imageView, String url, int radius) {
        // radius is used in pixels as given, unlike loadRounded. MultiTransformation runs
        // CenterCrop first, so corners are rounded on the cropped image rather than cut away by a
        // later crop.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)))
                .placeholder(new ColorDrawable(Color.GRAY))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);


        // asBitmap decodes to a Bitmap for the bitmap transformations; the gray ColorDrawable
        // shows until then.
        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }



}
