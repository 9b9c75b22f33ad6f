package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.torvifen.json.JsonHelper;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.LoginReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListReturn;
import com.torvifen.model.SystemReturn;
import com.torvifen.utils.Netlibrary;

/** The stand-in backend as the app meets it: through Netlibrary (cst.server) and JsonHelper. */
public class StubServerTest {
	private static final String API = "http://203.0.113.10/5/index.php?";
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start(0, Paths.get("stubs/server/data.json"));
		System.setProperty("cst.server", server.url());
	}

	@After
	public void stop() {
		System.clearProperty("cst.server");
		server.stop();
	}

	private static String post(String modCode, String... kv) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return Netlibrary.PostData2Url(API + modCode, p);
	}

	@Test
	public void signInChecksThePasswordAndAnswersTheAccountsRole() throws Exception {
		LoginReturn ok = JsonHelper.toLoginReturn(post("mod=account&code=login", "username", "xsgw", "password", "123456"));
		assertEquals(100, ok.getSys().getRet());
		assertEquals("1006", ok.getAdvid());
		assertEquals("1", ok.getAid());
		assertEquals("6", ok.getUserPermsList().get(0).getUserPermsType());

		LoginReturn bad = JsonHelper.toLoginReturn(post("mod=account&code=login", "username", "xsgw", "password", "654321"));
		assertNotEquals(100, bad.getSys().getRet());
		assertEquals("用户名或密码错误", bad.getMsg());
	}

	@Test
	public void listsArePagedByTenWithTheTotalOfAllPages() throws Exception {
		for (int i = 0; i < 12; i++) {
			SystemReturn added = JsonHelper.toSendFeedBackReturn(post("mod=user&code=saddlog", "aid", "1", "uid", "2002",
					"type", "0", "prefix", "【跟进】", "content", "第" + i + "次电话跟进", "name", "刘洋")).getSys();
			assertEquals(100, added.getRet());
		}
		FixRecordReturn first = JsonHelper.toFixRecordReturn(post("mod=user&code=slog", "aid", "1", "uid", "2002", "page", "1"));
		FixRecordReturn second = JsonHelper.toFixRecordReturn(post("mod=user&code=slog", "aid", "1", "uid", "2002", "page", "2"));
		assertEquals(10, first.getItems().size());
		assertEquals(first.getTotal(), second.getTotal());
		assertEquals(first.getTotal() - 10, second.getItems().size());
		assertTrue(first.getItems().get(0).getContent().startsWith("第11次"));
	}

	@Test
	public void aQuoteIsShownByTheNextRead() throws Exception {
		assertEquals(100, JsonHelper.toSendFeedBackReturn(post("mod=ask&code=update", "aid", "1", "advid", "1006", "id", "3001",
				"baojia", "126800", "status", "1")).getSys().getRet());
		SaleWorkBenchPriceEnquiryListReturn list = JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(post(
				"mod=ask&code=alist", "aid", "1", "advid", "1006", "uid", "2001", "page", "1"));
		SaleWorkBenchPriceEnquiryListItem e = list.getItems().get(0);
		assertEquals("已报价", e.getStatusString());
		assertEquals("126800", e.getPrice());

		SystemReturn missing = JsonHelper.toSendFeedBackReturn(post("mod=ask&code=update", "aid", "1", "id", "9999",
				"status", "1")).getSys();
		assertNotEquals(100, missing.getRet());
	}
}
