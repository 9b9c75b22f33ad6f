package com.torvifen.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvifen.model.LoginReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListReturn;

/** How the sign-in reply and the price enquiry page reach the screens that read them. */
public class JsonHelperTest {

	private static final String DATA = "\"id\":\"7\",\"aid\":\"2\",\"advid\":\"31\",\"advphone\":\"13800138000\","
			+ "\"mongoid\":\"m7\",\"advpic\":\"\",\"hapi\":1,\"name\":\"张三\",\"startdate\":\"2015-01-01\","
			+ "\"selldate\":\"2015-01-02\",\"afterdate\":\"2015-01-03\",\"selldays\":\"1\",\"sellmonths\":\"2\","
			+ "\"sellquarters\":\"3\",\"afterdays\":\"4\",\"aftermonths\":\"5\",\"afterquarters\":\"6\","
			+ "\"appversion\":\"5\"";

	// LoginActivity: getSys().getRet() 100 → saves id, aid, advid, name; the first menuid is the role
	@Test
	public void successGivesTheAccountAndItsRole() {
		LoginReturn lr = JsonHelper.toLoginReturn("\uFEFF{\"ret\":100,\"msg\":\"登录成功\",\"data\":{" + DATA
				+ ",\"menuids\":[\"6\",\"12\"]}}");
		assertEquals(100, lr.getSys().getRet());
		assertEquals("7", lr.getId());
		assertEquals("2", lr.getAid());
		assertEquals("31", lr.getAdvid());
		assertEquals("张三", lr.getName());
		assertEquals(2, lr.getUserPermsList().size());
		assertEquals("6", lr.getUserPermsList().get(0).getUserPermsType());
	}

	// LoginActivity shows lr.getMsg() when getSys().getRet() is not 100
	@Test
	public void refusalKeepsTheServersMessage() {
		LoginReturn lr = JsonHelper.toLoginReturn("{\"ret\":101,\"msg\":\"密码错误\",\"errcode\":\"1001\"}");
		assertEquals(101, lr.getSys().getRet());
		assertEquals("密码错误", lr.getMsg());
		assertEquals(0, lr.getUserPermsList().size());
	}

	@Test
	public void pageThatIsNotJsonGivesTheNetworkMessage() {
		LoginReturn lr = JsonHelper.toLoginReturn("<html><body>502 Bad Gateway</body></html>");
		assertEquals(0, lr.getSys().getRet());
		assertEquals("亲，当前网络不给力哦！", lr.getMsg());
	}

	// a required key missing from a success reply fails the parse: ret 30 on the reply itself, no role
	@Test
	public void successWithoutARequiredKeyIsAParseError() {
		LoginReturn lr = JsonHelper.toLoginReturn("{\"ret\":100,\"msg\":\"登录成功\",\"data\":{"
				+ DATA.replace("\"selldate\"", "\"x\"") + ",\"menuids\":[\"6\"]}}");
		assertEquals(30, lr.getRet());
		assertNotNull(lr.getMsg());
		assertTrue(lr.getUserPermsList().isEmpty());
	}

	// SaleWorkBenchPriceEnquiryActivity: items sorted by statusString; total below 20 ends the paging
	@Test
	public void enquiryPageGivesItsItemsAndTotal() {
		SaleWorkBenchPriceEnquiryListReturn r = JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(
				"{\"ret\":100,\"msg\":\"\",\"total\":2,\"data\":["
						+ "{\"id\":\"11\",\"username\":\"李四\",\"carname\":\"A4L\",\"status\":\"1\",\"statusString\":\"待处理\",\"isrob\":0},"
						+ "{\"id\":\"12\",\"username\":\"王五\",\"status\":\"2\",\"statusString\":\"已报价\",\"lastInterflow\":1420070400}]}");
		assertEquals(100, r.getSys().getRet());
		assertEquals(2, r.getTotal());
		assertEquals(2, r.getItems().size());
		assertEquals("11", r.getItems().get(0).getId());
		assertEquals("李四", r.getItems().get(0).getAsk_user_name());
		assertEquals("A4L", r.getItems().get(0).getCar_name());
		assertEquals("待处理", r.getItems().get(0).getStatusString());
		assertEquals("已报价", r.getItems().get(1).getStatusString());
	}
}
