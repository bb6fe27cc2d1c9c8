/*
 * Runs once at process start, before any screen. It keeps the application context, sets up the
 * image loader with defaults, and fills AppConfig with the server address from the server_url
 * string, the version name and the screen width in pixels.
 */
package com.syralor.moneybox.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syralor.moneybox.R;

public class BaseApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AppConfig.setServer(getString(R.string.server_url));
        try {
            AppConfig.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, versionName stays null.
            e.printStackTrace();
        }
        AppConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
    }
}
