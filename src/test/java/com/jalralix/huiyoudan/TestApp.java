package com.jalralix.huiyoudan;

import android.content.pm.ProviderInfo;

import com.facebook.soloader.SoLoader;
import com.squareup.picasso.PicassoProvider;

/**
 * The host's part, picked up by Robolectric by itself ("Test" + the manifest's application class).
 * Robolectric gives no nativeLibraryDir, so SoLoader runs in test mode; it installs no manifest
 * providers, so Picasso's is attached by hand, before Application.onCreate as Android does.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ProviderInfo info = new ProviderInfo();
        info.authority = getPackageName() + ".com.squareup.picasso";
        new PicassoProvider().attachInfo(this, info);
        super.onCreate();
    }
}
