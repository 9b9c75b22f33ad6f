/*
 * Sends the app's HTTP requests and returns each response body as UTF-8 text. Both public calls
 * pass the URL through toServer first and then through execute. execute uses a fresh client for
 * each request and shuts it down afterwards, so no connection state is shared between calls.
 */
package com.torvifen.utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求。连不上服务器时抛出 IOException，调用处在子线程的 catch 里发 30，界面提示 R.string.linkerror。
 * 设置了系统属性 cst.server（如 http://127.0.0.1:8090）时，请求发往该服务器，URL 的协议和主机被替换，路径和参数不变。
 */
public class Netlibrary {
	private static final String CHARSET = "UTF-8";

	/**
	 * 以 UTF-8 表单 POST 提交参数，返回服务器应答的文本。
	 */
	public static String PostData2Url(String url, List<NameValuePair> parames) throws IOException {
		HttpPost post = new HttpPost(toServer(url));
		post.setEntity(new UrlEncodedFormEntity(parames, CHARSET));
		return execute(post);
	}

	/**
	 * GET 请求，返回服务器应答的文本。
	 */
	public static String GetUrlData(String url) throws IOException {
		return execute(new HttpGet(toServer(url)));
	}

	/**
	 * Timeouts are 10 s to connect and 20 s between reads, and either one surfaces as an
	 * IOException. The body comes back whatever the status code. The finally block frees the
	 * connections even when a step throws.
	 */
	private static String execute(HttpUriRequest request) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
		try {
			HttpResponse response = client.execute(request);
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	// 有 cst.server 时，把 URL 的协议和主机（含端口）换成它，路径和参数不变
	public static String toServer(String url) {
		String server = System.getProperty("cst.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int host = url.indexOf("://");
		host = host < 0 ? 0 : host + 3;
		int rest = host;
		while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
			rest++;
		}
		return server + url.substring(rest);
	}
}
