/*
 * Adapts Picasso to the indicator library's ImageLoader interface, loading strings, files or
 * integer resource ids into image views.
 */
package com.jalralix.huiyoudan.util;

import android.content.Context;
import android.widget.ImageView;

import cn.lightsky.infiniteindicator.loader.ImageLoader;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class UILoader implements ImageLoader {
    private boolean isInited;

    public  UILoader getImageLoader(Context context){
       return   new    UILoader() ;
    };

    @Override
    public void initLoader(Context context) {

    }

    /**
     * A null res or one of any other type is ignored and the view is left unchanged. fit() scales
     * the image to the view's measured size, and tagging with the context lets that context pause
     * or cancel the requests.
     */
    @Override
    public void load(Context context, ImageView targetView, Object res) {

        if (res == null) {
            return;
        }

        RequestCreator creator = null;

        if (res instanceof String) {
            creator = Picasso.get().load((String) res);
        } else if (res instanceof File) {
            creator = Picasso.get().load((File) res);
        } else if (res instanceof Integer) {
            creator = Picasso.get().load((Integer) res);
        }

        if (creator != null) {
            creator.fit().tag(context).into(targetView);
        }
    }
}
