// Stand-in for the banner carousel library's image loader hook: the app's loader fills each page's ImageView.
package cn.lightsky.infiniteindicator.loader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void initLoader(Context context);

    void load(Context context, ImageView targetView, Object res);
}
