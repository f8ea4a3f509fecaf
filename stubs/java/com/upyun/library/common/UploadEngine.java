// Stand-in for the UpYun storage SDK: a form upload stores the file under a local storage folder (system property
// "upyun.storage", else java.io.tmpdir/upyun) at <bucket><expanded save-key> and answers {"url": <save-key>}.
package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Map;

public class UploadEngine {
    private static final UploadEngine INSTANCE = new UploadEngine();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    public static UploadEngine getInstance() {
        return INSTANCE;
    }

    /**
     * The policy is never read, so nothing is signed or checked as UpYun's form upload does.
     */
    public void formUpload(final File file, final Map<String, Object> params, final String bucket, String policy,
                           final UpCompleteListener complete, final UpProgressListener progress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = saveKey(String.valueOf(params.get("save-key")), file.getName());
                File root = new File(System.getProperty("upyun.storage",
                        System.getProperty("java.io.tmpdir") + "/upyun"));
                File dest = new File(root, bucket + key);
                boolean ok;
                String answer;
                try (InputStream in = new FileInputStream(file)) {
                    dest.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(dest)) {
                        final long total = file.length();
                        long done = 0;
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            final long now = done += n;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.onRequestProgress(now, total);
                                }
                            });
                        }
                    }
                    ok = true;
                    // UpYun's reply also carries fields such as code and message; this answer
                    // holds only url.
                    answer = "{\"url\":" + JSONObject.quote(key) + "}";
                } catch (IOException e) {
                    ok = false;
                    answer = String.valueOf(e);
                }
                final boolean success = ok;
                final String result = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        complete.onComplete(success, result);
                    }
                });
            }
        }).start();
    }

    private String saveKey(String key, String fileName) {
        Calendar now = Calendar.getInstance();
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            hex.append(Integer.toHexString(random.nextInt(16)));
        }
        int dot = fileName.lastIndexOf('.');
        // Only these five placeholders are expanded; others UpYun knows, such as {filename} or
        // {hour}, stay as written.
        return key.replace("{year}", String.valueOf(now.get(Calendar.YEAR)))
                .replace("{mon}", String.format("%02d", now.get(Calendar.MONTH) + 1))
                .replace("{day}", String.format("%02d", now.get(Calendar.DAY_OF_MONTH)))
                .replace("{random32}", hex)
                .replace("{.suffix}", dot < 0 ? "" : fileName.substring(dot));
    }
}
