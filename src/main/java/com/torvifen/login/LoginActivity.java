/*
 * Decides between skipping and showing the login form. When preferences hold a login flag and a
 * role code that maps to a workbench class, onCreate rebuilds a MainReturn from stored strings and
 * opens that workbench at once, without setting a layout. Otherwise the form posts username and
 * password on a LoginThread. UIHandler then reads the parsed reply, takes the role from the first
 * permission entry, stores the account in SharedPreferences and SQLite, and opens the matching
 * workbench, finishing this screen. lr and busy are shared between the worker and the handler.
 */
package com.torvifen.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.AfterSaleManagerMainActivity;
import com.torvifen.home.HeXiaoMainActivity;
import com.torvifen.home.ManagerMainActivity;
import com.torvifen.home.SAWorkBenchMainActivity;
import com.torvifen.home.SaleManagerMainActivity;
import com.torvifen.home.SaleWorkBenchMainActivity;
import com.torvifen.home.ServiceWorkBenchMainActivity;
import com.torvifen.home.SuperSaleWorkBenchMainActivity;
import com.torvifen.home.SuperServiceWorkBenchMainActivity;
import com.torvifen.home.XuBaoMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.LoginReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.rescue.RescueMainActivity;
import com.torvifen.utils.CSTHttpUrls;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录：账号密码登录成功后保存账号信息，按角色进入对应的工作台；已登录时直接进入工作台。
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText accountEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private TextView registerTV;
	private ProgressBar progressBar;
	private LoginThread loginThread;
	private UIHandler handler;
	private boolean busy;
	/**
	 * Written by LoginThread before it sends its message; UIHandler reads it only after that
	 * message arrives.
	 */
	private LoginReturn lr;
	private String username;
	private String password;
	/**
	 * Set only when the register screen opens, so onPause plays the forward slide just then.
	 */
	private boolean gotoNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The auto-login MainReturn carries only the fields that saveLoginInfo stored; sys, name,
		// icon and the permission list stay unset, unlike the one built by toMainReturn.
		if (sprefs.getBoolean("login", false)) {
			Class<?> mainClass = getMainClass(sprefs.getString("rolecode", ""));
			// An unknown stored role falls through to the normal login form.
			if (mainClass != null) {
				MainReturn returnResult = new MainReturn();
				returnResult.setAid(sprefs.getString("aid", ""));
				returnResult.setAdvid(sprefs.getString("advid", ""));
				returnResult.setAdvphone(sprefs.getString("advphone", ""));
				returnResult.setStartdate(sprefs.getString("startdate", ""));
				returnResult.setSelldate(sprefs.getString("selldate", ""));
				returnResult.setAfterdate(sprefs.getString("afterdate", ""));
				openMainScreen(mainClass, returnResult, sprefs.getString("id", ""));
				// Returning here skips setContentView; openMainScreen has already called finish.
				return;
			}
		}
		setContentView(R.layout.login_activity);
		initView();
	}

	private void initView() {
		accountEditText = (EditText) findViewById(R.id.login_account_et);
		passwordEditText = (EditText) findViewById(R.id.login_password_et);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		registerTV = (TextView) findViewById(R.id.login_register_tv);
		registerTV.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		// Created only on the form path; the auto-login path never starts a thread and so never
		// needs it.
		handler = new UIHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		}
		gotoNext = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Both fields are trimmed, so input of only spaces counts as empty.
			username = accountEditText.getText().toString().trim();
			password = passwordEditText.getText().toString().trim();
			if (username.equals("")) {
				Toast.makeText(this, "亲，账号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (password.equals("")) {
				Toast.makeText(this, "亲，密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Hides the keyboard with the clicked button's window token before the request starts.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				// busy blocks a second LoginThread while one is running, e.g. on a double tap;
				// both UIHandler outcomes clear it.
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					loginThread = new LoginThread();
					new Thread(loginThread).start();
				}
			} else {
				Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_register_tv:
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 角色对应的工作台，与设置中心切换工作台时一致；18、19 为核销。
	 */
	private Class<?> getMainClass(String roleCode) {
		// Exact string match. roleCode must not be null because equals is called on it, and both
		// callers pass an empty string as the default. Any code not listed, including an empty
		// one, returns null.
		if (roleCode.equals("1")) {
			return ManagerMainActivity.class;
		} else if (roleCode.equals("3")) {
			return SaleManagerMainActivity.class;
		} else if (roleCode.equals("4")) {
			return AfterSaleManagerMainActivity.class;
		} else if (roleCode.equals("6")) {
			return SaleWorkBenchMainActivity.class;
		} else if (roleCode.equals("9")) {
			return ServiceWorkBenchMainActivity.class;
		} else if (roleCode.equals("10")) {
			return SAWorkBenchMainActivity.class;
		} else if (roleCode.equals("14")) {
			return RescueMainActivity.class;
		} else if (roleCode.equals("15")) {
			return XuBaoMainActivity.class;
		} else if (roleCode.equals("16")) {
			return SuperServiceWorkBenchMainActivity.class;
		} else if (roleCode.equals("17")) {
			return SuperSaleWorkBenchMainActivity.class;
		} else if (roleCode.equals("18") || roleCode.equals("19")) {
			return HeXiaoMainActivity.class;
		}
		return null;
	}

	/**
	 * Always opens the workbench at its first position by putting 0 in position, selectionPosition
	 * and topposition, then finishes this activity so that back does not return to the login
	 * screen.
	 */
	private void openMainScreen(Class<?> mainClass, MainReturn returnResult, String id) {
		Intent intent = new Intent(getApplicationContext(), mainClass);
		Bundle bundle = new Bundle();
		bundle.putSerializable("returnResult", returnResult);
		bundle.putString("id", id);
		bundle.putInt("position", 0);
		bundle.putInt("selectionPosition", 0);
		bundle.putInt("topposition", 0);
		intent.putExtras(bundle);
		startActivity(intent);
		// Plays the forward slide right after startActivity, which also covers the auto-login
		// path, where gotoNext is false in onPause.
		overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
		finish();
	}

	/**
	 * 保存登录返回的账号信息，其它界面从默认 SharedPreferences 读取。
	 */
	private void saveLoginInfo(String roleCode) {
		CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService.getInstance(getApplicationContext());
		// One UUID per account id is kept in SQLite: it is made only the first time an id logs in,
		// then reused, and copied into preferences as uuid.
		String uuid = dateBaseService.getUserInfo(lr.getId());
		if (uuid == null || uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			dateBaseService.setUserInfo(lr.getId(), uuid);
		}
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor e = sprefs.edit();
		e.putBoolean("login", true);
		e.putString("id", lr.getId());
		e.putString("name", lr.getName());
		e.putString("rolecode", roleCode);
		e.putString("aid", lr.getAid());
		e.putString("advid", lr.getAdvid());
		e.putString("advphone", lr.getAdvphone());
		e.putString("mongoid", lr.getMongoid());
		e.putString("startdate", lr.getStartdate());
		e.putString("selldate", lr.getSelldate());
		e.putString("afterdate", lr.getAfterdate());
		e.putString("uuid", uuid);
		// commit writes synchronously, so the values are stored before the workbench opens.
		e.commit();
	}

	/**
	 * Copies the login reply into the MainReturn the workbench expects, including sys, the date
	 * and period fields and the permission list.
	 */
	private MainReturn toMainReturn() {
		MainReturn returnResult = new MainReturn();
		returnResult.setSys(lr.getSys());
		returnResult.setAid(lr.getAid());
		returnResult.setAdvid(lr.getAdvid());
		returnResult.setAdvphone(lr.getAdvphone());
		returnResult.setName(lr.getName());
		returnResult.setUserIcon(lr.getUserIcon());
		returnResult.setMongoid(lr.getMongoid());
		returnResult.setHapi(lr.getHapi());
		returnResult.setAppversion(lr.getAppversion());
		returnResult.setStartdate(lr.getStartdate());
		returnResult.setSelldate(lr.getSelldate());
		returnResult.setAfterdate(lr.getAfterdate());
		returnResult.setSelldays(lr.getSelldays());
		returnResult.setSellmonths(lr.getSellmonths());
		returnResult.setSellquarters(lr.getSellquarters());
		returnResult.setAfterdays(lr.getAfterdays());
		returnResult.setAftermonths(lr.getAftermonths());
		returnResult.setAfterquarters(lr.getAfterquarters());
		returnResult.setUserPermsList(lr.getUserPermsList());
		return returnResult;
	}

	/**
	 * Any exception from the post or the JSON parsing becomes a what-30 message; the finally block
	 * sends the message on every path.
	 */
	class LoginThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("username", username));
				parames.add(new BasicNameValuePair("password", password));
				String temp = Netlibrary.PostData2Url(CSTHttpUrls.login, parames);
				lr = JsonHelper.toLoginReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (lr.getSys() != null && 100 == lr.getSys().getRet()) {
					// 角色取返回的第一个菜单号
					String roleCode = "";
					// Example: a first permission of type "6" selects SaleWorkBenchMainActivity;
					// no permissions give "", which leads to the no-workbench toast with nothing
					// saved.
					if (lr.getUserPermsList() != null && lr.getUserPermsList().size() > 0) {
						roleCode = lr.getUserPermsList().get(0).getUserPermsType();
					}
					Class<?> mainClass = getMainClass(roleCode);
					if (mainClass == null) {
						Toast.makeText(getApplicationContext(), "亲，该账号暂无可用的工作台", Toast.LENGTH_SHORT).show();
						// break leaves the switch; the user stays on the form and can try another
						// account.
						break;
					}
					// Saved before the workbench opens so that it can read the new values from
					// preferences.
					saveLoginInfo(roleCode);
					openMainScreen(mainClass, toMainReturn(), lr.getId());
				} else if (lr.getMsg() != null && !lr.getMsg().equals("")) {
					// The server's message is shown when non-empty, with the local login error
					// string as a fallback.
					Toast.makeText(getApplicationContext(), lr.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.loginerror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// msg.obj holds the exception text, but only a generic link error is shown.
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
