// Stand-in for the Umeng social share SDK (com.umeng.socialize), not served at this API:
// told which entry of the share board was picked (media is null for a custom button).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

	void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
