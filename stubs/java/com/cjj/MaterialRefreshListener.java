// Stand-in for the pull-to-refresh library's listener: a pull refreshes, reaching the list's end loads more.
package com.cjj;

public interface MaterialRefreshListener {
    void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
