// Dropbox client stand-in: told how many bytes of a download have arrived.
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
