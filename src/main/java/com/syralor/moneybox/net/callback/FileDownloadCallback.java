package com.syralor.moneybox.net.callback;

import java.io.File;

/**
 * A download saved as dir/name; onDownloaded runs on the main thread once the file is whole.
 */
public abstract class FileDownloadCallback {

    private final String dir;
    private final String name;
    private final boolean showLoading;

    public FileDownloadCallback(String dir, String name, boolean showLoading) {
        this.dir = dir;
        this.name = name;
        this.showLoading = showLoading;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public abstract void onDownloaded(File file);
}
