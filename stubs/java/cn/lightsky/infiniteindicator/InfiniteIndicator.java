// Stand-in for the banner carousel library's view: pages in a support ViewPager, images through the given
// ImageLoader, a row of dots, auto-advance between start() and stop(), wrap-around when infinite.
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lightsky.infiniteindicator.loader.ImageLoader;
import cn.lightsky.infiniteindicator.page.Page;

import java.util.ArrayList;
import java.util.List;

public class InfiniteIndicator extends FrameLayout {
    private static final int INTERVAL = 3000;
    // an infinite carousel repeats the pages this often, starting in the middle
    private static final int ROUNDS = 1000;

    public enum IndicatorPosition {
        Center_Bottom(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        final int gravity;

        IndicatorPosition(int gravity) {
            this.gravity = gravity;
        }
    }

    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<Page> pages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoader imageLoader;
    private boolean infinite;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public InfiniteIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        int pad = dp(8);
        dots.setPadding(pad, pad, pad, pad);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setPosition(IndicatorPosition.Center_Bottom);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position % pages.size());
            }
        });
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        loader.initLoader(getContext());
    }

    public void setPosition(IndicatorPosition position) {
        ((LayoutParams) dots.getLayoutParams()).gravity = position.gravity;
        dots.requestLayout();
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void addPages(List<Page> newPages) {
        pages.addAll(newPages);
        dots.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackground(circle);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.setMargins(dp(3), 0, dp(3), 0);
            dots.addView(dot, lp);
        }
        pager.setAdapter(new Adapter());
        int start = infinite ? pages.size() * (ROUNDS / 2) : 0;
        pager.setCurrentItem(start, false);
        showDot(0);
    }

    public void start() {
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(advance);
    }

    private void showDot(int selected) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((GradientDrawable) dots.getChildAt(i).getBackground())
                    .setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
        }
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return infinite ? pages.size() * ROUNDS : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % pages.size();
            final Page page = pages.get(index);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.onPageClickListener.onPageClick(index, page);
                }
            });
            container.addView(image);
            if (imageLoader != null) {
                imageLoader.load(container.getContext(), image, page.res);
            }
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
