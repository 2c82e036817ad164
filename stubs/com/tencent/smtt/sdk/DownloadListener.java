// Stand-in for the X5 web core's DownloadListener (not served): the system's one.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
