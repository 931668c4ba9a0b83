// Stand-in for Umeng update's download callback (never called: no update is offered).
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
