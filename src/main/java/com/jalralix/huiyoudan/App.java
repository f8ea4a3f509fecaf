/*
 * Runs once at process start and initialises Fresco before any activity creates its views.
 */
package com.jalralix.huiyoudan;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 应用入口：初始化Fresco，每个SimpleDraweeView都需要它
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
