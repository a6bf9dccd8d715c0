// Stand-in for the Umeng social share SDK (com.umeng.socialize), not served at this API:
// the platforms a share or a sign-in can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
