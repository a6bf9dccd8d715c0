// Stand-in for the Umeng social share SDK (com.umeng.socialize), not served at this API:
// one entry of the share board; mKeyword is the platform's name or a custom button's keyword.
package com.umeng.socialize.shareboard;

public class SnsPlatform {

	public String mKeyword;

	public SnsPlatform(String keyword) {
		mKeyword = keyword;
	}
}
