/*
 * Holds a Context and answers path lookups by name through initPathDatas, which returns one fixed
 * value whatever the name.
 */
package com.talrero.utils.jiami;

import android.content.Context;

/**
 * 钱包、红包接口路径的加密表。表本身不在工程文件里，这里不解密也不写明文路径：
 * 每个名称都返回 ""，调用处于是请求 RequestPath.url 本身，服务器回应失败。
 */
public class JiaMiUtils {
	private Context context;

	public JiaMiUtils(Context context) {
		this.context = context;
	}

	public String initPathDatas(String name) {
		return "";
	}
}
