/*
 * Shows an about screen that checks a version endpoint on a background thread when it is created,
 * and offers to start UpdateService when the server reports a different version code. initview
 * attaches click handling to this activity, then initData reads the user id and MainReturn from
 * the launching intent and calls checkVersion. VersionUpdateThread fills the shared ur field and
 * posts a message code to UIHandler on the main thread. UIHandler sets updatebusy and
 * canUpdateApp, which onClick later reads. The other rows open the function, feedback and
 * recommendation screens, and gotoNext picks the transition that onPause plays.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.chat.FeedBackChatActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.login.UpdateService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.UpdateReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AboutAppActivity extends Activity implements View.OnClickListener {

    private View functionView;
    /**
     * Stops a second check from starting while one runs. checkVersion sets it, and UIHandler
     * clears it only on codes 6 and 18, so after code 30 it stays true.
     */
    private boolean updatebusy;
    /**
     * True only after code 6 arrives with a return code of 100. The version row click reads it to
     * choose between the upgrade dialog and a toast.
     */
    private boolean canUpdateApp;
    private ImageView newfeedbackIV;
    private ImageButton gobackButton;
    private MainReturn returnResult;
    private View versionUpdateView;
    private String userid;
    private VersionUpdateThread versionUpdateThread;
    private ImageView newversionIV;
    private UIHandler handler;
    /**
     * Set just before a child activity starts so onPause plays the forward transition. onPause
     * resets it, so leaving by back uses the other pair.
     */
    private boolean gotoNext;
    /**
     * Written by the worker thread and read on the main thread in handleMessage and onClick. It
     * stays null until a response has been parsed.
     */
    private UpdateReturn ur;
    private View feedbackView;
    private View recommendView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nsdk_layout_common_dialog);
        // initview must run before initData, because the result of checkVersion reaches
        // newversionIV through the handler.
        this.initview();
        this.initData();
    }

    public void initview() {
        this.gobackButton = (ImageButton)this.findViewById(R.style.ListView_defListItem);
        this.gobackButton.setOnClickListener(this);
        this.newversionIV = (ImageView)this.findViewById(com.torvifen.managerclient.R.id.newversionicon);
        this.newfeedbackIV = (ImageView)this.findViewById(com.torvifen.managerclient.R.id.newfeedbackicon);
        this.versionUpdateView = this.findViewById(com.torvifen.managerclient.R.id.versionupdate_ll);
        this.versionUpdateView.setOnClickListener(this);
        this.functionView = this.findViewById(com.torvifen.managerclient.R.id.function_ll);
        this.functionView.setOnClickListener(this);
        this.feedbackView = this.findViewById(com.torvifen.managerclient.R.id.feedback_ll);
        this.feedbackView.setOnClickListener(this);
        this.recommendView = this.findViewById(com.torvifen.managerclient.R.id.recommend_ll);
        this.recommendView.setOnClickListener(this);
        this.progressBar = (ProgressBar)this.findViewById(com.torvifen.managerclient.R.id.login_processbar);
    }

    public void initData() {
        this.userid = this.getIntent().getExtras().getString("id");
        this.returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
        this.checkVersion();
    }

    private void checkVersion() {
        // The no-argument constructor binds the handler to the calling thread's looper, which here
        // is the main thread, so handleMessage can touch views. It must exist before the thread
        // starts, since run always sends through it.
        this.handler = new UIHandler();
        // A network type of 0 counts as no connection. No request is made and ur stays null, so a
        // later tap on the version row shows the request error toast.
        if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
            if (!this.updatebusy) {
                this.updatebusy = true;
                this.versionUpdateThread = new VersionUpdateThread();
                new Thread(this.versionUpdateThread).start();
            }
        } else {
            Toast.makeText(this.getApplicationContext(), this.getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
        }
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
        // The forward pair plays when this screen opened another; otherwise the push_right pair
        // plays.
        if (this.gotoNext) {
            this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
        } else {
            this.overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,com.torvifen.managerclient.R.anim.push_right_out);
        }
        this.gotoNext = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.style.ListView_defListItem://返回按钮
                this.goBack();
                break;
            case com.torvifen.managerclient.R.id.versionupdate_ll:
                // There are three outcomes. A known update with a parsed response shows the
                // dialog. No response, a missing sys or a non-100 code shows the request error. A
                // code of 100 with a matching version shows the up-to-date toast.
                if (this.canUpdateApp && this.ur != null) {

                    DialogTips dialog = new DialogTips(this, this.ur.getMsg(), "立刻升级", "稍后再说", this.getString(com.torvifen.managerclient.R.string.updatetips), true);
                    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            // A "download" preference equal to "start" is taken as a download in
                            // progress, so no second service is started. Any other value,
                            // including the "" default when the key is missing, starts
                            // UpdateService with the stored rolecode and the response url.
                            if (sprefs.getString("download", "") != null && sprefs.getString("download", "").equals("start")) {
                                Toast toast = Toast.makeText(AboutAppActivity.this, "亲，正在升级下载中……", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                String roleCode = sprefs.getString("rolecode", "");
                                Intent updateIntent = new Intent(AboutAppActivity.this, UpdateService.class);
                                updateIntent.putExtra("rolecode", roleCode);
                                updateIntent.putExtra("url", ur.getUrl());
                                Log.e("rolecode", "rolecode " + roleCode + " url " + ur.getUrl());
                                startService(updateIntent);
                            }
                        }
                    });
                    dialog.show();
                } else if (this.ur == null || this.ur.getSys() == null || 100 != this.ur.getSys().getRet()) {
                    Toast.makeText(this, this.getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();
                } else {
                    Toast toast = Toast.makeText(this, "亲，已是最新版本", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case com.torvifen.managerclient.R.id.function_ll:
                // Each navigation row sets gotoNext before starting its activity so the pause that
                // follows uses the forward transition.
                this.gotoNext = true;
                Intent intent = new Intent(this, APPFunctionActivity.class);
                this.startActivity(intent);
                break;
            case com.torvifen.managerclient.R.id.feedback_ll:
                this.gotoNext = true;
                Intent intent1 = new Intent(this, FeedBackChatActivity.class);
                Bundle bundle = new Bundle();
                // The feedback screen receives the same extras under the same keys that initData
                // read.
                bundle.putSerializable("returnResult", this.returnResult);
                bundle.putString("id", this.userid);
                intent1.putExtras(bundle);
                this.startActivity(intent1);
                break;
            case com.torvifen.managerclient.R.id.recommend_ll:
                this.gotoNext = true;
                Intent intent2 = new Intent(this, RecommendAPPActivity.class);
                this.startActivity(intent2);
                break;
        }
    }

    private void goBack() {
        // Routes the on-screen back button through onBackPressed, so it behaves like the system
        // back key. With gotoNext false, the push_right transition plays.
        this.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void chearUpdateFile() {
        // Targets a file named by the packagename string resource in a CST folder under external
        // storage. It is deleted only if present, and only code 18 triggers this, when the
        // installed version matches the server's.
        File updateFile = new File(Environment.getExternalStorageDirectory()+"/CST",this.getResources().getString(com.torvifen.managerclient.R.string.packagename));
        if (updateFile.exists()) {
            updateFile.delete();
        }
    }

    class UIHandler extends Handler {
        public UIHandler() {
        }

        @SuppressLint(value = "HandlerLeak")
        public UIHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 6 means a different version, 18 the same version, and 30 an exception. A
            // message with what 0 matches no case and is ignored.
            switch (msg.what) {
                case 6:
                    updatebusy = false;
                    // The return code is checked again here even though run sends 6 only after it
                    // equals 100.
                    if (ur.getSys() != null && 100 == ur.getSys().getRet()) {
                        canUpdateApp = true;
                        newversionIV.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 18:
                    updatebusy = false;
                    canUpdateApp = false;
                    chearUpdateFile();
                    break;
                case 30:
                    Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    class VersionUpdateThread implements Runnable {
        VersionUpdateThread() {
        }

        @Override
        public void run() {
            Message msg = new Message();
            try {
                // Any difference counts as an update, lower or higher. For example, installed 12
                // with server 13 sends code 6, while server 12 sends 18.
                int verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                ur = JsonHelper.toUpdateReturn(Netlibrary.GetUrlData("http://203.0.113.10/system/version/type-android"));
                // When the return code is not 100, msg.what stays 0 and the message does nothing,
                // leaving updatebusy true. A null sys, a network failure or a parse failure throws
                // instead and becomes code 30.
                if (100 == ur.getSys().getRet()) {
                    if (ur.getVersionCode() != verCode) {
                        msg.what = 6;
                        msg.obj = ur;
                    } else {
                        msg.what = 18;
                    }
                }
            } catch (Exception e) {
                // The exception text travels in obj, but handleMessage shows a fixed link error
                // string instead.
                msg.obj = e.getMessage();
                msg.what = 30;
            } finally {
                // Sending in finally means every run posts exactly one message, whether it
                // succeeded, failed, or left the code at 0.
                handler.sendMessage(msg);
            }
        }
    }
}
