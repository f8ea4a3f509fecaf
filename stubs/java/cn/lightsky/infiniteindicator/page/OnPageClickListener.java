// Stand-in for the banner carousel library's page click callback.
package cn.lightsky.infiniteindicator.page;

public interface OnPageClickListener {
    void onPageClick(int position, Page page);
}
