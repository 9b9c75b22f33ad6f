/*
 * Runs a local HTTP server and points Netlibrary at it through the cst.server property, then
 * checks what a form post puts on the wire and what a refused connection does. Each test gets a
 * new server on a free port, and the property is cleared afterwards, so one test's address never
 * carries into the next.
 */
package com.torvifen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Forms are sent as UTF-8, and a refused connection reaches the caller's catch. */
public class NetlibraryTest {
	private HttpServer server;
	/**
	 * Volatile because the handler writes these on the server's thread and the test reads them on
	 * its own once the post returns.
	 */
	private volatile String contentType, body;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; the second 0 asks for the default backlog.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Every request gets the same JSON reply, which the tests do not inspect.
			byte[] reply = "{\"ret\":100,\"msg\":\"成功\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply);
			}
		});
		server.start();
		// Both tests pass urls with some other host, so they depend on Netlibrary sending to the
		// address in this property.
		System.setProperty("cst.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty("cst.server");
		server.stop(0);
	}

	@Test
	public void formFieldsArriveAsUtf8() throws Exception {
		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		parames.add(new BasicNameValuePair("remark", "已报价 & 回访"));
		parames.add(new BasicNameValuePair("aid", "7"));
		// The url names another host, yet the assertions read what this server captured, so the
		// request must reach the address in cst.server.
		Netlibrary.PostData2Url("http://127.0.0.2:1/5/index.php?mod=ask&code=remark", parames);

		// The body must be form-encoded and the header must declare UTF-8.
		assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
		assertTrue(contentType, contentType.toUpperCase().contains("UTF-8"));
		// Splitting on & gives exactly two fields only if the & inside the remark was
		// percent-encoded; the fields keep the list's order.
		String[] fields = body.split("&");
		assertEquals(2, fields.length);
		String[] remark = fields[0].split("=", 2);
		assertEquals("remark", remark[0]);
		// Decoding as UTF-8 must restore the remark's characters and spaces exactly.
		assertEquals("已报价 & 回访", URLDecoder.decode(remark[1], "UTF-8"));
		assertEquals("aid=7", fields[1]);
	}

	@Test
	public void refusedConnectionThrowsIntoTheCallersCatch() throws Exception {
		int closedPort;
		// Binding to port 0 and closing the socket at once leaves a port that was just free and
		// now has no listener, so connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("cst.server", "http://127.0.0.1:" + closedPort);
		// the screens' threads catch this and post 30, which shows R.string.linkerror
		assertThrows(IOException.class, () -> Netlibrary.PostData2Url(
				"http://127.0.0.2:1/5/index.php?mod=ask&code=alist", new ArrayList<NameValuePair>()));
		// GetUrlData must also let the refusal out as an IOException.
		assertThrows(IOException.class, () -> Netlibrary.GetUrlData("http://127.0.0.2:1/system/version/type-android"));
	}
}
