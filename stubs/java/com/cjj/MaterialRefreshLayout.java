// Stand-in for the pull-to-refresh library's layout: the support SwipeRefreshLayout for the pull, and load-more
// once the list inside is scrolled to its end (again after finishRefreshLoadMore). Holds one child, as its parent.
package com.cjj;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class MaterialRefreshLayout extends SwipeRefreshLayout {
    private MaterialRefreshListener listener;
    private AbsListView list;
    private boolean loadingMore;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener l) {
        listener = l;
        list = findList(this);
        if (list != null) {
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    if (state == SCROLL_STATE_IDLE) {
                        loadMoreAtEnd();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    // first > 0: scrolled, not a short list laid out whole
                    if (first > 0) {
                        loadMoreAtEnd();
                    }
                }
            });
        }
    }

    // a pull released past the trigger: refresh now, not when the spinner's view animation ends (a host that
    // draws nothing never ends it)
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean was = isRefreshing(), handled = super.onTouchEvent(ev);
        if (!was && isRefreshing() && listener != null) {
            listener.onRefresh(this);
        }
        return handled;
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean canChildScrollUp() {
        return list != null ? list.canScrollList(-1) : super.canChildScrollUp();
    }

    private void loadMoreAtEnd() {
        int count = list.getCount();
        if (!loadingMore && !isRefreshing() && count > 0 && list.getLastVisiblePosition() == count - 1) {
            loadingMore = true;
            listener.onRefreshLoadMore(this);
        }
    }

    private static AbsListView findList(View v) {
        if (v instanceof AbsListView) {
            return (AbsListView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AbsListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
