/*
 * Explains to the user why permissions are needed before asking again, then hands the user's
 * decision back to the permission library's executor.
 */
package com.jalralix.huiyoudan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 权限申请前的说明对话框：继续则再次申请，取消则放弃。
 */
public class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // Turns the permission strings into readable names, then joins them one per line into the
        // message template.
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.rationale_message, TextUtils.join("\n", permissionNames));

        // Not cancelable, so neither back nor an outside tap can dismiss the dialog without one of
        // the buttons reporting a choice to the executor.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.rationale_resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                    }
                })
                .show();
    }
}
