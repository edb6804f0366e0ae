// Stand-in for the xAd local-ad view's callbacks (no ads served).
package com.handmark.xad;

public interface XadViewListener {
	void onRequestAd(XadView view);
	void onReceiveAd(XadView view);
	void onFailedToReceiveAd(XadView view, int responseCode, int reason);
	void onClickAd(XadView view, String url);
}
