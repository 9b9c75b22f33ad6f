/*
 * Shows a chat thread with one contact and lets the user reply with typed text, inline faces
 * loaded from assets, or cards chosen in picker screens. On creation or a new intent, setData
 * reads the contact and account from the extras and starts RequestThread. UIHandler turns that
 * reply into rows via pullToRefresh and loadMoreTakingDate, and locks or unlocks input by a
 * 48-hour window. Sending goes through sendMsg, which sets isSend and runs SendContentThread; that
 * worker reads the shared content, atype and card fields and builds addModel, and UIHandler
 * appends addModel with addMsg once the reply succeeds. While the screen is resumed, a broadcast
 * receiver appends pushed incoming messages, and the static isForeground and foregroundSuid fields
 * expose which chat is in front.
 */
package com.torvifen.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.home.SAWorkBenchMainActivity;
import com.torvifen.home.SaleManagerMainActivity;
import com.torvifen.home.SaleWorkBenchMainActivity;
import com.torvifen.home.ui.activity.DiscountCouponActivity;
import com.torvifen.home.ui.activity.HongbaoActivity;
import com.torvifen.home.ui.activity.JKBMActivity;
import com.torvifen.home.ui.activity.ShangpinActivity;
import com.torvifen.home.ui.activity.TuwenActivity;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.ExampleUtil;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatBackItem;
import com.torvifen.model.ChatBackReturn;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看历史消息
 */
public class ReportChatPersonalActivity extends Activity {
    private ImageView back;
    /**
     * Same object as this, kept so anonymous listeners and inner classes can pass the activity
     * where a Context is needed.
     */
    private Activity activity;
    private TextView title;
    /**
     * Holds the conversation rows, each bubble preceded by its time row; loadMoreTakingDate
     * rebuilds it and addMsg appends to it.
     */
    private LinearLayout container;
    private ScrollView sv;
    private int pageIndex = 1;
    private int pageSize = 20;
    private int count = 1;
    /**
     * Reset to false by the deferred scroll at the end of loadMoreTakingDate.
     */
    private boolean isLoad = false;
    /**
     * Chooses the exit animation in onPause and triggers an extra registration in onResume;
     * onPause resets it to false.
     */
    private boolean gotoNext = false;
    private EditText replay;
    private Button send;
    /**
     * Parsed history reply written by RequestThread on a worker thread and read by UIHandler case
     * 4 after that message arrives.
     */
    private ChatBackReturn chatBackReturn;
    private UIHandler handler;
    /**
     * True while a history request is outstanding, so setData does not start a second one;
     * UIHandler clears it on message 4 or 30.
     */
    private boolean busy;
    private RequestThread requestThread;
    /**
     * Raw history items from the last successful reply; pullToRefresh converts them into
     * WX_TakingModel rows.
     */
    private List<ChatBackItem> messageList = new ArrayList<ChatBackItem>();
    /**
     * Conversation from the intent: its suid is sent as uid, its name fills the title and its last
     * interaction time drives the 48-hour lock.
     */
    private ChatMessageItem chatMessageItem;
    private ImageView face;
    private ImageView select;
    /**
     * Panel under the input that holds either the face pager or the card menu; it is emptied when
     * the conversation is touched.
     */
    private LinearLayout addContainer;
    /**
     * Inflated once and reused by showFace and showSelect, which only swap the pager adapter.
     */
    private View popView;
    /**
     * Rows currently shown; pullToRefresh replaces it and addMsg appends to it, creating it first
     * if it is null.
     */
    private List<WX_TakingModel> list;
    /**
     * Tracks whether mMessageReceiver is registered, so onPause unregisters only a registered
     * receiver and onResume registers again afterwards.
     */
    private boolean hasregisterMessageReceiver = false;
    /**
     * Allows one send at a time; sendMsg sets it, and UIHandler clears it on message 8 or 30.
     */
    private boolean isSend = false;
    private SendFeedBackReturn sendFeedBackReturn;
    /**
     * pullToRefresh overwrites it with the last non-empty face URL on own rows; SendContentThread
     * copies it into addModel.head.
     */
    private String myheadpicString = "";// 自己的头像
    /**
     * Last non-empty face URL seen on the other side's rows; MessageReceiver gives it to each
     * pushed incoming row.
     */
    private String otherpicString = "";// 别人的头像
    /**
     * Extra that decides the route in onBack; only "home" leads to a role-specific main screen.
     */
    private String from;
    /**
     * Text or card title for the next send; SendContentThread reads it, together with description,
     * from its worker thread.
     */
    private String content;
    private String description;
    private TextView chatnotice;
    /**
     * Card price from onActivityResult; it is sent unchanged and shown after a currency sign on
     * goods rows.
     */
    private String price = "";
    /**
     * Value of the "id" extra; keys the locally cached own head bitmap and is passed back when
     * returning to a main screen.
     */
    private String userid;
    /**
     * Sent as the utype parameter by both workers; setData sets it to 2 only when the extra equals
     * 2, sets it to 1 for any other value, and keeps it when the extra is absent.
     */
    private int utype = 1;
    /**
     * Own head image loaded from local storage by userid; when it is null, setHeadImage fetches
     * the icon named in returnResult instead.
     */
    private Bitmap bmpDefaultPics;
    /**
     * Loads the other side's head images shown in incoming rows.
     */
    public NGOImageLoader imageLoader;
    /**
     * Account data from the intent; it supplies aid and advid for both requests and the own icon
     * URL, and is handed to the main and picker screens.
     */
    private MainReturn returnResult;
    private String goodurl;
    private String userIconUrl;
    private boolean isReceiver;
    /**
     * Card id from onActivityResult, sent as typeid; a later text send does not reset it.
     */
    private String id;
    /**
     * Result of splitting faceString on "/". The string starts with a slash, so faces[0] is empty
     * and face id k is stored at faces[k + 1].
     */
    private String[] faces;
    /**
     * Type sent with the next message: "text" for typed replies, or a card type set by
     * onActivityResult; it also becomes the type of the new own row.
     */
    private String atype = "text";
    /**
     * Row prepared by SendContentThread from the same fields it sends, so UIHandler case 8 can
     * show exactly what went out.
     */
    private WX_TakingModel addModel;
    private String replay_code;

    /**
     * Face codes joined by "/"; the position of a code after splitting gives the face id, which
     * also names that face's asset file.
     */
    private String faceString = "/::)/::~/::B/::|/:8-)/::</::$/::X/::Z/::\\'(/::-|/::@/::P/::D/::O/::(/::+/:--b/::Q/" +
            "::T/:,@P/:,@-D/::d/:,@o/::g/:|-)/::!/::L/::>/::,@/:,@f/::-S/:?/:,@x/:,@@/::8/:,@!/:!!!/:xx/:bye/:wipe/:dig/:handclap/" +
            ":&-(/:B-)/:<@/:@>/::-O/:>-|/:P-(/::\\'|/:X-)/::*/:@x/:8*/:pd/:<W>/:beer/:basketb/:oo/:coffee/:eat/:pig/:rose/:fade/:show" +
            "love/:heart/:break/:cake/:li/:bome/:kn/:footb/:ladybug/:shit/:moon/:sun/:gift/:hug/:strong/:weak/:share/:v/:@)/:jj/:@@/:b" +
            "ad/:lvu/:no/:ok/:love/:<L>/:jump/:shake/:<O>/:circle/:kotow/:turn/:skip/:oY";

    /**
     * Binds the views and input handlers, then loads the conversation from the launching intent
     * and starts listening for pushed messages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_chat_2);
        activity = this;
        imageLoader = new NGOImageLoader(activity);

        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        container = (LinearLayout) findViewById(R.id.container);
        sv = (ScrollView) findViewById(R.id.sv);
        replay = (EditText) findViewById(R.id.replay);
        send = (Button) findViewById(R.id.send);
        face = (ImageView) findViewById(R.id.face);
        select = (ImageView) findViewById(R.id.select);
        addContainer = (LinearLayout) findViewById(R.id.add_container);
        chatnotice = (TextView) findViewById(R.id.notice);
        // Must run before formatContent or the face panel is used, since both index into faces.
        faces = faceString.split("/");

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is blank after trimming is refused with a toast. Otherwise atype is
                // reset to text before sending, so a card type left over from a picker is not
                // reused.
                if (replay.getText().toString().trim() == null
                        || replay.getText().toString().trim().equals("")) {
                    Toast.makeText(activity, "回复不能为空", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    atype = "text";
                    sendMsg(replay.getText().toString().trim());
                }

            }
        });

        sv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger pressed on the conversation closes the face or card panel by emptying
                // addContainer; returning false lets the ScrollView still scroll.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        addContainer.removeAllViews();
                }
                return false;
            }
        });

        // 设置监听
        face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the face panel is shown, so keyboard and panel
                // are not on screen together.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(replay.getWindowToken(), 0);
                addContainer.setVisibility(View.VISIBLE);
                showFace();
            }
        });

        select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the face button, but the input also loses focus while the card menu is
                // shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(replay.getWindowToken(), 0);
                addContainer.setVisibility(View.VISIBLE);
                replay.clearFocus();
                showSelect();
            }
        });

        replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input hides the panel while the user types.
                addContainer.setVisibility(View.GONE);
            }
        });

        // Reads the extras and starts the first history request; registerMessageReceiver then sets
        // hasregisterMessageReceiver, so onResume does not register again.
        setData(this.getIntent());
        registerMessageReceiver();

    }

    /**
     * Reuses this instance for a new conversation intent, reloading its data and history; the old
     * rows stay until the new reply is rendered and loadMoreTakingDate clears the container.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setData(intent);
    }

    /**
     * Appends one row at the bottom: a time row, then a bubble chosen by fromid (0 own, 1 other
     * side) and, for own rows, by type (text bubble or card layout). The model is also added to
     * list. Only fromid 0 and 1 have a layout. The scroll is posted so it runs after layout, when
     * the measured height includes the new rows.
     */
    private void addMsg(WX_TakingModel item) {
        if (list == null) {
            list = new ArrayList<WX_TakingModel>();
        }
        list.add(item);
        View view = null;
        final View tempView = formatContent(item);
        if (item.fromid == 0) {
            if (item.type.equals("text")) {
                view = getLayoutInflater().inflate(R.layout.wx_taking_me_layout, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.wx_tuwen_layout, null);
            }
            // formatContent returns null for img rows and for unknown types, which leaves the
            // bubble empty.
            if (tempView != null) {
                ((LinearLayout) view.findViewById(R.id.container)).addView(tempView);
            }
            final ImageView head = (ImageView) view.findViewById(R.id.head);
            // Own rows use the own head from the local bitmap or the account icon, not a face URL
            // from the model.
            setHeadImage(head);
        } else if (item.fromid == 1) {
            view = getLayoutInflater().inflate(R.layout.wx_taking_other_layout, null);
            if (tempView != null) {
                ((LinearLayout) view.findViewById(R.id.container)).addView(tempView);
            }
            final ImageView head = (ImageView) view.findViewById(R.id.head);
            // Without a face URL the layout's default image stays.
            if (item.head != null && !item.head.equals("")) {
                imageLoader.DisplayImage(item.head, head, "people");
            }
        }

        View tempvView = getLayoutInflater().inflate(R.layout.wx_taking_time_layout, null);
        ((TextView) tempvView.findViewById(R.id.time)).setText(item.time);
        container.addView(tempvView);
        container.addView(view);

        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.scrollTo(0, container.getMeasuredHeight());
            }
        });
    }

    /**
     * The argument becomes the shared content field, and isSend stays true until UIHandler handles
     * message 8 or 30; a tap in between only shows a wait toast. Set atype and the card fields
     * before calling, because the worker reads them later.
     */
    public void sendMsg(String content) {
        if (!isSend) {
            this.content = content;
            isSend = true;
            final Runnable sendContentThread = new SendContentThread();
            new Thread(sendContentThread).start();
        } else {
            Toast.makeText(activity, "回复提交中,请稍后", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the id, from, chatMessageItem and returnResult extras. getExtras() must be non-null
     * and chatMessageItem present, because its name fills the title at once.
     */
    public void setData(Intent intent) {
        userid = intent.getExtras().getString("id");
        bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(userid, userid);
        from = intent.getExtras().getString("from");
        chatMessageItem = (ChatMessageItem) intent.getExtras()
                .getSerializable("chatMessageItem");
        returnResult = (MainReturn) intent.getExtras().getSerializable("returnResult");
        title.setText("与" + chatMessageItem.getName() + "的对话");
        if (intent.getExtras().containsKey("utype")) {
            int tempint = intent.getExtras().getInt("utype");
            if (tempint == 2) {
                utype = 2;
            } else {
                utype = 1;
            }
        }
        // A getNetType result of 0 counts as offline: no request starts and a network error toast
        // is shown.
        if (CSTNet.getNetType(getApplicationContext()) != 0) {
            // busy prevents a second history request, for example from onNewIntent, while one is
            // still in flight.
            if (!busy) {
                busy = true;
                requestThread = new RequestThread();
                new Thread(requestThread).start();
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        }

        // UIHandler is built here on the main thread, so its no-argument constructor binds it to
        // the main looper and handleMessage may touch views. A worker posts its result only if
        // handler is already set when its request ends.
        handler = new UIHandler();
    }

    private void pullToRefresh() {
        list = new ArrayList<WX_TakingModel>();
        for (int i = 0; i < messageList.size(); i++) {
            WX_TakingModel temp = new WX_TakingModel();
            temp.fromid = messageList.get(i).getFromid();
            // Concatenating with "" turns a null dateline, content or picurl into the text "null",
            // which is then shown or used as a URL.
            temp.time = messageList.get(i).getDateline() + "";
            temp.content = messageList.get(i).getContent() + "";
            temp.type = messageList.get(i).getEtype();
            temp.description = messageList.get(i).getDescription();
            temp.head = messageList.get(i).faceurl;
            temp.price = messageList.get(i).price;
            temp.src = messageList.get(i).picurl + "";

            // Each pass overwrites the stored face URL for that side, so the last non-empty URL in
            // messageList order wins.
            if (temp.fromid == 0) {// 自己的头像
                if (temp.head != null && !temp.head.equals("")) {
                    myheadpicString = temp.head;
                }
            } else if (temp.fromid == 1) {// 别人的头像
                if (temp.head != null && !temp.head.equals("")) {
                    otherpicString = temp.head;
                }
            }

            list.add(temp);
        }

        // Redraws the whole conversation from the rebuilt list.
        loadMoreTakingDate(list);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnKey = false;
        // Back is always routed through onBack and reported as consumed; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            returnKey = true;
        } else {
            returnKey = super.onKeyDown(keyCode, event);
        }
        return returnKey;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this chat, by its suid, as the one in front while it is resumed.
        isForeground = true;
        foregroundSuid = chatMessageItem.getSuid();
        MobclickAgent.onResume(this);
        // Registers again after onPause removed the receiver, so pushed rows arrive only while
        // this screen is visible.
        if (!hasregisterMessageReceiver) {
            registerMessageReceiver();
        }
        if (gotoNext) {
            registerMessageReceiver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the foreground flag and unregisters the receiver, so no rows are added while the
        // screen is hidden.
        isForeground = false;
        MobclickAgent.onPause(this);
        if (hasregisterMessageReceiver) {
            unregisterReceiver(mMessageReceiver);
        }
        hasregisterMessageReceiver = false;
        // Slides out to the left when gotoNext is set and pushes right otherwise; gotoNext is then
        // reset.
        if (gotoNext) {
            overridePendingTransition(
                    com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        gotoNext = false;
    }



    /**
     * Leaving from the home screen returns to a main screen chosen by the stored rolecode ("6" or
     * "7", "10", or "3", default "0"), passing position 1, userid and returnResult. From any other
     * source it only finishes. With from equal to "home" and any other role code, the screen stays
     * open.
     */
    private void onBack() {
        // A missing from extra counts as an empty source, so the equals calls below do not fail.
        if (from == null) {
            from = "";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String rid = sp.getString("rolecode", "0");
        if (from.equals("home")) {
            if (rid.equals("6") || rid.equals("7")) {
                Intent intent = new Intent(getApplicationContext(),
                        SaleWorkBenchMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", 1);
                bundle.putString("id", userid);
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(
                        com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                activity.finish();
            } else if (rid.equals("10")) {
                Intent intent = new Intent(getApplicationContext(), SAWorkBenchMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", 1);
                bundle.putString("id", userid);
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(
                        com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                activity.finish();
            } else if (rid.equals("3")) {
                Intent intent = new Intent(getApplicationContext(), SaleManagerMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", 1);
                bundle.putString("id", userid);
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(
                        com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Clears the container and rebuilds it from takingList. Each bubble and then its time row are
     * inserted at index 0, so every time row sits above its bubble and later list items end higher
     * up. For [A, B] the container reads time B, B, time A, A, which leaves takingList[0] at the
     * bottom. The closing scroll is posted so it runs after layout.
     */
    private void loadMoreTakingDate(List<WX_TakingModel> takingList) {
        View view = null;
        container.removeAllViews();
        for (int i = 0; i < takingList.size(); i++) {
            View tempView = formatContent(takingList.get(i));
            if (takingList.get(i).fromid == 0) {
                if (takingList.get(i).type.equals("text")) {
                    view = getLayoutInflater().inflate(R.layout.wx_taking_me_layout, null);
                } else {
                    view = getLayoutInflater().inflate(R.layout.wx_tuwen_layout, null);
                }
                if (tempView != null) {
                    ((LinearLayout) view.findViewById(R.id.container)).addView(tempView);
                }
                final ImageView head = (ImageView) view.findViewById(R.id.head);
                setHeadImage(head);
            } else if (takingList.get(i).fromid == 1) {
                view = getLayoutInflater().inflate(R.layout.wx_taking_other_layout, null);
                if (tempView != null) {
                    ((LinearLayout) view.findViewById(R.id.container)).addView(tempView);
                }
                final ImageView head = (ImageView) view.findViewById(R.id.head);
                if (takingList.get(i).head != null
                        && !takingList.get(i).head.equals("")) {
                    imageLoader.DisplayImage(takingList.get(i).head, head, "people");
                }
            }
            // Insert at index 0 rather than append; this is what reverses the list order on
            // screen.
            container.addView(view, 0);
            addTimeView(takingList.get(i).time);
        }

        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.scrollTo(0, container.getMeasuredHeight());
                isLoad = false;
            }
        });
    }

    /**
     * Builds the inner view for one row from its type. It returns null for a null or unknown type
     * and for "img".
     */
    private View formatContent(WX_TakingModel model) {
        View view = null;
        if (model.type != null) {
            if (model.type.equals("text")) {
                TextView tv = new TextView(activity);
                // Any slash starts the face scan; each face code found is covered by an ImageSpan,
                // so its picture is shown in place of the code text.
                if (model.content.indexOf("/") != -1) {// 包含表情
                    SpannableString spannableString = new SpannableString(model.content);
                    // Starts at 1 because faces[0] is the empty piece before the first slash;
                    // faces[i] is face id i - 1, which matches getFaceNameById.
                    for (int i = 1; i < faces.length; i++) {
                        String item = "/" + faces[i];
                        String temp = model.content;
                        int offset = 0;
                        // temp holds the text after the last match and offset is the start of temp
                        // within content, so indexOf results become absolute positions. For
                        // content "a/abb/ab" and code "/ab": the first match gives s=1, e=4, then
                        // temp is "b/ab" with offset 4; the second gives s=5, e=8; then temp is
                        // empty and the loop ends.
                        while (temp.indexOf(item) != -1) {
                            int s = temp.indexOf(item) + offset;
                            int e = s + item.length();
                            ImageSpan imageSpan = new ImageSpan(activity, getFaceById(i - 1));
                            spannableString.setSpan(imageSpan, s, e, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            temp = model.content.substring(e, model.content.length());
                            offset = e;
                        }
                    }
                    tv.append(spannableString);
                } else {
                    tv.setText(model.content);
                }
                view = tv;
            } else if (model.type.equals("img")) {
                view = null;
            } else if (model.type.equals("coupon")) {
                // The four card types coupon, jike, imgtext and redpacket share this layout and
                // differ only in the icon; content fills the title and description the body.
                view = getLayoutInflater().inflate(R.layout.wx_youhui_layout, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((TextView) view.findViewById(R.id.title)).setText(model.content);
                ((TextView) view.findViewById(R.id.content)).setText(model.description);
                ((ImageView) view.findViewById(R.id.iv)).setImageResource(R.drawable.youhuiquan);
            } else if (model.type.equals("jike")) {
                view = getLayoutInflater().inflate(R.layout.wx_youhui_layout, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((TextView) view.findViewById(R.id.title)).setText(model.content);
                ((TextView) view.findViewById(R.id.content)).setText(model.description);
                ((ImageView) view.findViewById(R.id.iv)).setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left);
            } else if (model.type.equals("imgtext")) {
                view = getLayoutInflater().inflate(R.layout.wx_youhui_layout, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((TextView) view.findViewById(R.id.title)).setText(model.content);
                ((TextView) view.findViewById(R.id.content)).setText(model.description);
                ((ImageView) view.findViewById(R.id.iv)).setImageResource(R.drawable.tuwen);
            } else if (model.type.equals("redpacket")) {
                view = getLayoutInflater().inflate(R.layout.wx_youhui_layout, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((TextView) view.findViewById(R.id.title)).setText(model.content);
                ((TextView) view.findViewById(R.id.content)).setText(model.description);
                ((ImageView) view.findViewById(R.id.iv)).setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_straight_horizontal);
            } else if (model.type.equals("goods")) {
                // Goods cards add the price after a currency sign and load the picture
                // asynchronously; a loaded picture gets rounded corners, and a null result gets a
                // fixed fallback icon.
                view = getLayoutInflater().inflate(R.layout.wx_shangping_layout, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((TextView) view.findViewById(R.id.title)).setText(model.content);
                ((TextView) view.findViewById(R.id.content)).setText(model.description);
                ((TextView) view.findViewById(R.id.price)).setText("￥" + model.price);
                final ImageView img = ((ImageView) view.findViewById(R.id.iv));
                CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
                asyncImageLoader.loadDrawable(model.src,
                        new CSTAsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                if (imageDrawable != null) {
                                    img.setImageBitmap(CSTPictureUtil
                                            .getRoundedCornerBitmap(CSTPictureUtil
                                                    .drawableToBitmap(imageDrawable)));
                                } else {
                                    img.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
                                }
                            }
                        });
            }
        }
        return view;
    }

    private void addTimeView(String time) {
        // Inserts a time row at the top; loadMoreTakingDate calls this after each bubble, so the
        // time ends up directly above that bubble.
        View view = getLayoutInflater().inflate(R.layout.wx_taking_time_layout, null);
        ((TextView) view.findViewById(R.id.time)).setText(time);
        container.addView(view, 0);
    }

    private void showSelect() {
        // Fills the shared pager with the single card-menu page and makes it the only child of
        // addContainer.
        if (popView == null) {
            popView = getLayoutInflater().inflate(R.layout.showpop_layout, null);
        }
        ViewPager pager = (ViewPager) popView.findViewById(R.id.vp);
        pager.setAdapter(new ViewPagerAdapter(getSelectView()));
        addContainer.removeAllViews();
        addContainer.addView(popView);
    }

    private void showFace() {
        // Rebuilds every face page on each call, so all face bitmaps are decoded from assets
        // again.
        if (popView == null) {
            popView = getLayoutInflater().inflate(R.layout.showpop_layout, null);
        }
        ViewPager pager = (ViewPager) popView.findViewById(R.id.vp);
        pager.setAdapter(new ViewPagerAdapter(getFaceView()));
        addContainer.removeAllViews();
        addContainer.addView(popView);
    }

    /**
     * Pages a fixed list of prebuilt views. instantiateItem attaches the view for a position and
     * returns that view as its key, isViewFromObject compares by identity, and destroyItem
     * detaches the view again.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public ViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Builds five grid pages of up to 20 faces, with ids running from 0 to 98 (i * 20 + j < 99),
     * and ends each page with a delete cell of id -1. Pages 0 to 3 hold ids 0-19, 20-39, 40-59 and
     * 60-79. Page 4 stops at j = 19 because 4 * 20 + 19 = 99, so it holds ids 80-98.
     */
    private List<View> getFaceView() {
        List<View> result = new ArrayList<View>();

        for (int i = 0; i < 5; i++) {
            GridView gridView = (GridView) getLayoutInflater().inflate(R.layout.face_gridview_layout, null);
            List<FaceModel> tempList = new ArrayList<FaceModel>();
            for (int j = 0; j < 20; j++) {
                if (i * 20 + j < 99) {
                    FaceModel tempItem = new FaceModel();
                    tempItem.setId(i * 20 + j);
                    tempItem.setImg(getFaceById(i * 20 + j));
                    // The name comes from faces[id + 1]; sendFace writes it after a slash into the
                    // input.
                    tempItem.setName(getFaceNameById(i * 20 + j));
                    tempList.add(tempItem);
                } else {
                    break;
                }
            }

            // MyGridViewAdapter treats the last cell of each page as delete, so this cell must be
            // added last.
            FaceModel delete = new FaceModel();
            delete.setId(-1);
            delete.setImg(getFaceDelete());
            delete.setName("");
            tempList.add(delete);

            gridView.setAdapter(new MyGridViewAdapter(activity, tempList));
            result.add(gridView);
        }
        return result;
    }

    /**
     * Returns one menu page whose five entries each open a picker screen for a result with its own
     * request code, 1001 to 1005; onActivityResult maps that code to the card type of the message
     * it sends.
     */
    private List<View> getSelectView() {
        List<View> result = new ArrayList<View>();
        View view = getLayoutInflater().inflate(R.layout.wx_pop_select, null);
        view.findViewById(R.id.index2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker receives returnResult in its extras and is started for a result, not
                // as a plain screen.
                Intent intent = new Intent(getApplicationContext(), DiscountCouponActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1001);
                overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });
        view.findViewById(R.id.index3).setOnClickListener(new OnClickListener() {// 急客宝贴
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), JKBMActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1002);
                overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });
        view.findViewById(R.id.index4).setOnClickListener(new OnClickListener() {// 图文消息
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TuwenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1003);
                overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });

        view.findViewById(R.id.index5).setOnClickListener(new OnClickListener() {// 红包
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HongbaoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1004);
                overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });
        view.findViewById(R.id.index6).setOnClickListener(new OnClickListener() {// 商品
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShangpinActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1005);
                overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });
        result.add(view);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK sends anything. The picker's id, title, description, picurl and "pirce"
        // extras fill the shared send fields, and the title is sent as content.
        if (resultCode == Activity.RESULT_OK) {
            id = data.getStringExtra("id");
            content = data.getStringExtra("title");
            description = data.getStringExtra("description");
            goodurl = data.getStringExtra("picurl");
            price = data.getStringExtra("pirce");
            // 1001 coupon, 1002 jike, 1003 imgtext, 1004 redpacket, 1005 goods; any other request
            // code leaves atype as it was.
            switch (requestCode) {
                case 1001:
                    atype = "coupon";
                    break;
                case 1002:
                    atype = "jike";
                    break;
                case 1003:
                    atype = "imgtext";
                    break;
                case 1004:
                    atype = "redpacket";
                    break;
                case 1005:
                    atype = "goods";
                    break;
            }
            sendMsg(content);
        }
    }

    /**
     * Inserts the face code "/" + name covered by an ImageSpan over name length + 1 characters, so
     * the input shows the picture while the text still holds the code that is sent. With no
     * cursor, or the cursor at the end, it appends; otherwise it inserts at the cursor.
     */
    private void sendFace(FaceModel face) {
        SpannableString spannableString = new SpannableString("/" + face.getName());
        ImageSpan imageSpan = new ImageSpan(activity, getFaceById(face.getId()));
        spannableString.setSpan(imageSpan, 0, face.getName().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        int index = replay.getSelectionStart();
        Editable edit = replay.getEditableText();
        if (index < 0 || index >= edit.length()) {
            edit.append(spannableString);
        } else {
            edit.insert(index, spannableString);
        }
    }

    /**
     * Acts like backspace at the end of the input. When an ImageSpan ends at the last character,
     * that whole span is removed; for example, "hi" followed by a four-character face code
     * spanning 2 to 6 leaves "hi". Otherwise one trailing character is removed. Deletion always
     * happens at the end of the text, wherever the cursor is.
     */
    private void deleteFace() {
        Editable edit = replay.getEditableText();
        ImageSpan[] imageSpans = edit.getSpans(0, edit.length() - 1, ImageSpan.class);
        boolean isface = false;
        for (ImageSpan imageSpan : imageSpans) {
            if (edit.getSpanEnd(imageSpan) == edit.length()) {
                isface = true;
                edit.delete(edit.getSpanStart(imageSpan), edit.getSpanEnd(imageSpan));
                break;
            }
        }
        if (edit.length() > 0) {
            if (!isface) {
                edit.delete(edit.length() - 1, edit.length());
            }
        }
    }

    /**
     * Decodes the delete-cell icon from assets; returns null when the asset cannot be opened.
     */
    public Bitmap getFaceDelete() {
        Bitmap image = null;
        AssetManager assets = activity.getAssets();
        InputStream is;
        try {
            is = assets.open("face_delete.png");
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public Bitmap getFaceById(int id) {
        Bitmap image = null;
        AssetManager am = activity.getAssets();
        // Ids below 90 load "<id>.gif" and the rest "<id>.png"; for example, 12 gives 12.gif and
        // 95 gives 95.png. A failed read returns null.
        String suffixString = id < 90 ? ".gif" : ".png";
        InputStream is;
        try {
            is = am.open(id + suffixString);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Reads the whole face.txt asset as UTF-8 and finds the first occurrence of name. From the
     * character before it, it walks back to the nearest digit or to the start, and returns the
     * text from there up to name with "=" removed. For example, in "5=xy" with name "xy", the walk
     * stops on '5' and "5=" becomes "5". Returns null when name is absent or reading fails.
     */
    public String getFaceIdByName(String name) {
        String s = null;
        AssetManager assets = activity.getAssets();
        try {
            InputStream is = assets.open("face.txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            for (; ; ) {
                int ch = is.read();
                if (ch == -1) {
                    break;
                }
                out.write(ch);
            }
            byte[] buff = out.toByteArray();
            out.close();
            is.close();
            String temp = new String(buff, "UTF-8");
            if (temp.contains(name + "")) {
                int eindex = temp.indexOf(name + "");
                int sindex = eindex - 1;
                while (!Character.isDigit(temp.charAt(sindex))) {
                    if (sindex <= 0) {
                        break;
                    }
                    sindex--;
                }
                s = temp.substring(sindex, eindex).replace("=", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    public String getFaceNameById(int id) {
        // id must lie between 0 and faces.length - 2 because of the one-slot shift.
        return faces[id + 1];
    }

    /**
     * dp转换成px
     */
    private int dp2px(Context context, float dpVal) {
        // The result is truncated toward zero; for example, 10 dp at density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }

    /**
     * for push
     */
    public static boolean isForeground = false;
    /** suid of the guest whose chat is in front while isForeground holds. */
    public static int foregroundSuid;
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Only broadcasts with this action reach MessageReceiver, through the filter built in
     * registerMessageReceiver.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * A fresh receiver replaces this one on every registration; onPause unregisters the current
     * one.
     */
    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        // Registers a new receiver at priority 1000. From TIRAMISU on it passes
        // RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }

        hasregisterMessageReceiver = true;
    }

    public static String getTimeNow(String type) {
        // Formats the current local time with the given SimpleDateFormat pattern;
        // SendContentThread passes "MM-dd HH:mm" for month, day, hour and minute.
        SimpleDateFormat sdf = new SimpleDateFormat(type);
        Calendar c = Calendar.getInstance();
        String reday = sdf.format(c.getTime());
        return reday;
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message, plus the extras when they are non-empty, are joined with newlines and
            // parsed as one JSON object that must carry content and dateline strings; on a parse
            // error nothing is added. The row is shown as an incoming text message with the other
            // side's last known face URL.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(extras + "\n");
                }
                WX_TakingModel receivedModel;
                try {
                    JSONObject obj = new JSONObject(showMsg.toString());
                    receivedModel = new WX_TakingModel();
                    receivedModel.content = obj.getString("content");
                    receivedModel.description = "";
                    receivedModel.time = obj.getString("dateline");
                    receivedModel.fromid = 1;
                    receivedModel.type = "text";
                    receivedModel.head = otherpicString;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                addMsg(receivedModel);
                isReceiver = true;
            }
        }
    }

    /**
     * Returns a new ARGB_8888 copy of bitmap with corners rounded to a radius of pixels, or null
     * for null input. It paints an opaque rounded rectangle on a transparent canvas, then draws
     * the source with SRC_IN, so source pixels survive only where that shape was painted.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap bitmap1;
        if (bitmap == null) {
            bitmap1 = null;
        } else {
            bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap1);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            float roundPx = pixels;
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        return bitmap1;
    }

    /**
     * Shows the own head: the locally saved bitmap when setData found one, otherwise the account
     * icon from returnResult through the async loader. A drawable the loader returns at once is
     * shown and saved under userid. Otherwise the placeholder shows until the callback delivers
     * the image, which is then shown and saved, so the next setData finds it locally. Both paths
     * cast the drawable to BitmapDrawable.
     */
    private void setHeadImage(final ImageView head) {
        if (bmpDefaultPics != null) {
            head.setImageBitmap(toRoundCorner(bmpDefaultPics, 5));
        } else {
            userIconUrl = returnResult.getUserIcon();
            CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(this);
            Drawable cachedImage = asyncImageLoader.loadDrawable(userIconUrl, new CSTAsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    if (imageDrawable != null) {
                        head.setImageBitmap(toRoundCorner(CSTPictureUtil.drawableToBitmap(imageDrawable), 5));
                        BitmapDrawable bd = (BitmapDrawable) imageDrawable;
                        Bitmap bm = bd.getBitmap();
                        // 保存到本地
                        if (bm != null) {
                            CSTFileManager.getInstance().saveHeadBitmap(
                                    bm, userid, userid);
                        } else {
                            head.setImageResource(R.drawable.yonghu);
                        }
                    } else {
                        head.setImageResource(R.drawable.yonghu);
                    }
                }
            });
            if (cachedImage != null) {
                head.setImageBitmap(toRoundCorner(CSTPictureUtil.drawableToBitmap(cachedImage), 5));
                BitmapDrawable bd = (BitmapDrawable) cachedImage;
                Bitmap bm = bd.getBitmap();
                // 保存到本地
                CSTFileManager.getInstance().saveHeadBitmap(bm, userid, userid);
            } else {
                head.setImageResource(R.drawable.yonghu);
            }
        }
    }

    /**
     * Runs worker results on the looper it was created with: 4 renders fetched history, 8 handles
     * a send reply, and 30 reports a worker exception.
     */
    private class UIHandler extends Handler {
        @SuppressLint("HandlerLeak")
        public UIHandler(Looper looper) {
            super(looper);
        }

        public UIHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    busy = false;
                    // Ret 100 marks success: the reply's items replace messageList and the whole
                    // conversation is redrawn.
                    if (chatBackReturn.getSys() != null && 100 == chatBackReturn.getSys().getRet()) {
                        messageList = chatBackReturn.getItems();
                        pullToRefresh();

                        try {
                            // The hours between the last interaction time (read as a long) and now
                            // decide whether replies are allowed: 47 enables the input, while 48
                            // or more disables it and shows the notice. A parse failure only
                            // prints the stack trace and leaves the controls as they were.
                            long distanceHours = CSTDateUtil.getDistanceHours(
                                    Long.valueOf(chatMessageItem.getLastInterflow()),
                                    CSTDateUtil.getSeconds());// 距最后一次通信的小时数

                            long hours = 48L;

                            if (distanceHours < hours) {
                                send.setEnabled(true);
                                face.setEnabled(true);
                                select.setEnabled(true);
                                chatnotice.setVisibility(View.GONE);
                                replay.setEnabled(true);
                            } else {
                                chatnotice.setVisibility(View.VISIBLE);
                                chatnotice.setText("客户已超过48小时未与您互动或访问微信公众号，已断开联系，请等待客户主动联系您！");
                                send.setEnabled(false);
                                face.setEnabled(false);
                                select.setEnabled(false);
                                replay.setEnabled(false);
                                // While the chat is locked, the send button also gets its
                                // pressed-look background.
                                send.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendmessage_button_press));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (chatBackReturn != null && chatBackReturn.getSys() != null
                            && chatBackReturn.getSys().getMsg() != null) {
                        // Otherwise the server's message is shown when present, and a generic
                        // network error when it is not.
                        Toast.makeText(
                                getApplicationContext(),
                                chatBackReturn.getSys().getMsg(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "网络连接错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 30:
                    // A failure from either worker clears both guards, so another send and another
                    // history load can both start.
                    isSend = false;
                    busy = false;
                    Toast.makeText(getApplicationContext(), msg.obj != null ? msg.obj.toString() : "网络连接错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    isSend = false;
                    // Ret 100 clears the input and appends addModel as an own row. Otherwise the
                    // reply's message, or a 48-hour notice, is shown centred and no row is added.
                    if (sendFeedBackReturn.getSys() != null
                            && 100 == sendFeedBackReturn.getSys().getRet()) {// 发送消息
                        replay.setText("");
                        addMsg(addModel);
                    } else if (sendFeedBackReturn.getMsg() != null) {
                        Toast toast = Toast.makeText(getApplicationContext(), sendFeedBackReturn.getMsg(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "已超过48小时限制，发送不成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
            }
        }
    }

    /***
     * 请求线程
     */
    private class RequestThread implements Runnable {
        public RequestThread() {
        }

        @Override
        public void run() {
            // Posts uid (the chat's suid), utype, aid and advid to the history endpoint and stores
            // the parsed reply in chatBackReturn before sending message 4. Any exception becomes
            // message 30 carrying its text. The message is always built, but it is posted only
            // when handler is set.
            String api = "";
            Message msg = new Message();
            try {
                api = "http://203.0.113.10/5/index.php?mod=message&code=wxinfo";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("uid", String.valueOf(chatMessageItem.getSuid())));
                parames.add(new BasicNameValuePair("utype", utype + ""));
                parames.add(new BasicNameValuePair("aid", returnResult.getAid() + ""));
                parames.add(new BasicNameValuePair("advid", returnResult.getAdvid() + ""));

                String temp = Netlibrary.PostData2Url(api, parames);
                chatBackReturn = JsonHelper.toChatBackReturn(temp, getApplicationContext());
                msg.what = 4;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 30;
            } finally {
                if (handler != null)
                    handler.sendMessage(msg);
            }
        }
    }

    /***
     * 发送消息线程
     */
    private class SendContentThread implements Runnable {
        public SendContentThread() {
        }

        @Override
        public void run() {
            // Sends the shared content, atype, typeid, description, picurl and price along with
            // the account and chat ids; null fields go out as the text "null" because of the + ""
            // concatenation.
            String api = "";
            Message msg = new Message();
            try {
                api = "http://203.0.113.10/5/index.php?mod=message&code=wxsend";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
                parames.add(new BasicNameValuePair("uid", String.valueOf(chatMessageItem.getSuid())));
                parames.add(new BasicNameValuePair("utype", utype + ""));
                parames.add(new BasicNameValuePair("content", content + ""));
                parames.add(new BasicNameValuePair("atype", atype + ""));
                parames.add(new BasicNameValuePair("typeid", id + ""));
                parames.add(new BasicNameValuePair("description", description + ""));
                parames.add(new BasicNameValuePair("picurl", goodurl + ""));
                parames.add(new BasicNameValuePair("price", price + ""));

                // addModel is built before the network call from the same fields and the local
                // time, so case 8 can append it once the send succeeds.
                addModel = new WX_TakingModel();
                addModel.content = content;
                addModel.description = description;
                addModel.time = getTimeNow("MM-dd HH:mm");
                addModel.fromid = 0;
                addModel.type = atype;
                addModel.head = myheadpicString;
                addModel.price = price;
                addModel.src = goodurl;

                String temp = Netlibrary.PostData2Url(api, parames);
                sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
                msg.what = 8;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 30;
            } finally {
                if (handler != null)
                    handler.sendMessage(msg);
            }
        }
    }

    /**
     * One displayed row: fromid 0 is own and 1 is the other side. type is text, img or a card type
     * handled by formatContent, and time is shown verbatim above the bubble. src and price are
     * used only by goods cards.
     */
    private class WX_TakingModel {
        public String time;
        public String head;
        public String content;
        public String description;
        public int fromid;
        public String type;
        public String price;
        public String src;
    }

    class MyGridViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<FaceModel> list;

        public MyGridViewAdapter(Context context, List<FaceModel> list) {
            mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.face_gridview_cell_layout, null);
            }
            // Each cell is a third of the grid's current height, so three rows fill a page.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getHeight() / 3));
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
            iv.setImageBitmap(list.get(position).getImg());
            // The last position is the delete cell and calls deleteFace; every other cell inserts
            // its face through sendFace. Listeners are set on every call because convertView may
            // come from another position.
            if (position == list.size() - 1) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFace();
                    }
                });
            } else {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFace(list.get(position));
                    }
                });
            }
            return convertView;
        }
    }

    private class FaceModel {
        private int id;
        private Bitmap img;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Bitmap getImg() {
            return img;
        }

        public void setImg(Bitmap img) {
            this.img = img;
        }

        public String getName() {
            // Newline characters are dropped from the stored name before it is written into the
            // input.
            return name.replace("\n", "");
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
