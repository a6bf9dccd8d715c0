/*
 * Delegates multipart form posting unchanged to CommantUtil.uploadSubmit, returning its response
 * body and passing on its exceptions.
 */
package com.talrero.utils;

import java.util.List;
import java.util.Map;

public class JiaMiCommantUtil {

	/**
	 * 钱包、红包接口的表单提交，与 CommantUtil 相同
	 */
	public static String uploadSubmit(String url, Map<String, String> params, List files) throws Exception {
		return CommantUtil.uploadSubmit(url, params, files);
	}
}
