// Stand-in for the X5 web core's download listener: the system's android.webkit.DownloadListener.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
