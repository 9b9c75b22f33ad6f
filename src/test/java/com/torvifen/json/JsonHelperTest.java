/*
 * Checks that JsonHelper.toLoginReturn turns unusable sign-in replies into a result the sign-in
 * screen can show, for a page that is not JSON and for a success reply missing a required key.
 */
package com.torvifen.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvifen.model.LoginReturn;

/** How a sign-in reply that can't be read reaches the sign-in screen. */
public class JsonHelperTest {

	/**
	 * The data fields of a full sign-in reply without braces, so a test can drop one key by
	 * renaming it.
	 */
	private static final String DATA = "\"id\":\"7\",\"aid\":\"2\",\"advid\":\"31\",\"advphone\":\"13800138000\","
			+ "\"mongoid\":\"m7\",\"advpic\":\"\",\"hapi\":1,\"name\":\"张三\",\"startdate\":\"2015-01-01\","
			+ "\"selldate\":\"2015-01-02\",\"afterdate\":\"2015-01-03\",\"selldays\":\"1\",\"sellmonths\":\"2\","
			+ "\"sellquarters\":\"3\",\"afterdays\":\"4\",\"aftermonths\":\"5\",\"afterquarters\":\"6\","
			+ "\"appversion\":\"5\"";

	@Test
	public void pageThatIsNotJsonGivesTheNetworkMessage() {
		// A page that is not JSON yields sys ret 0 and the network message instead of an
		// exception.
		LoginReturn lr = JsonHelper.toLoginReturn("<html><body>502 Bad Gateway</body></html>");
		assertEquals(0, lr.getSys().getRet());
		assertEquals("亲，当前网络不给力哦！", lr.getMsg());
	}

	// a required key missing from a success reply fails the parse: ret 30 on the reply itself, no role
	@Test
	public void successWithoutARequiredKeyIsAParseError() {
		// Renaming selldate to "x" leaves that key missing while the reply keeps ret 100 and its
		// menu ids.
		LoginReturn lr = JsonHelper.toLoginReturn("{\"ret\":100,\"msg\":\"登录成功\",\"data\":{"
				+ DATA.replace("\"selldate\"", "\"x\"") + ",\"menuids\":[\"6\"]}}");
		assertEquals(30, lr.getRet());
		assertNotNull(lr.getMsg());
		assertTrue(lr.getUserPermsList().isEmpty());
	}
}
