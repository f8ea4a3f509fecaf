// Stand-in for the banner carousel library's page: an id, an image source for the loader, a click listener.
package cn.lightsky.infiniteindicator.page;

public class Page {
    public final String id;
    public final Object res;
    public final OnPageClickListener onPageClickListener;

    public Page(String id, Object res, OnPageClickListener onPageClickListener) {
        this.id = id;
        this.res = res;
        this.onPageClickListener = onPageClickListener;
    }
}
