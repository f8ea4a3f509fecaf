// Stand-in for the UpYun storage SDK: told once when an upload ends.
package com.upyun.library.listener;

public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}
