// Stand-in for the UpYun storage SDK: told of an upload's progress.
package com.upyun.library.listener;

public interface UpProgressListener {
    void onRequestProgress(long bytesWritten, long contentLength);
}
