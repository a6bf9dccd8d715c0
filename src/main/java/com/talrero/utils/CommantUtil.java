/*
 * Builds one multipart POST from text parameters and files and returns the response body read as
 * UTF-8. Each call uses a fresh HTTP client that is shut down in the finally block, whether or not
 * the request throws.
 */
package com.talrero.utils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CommantUtil {

	/**
	 * 表单提交：参数与文件（本地路径、File 或 字段名→File）一起以 multipart 方式 POST，返回应答正文
	 */
	public static String uploadSubmit(String url, Map<String, String> params, List files) throws Exception {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(Charset.forName("UTF-8"));
		ContentType text = ContentType.create("text/plain", "UTF-8");
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value is sent as an empty field rather than skipped.
				builder.addTextBody(entry.getKey(), entry.getValue() == null ? "" : entry.getValue(), text);
			}
		}
		if (files != null) {
			int n = 0;
			for (Object file : files) {
				// Each element may be a map from field name to File, added under its own keys, or
				// a File or any object whose toString is a path, added under a generated name.
				if (file instanceof Map) {
					for (Object entry : ((Map) file).entrySet()) {
						Map.Entry e = (Map.Entry) entry;
						builder.addBinaryBody((String) e.getKey(), (File) e.getValue());
					}
				} else if (file != null) {
					File f = file instanceof File ? (File) file : new File(file.toString());
					// one field a file ("file", "file1", "file2"...): a form keeps one file a field name
					builder.addBinaryBody(n == 0 ? "file" : "file" + n, f, ContentType.DEFAULT_BINARY, f.getName());
					// n counts only non-map files, so map entries don't shift the numbering: three
					// path files become file, file1 and file2.
					n++;
				}
			}
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		DefaultHttpClient hc = new DefaultHttpClient();
		try {
			HttpResponse response = hc.execute(post);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			hc.getConnectionManager().shutdown();
		}
	}
}
