/*
 * Backs a list of DCCItem rows from which one row is picked to receive the guest held in
 * guestDataReturn, and marks with okButton the row whose advid matches the guest's current advid.
 * Tapping a row's selection view shows a confirmation DialogTips. On confirm, and only when CSTNet
 * reports a network, two background runnables post form data: UpdateThread sends the new
 * assignment and FixRecordThread sends a log entry. Both report back through the shared UIHandler
 * with message codes, and the update and fixbusy flags keep each request from running twice at
 * once. After a successful update the handler opens CSTReportServiceGuestDataEditActivity and
 * finishes the hosting Activity.
 */
package com.torvifen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DCCItem;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataEditActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ReportServiceSelectionAdapter extends BaseAdapter {

  private final Context            mContext;
  /**
   * Rows shown by the list, read by index only and never modified here, so a stored position stays
   * valid only while the caller leaves the list unchanged.
   */
  private final List<DCCItem>      ManagerUserList;

  private NGOImageLoader           imageLoader;

  /**
   * Reassigned on every getView call, so the handler shows and hides whichever row's bar was bound
   * last.
   */
  private ProgressBar              progressBar;

  /**
   * Index of the row last tapped; both worker threads and the handler read the chosen row through
   * it, so it must be set before a request starts.
   */
  private int                      selectPosition;

  /**
   * Reassigned on every getView call, so it holds whichever row was bound last.
   */
  private DCCItem                  contact;

  private UpdateThread             updateThread;
  private FixRecordThread          fixRecordThread;

  private UIHandler                handler;

  /**
   * update and fixbusy are set before a request thread starts and cleared by the handler when that
   * request's reply arrives; gotoNext becomes true only after a successful update.
   */
  private boolean                  update;
  private boolean                  fixbusy;
  private boolean                  gotoNext;

  /**
   * Sent as the aid parameter of both requests and passed unchanged to the next screen.
   */
  private MainReturn               returnResult;
  private GuestDataReturn          guestDataReturn;
  private String                   uid;

  /**
   * Written by both worker threads; the handler reads it for code 16, so it holds whichever reply
   * arrived last.
   */
  private SendFeedBackReturn       sendFeedBackReturn;

  public ReportServiceSelectionAdapter(Context context, List<DCCItem> contactlist, MainReturn returnResult,
      GuestDataReturn guestDataReturn, String uid) {
    mContext = context;
    ManagerUserList = contactlist;
    imageLoader = new NGOImageLoader(context);
    this.returnResult = returnResult;
    this.guestDataReturn = guestDataReturn;
    this.uid = uid;
  }

  public void setGoToNext(boolean value) {
    gotoNext = value;
  }

  public boolean getGoToNext() {
    return gotoNext;
  }

  @Override
  public int getCount() {
    return ManagerUserList.size();
  }

  @Override
  public Object getItem(int position) {
    return ManagerUserList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position itself serves as the id.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // A fresh row view is inflated on every call and convertView is not reused, so each call also
    // builds new listeners bound to this position.
    convertView = layoutInflater.inflate(R.layout.saselection_item, null);

    contact = ManagerUserList.get(position);

    // 头像
    ImageView avatar = (ImageView) convertView.findViewById(R.id.picture);
    // The avatar is loaded only for a non-empty face string; otherwise the ImageView is left as
    // inflated.
    if (contact != null && contact.getWface() != null && !contact.getWface().equals("")) {
      imageLoader.DisplayImage(contact.getWface(), avatar, "people");
    }

    TextView name = (TextView) convertView.findViewById(R.id.name);
    name.setText(contact.getNickName());

    TextView lContent = (TextView) convertView.findViewById(R.id.lContent);
    if (contact != null && contact.getStatis() != null) {
      // The literal text "null" is treated as absent, so the view keeps its inflated text.
      if (!contact.getStatis().equals("null")) {
        lContent.setText(contact.getStatis());
      }
    }

    progressBar = (ProgressBar) convertView.findViewById(R.id.login_processbar);
    final ImageButton okButton = (ImageButton) convertView.findViewById(R.id.okbutton);
    // The tick shows only on the row whose advid equals the guest's current advid; a row with a
    // null advid keeps its inflated visibility.
    if (contact != null && contact.getAdvid() != null) {
      if (guestDataReturn.getAdvidid().equals(contact.getAdvid())) {
        okButton.setVisibility(View.VISIBLE);
      } else {
        okButton.setVisibility(View.GONE);
      }
    }
    View avatarView = convertView.findViewById(R.id.selectionview);
    avatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        selectPosition = position;
        // The guest's advid from before this tap is kept so the dismiss listener can put it back.
        final String selectAdvid = guestDataReturn.getAdvidid();

        // The guest is tentatively given the tapped row's advid, so this row shows the tick while
        // the dialog is open.
        guestDataReturn.setAdvidid((ManagerUserList.get(selectPosition)).getAdvid());
        if (guestDataReturn.getAdvidid().equals((ManagerUserList.get(selectPosition)).getAdvid()) &&
            selectPosition == position) {
          okButton.setVisibility(View.VISIBLE);
        } else {
          okButton.setVisibility(View.GONE);
        }

        // Makes every visible row rebind, which redraws each tick against the tentative advid.
        notifyDataSetInvalidated();

        if (contact.getNickName() != null) {
          DialogTips dialog = new DialogTips(mContext, "亲，确定要将" + guestDataReturn.getName() +
              "分配给" + (ManagerUserList.get(selectPosition)).getNickName() + "吗？",
              "确定", "取消", "提示", true);
          dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int userId) {
              // Created inside a click, so it runs on the UI thread; both worker threads post to
              // whichever instance this field holds when they finish.
              handler = new UIHandler();
              dialogInterface.dismiss();
              // A net type of zero is treated as no connection, in which case nothing is sent and
              // only a toast appears.
              if (CSTNet.getNetType(mContext) != 0) {
                // Each request starts only if its own flag is clear; for example, while an earlier
                // update is still pending, only the log request can start.
                if (!update) {
                  update = true;
                  progressBar.setVisibility(View.VISIBLE);
                  updateThread = new UpdateThread();
                  new Thread(updateThread).start();
                }

                if(!fixbusy){
                  fixbusy = true;
                  progressBar.setVisibility(View.VISIBLE);
                  fixRecordThread = new FixRecordThread();
                  new Thread(fixRecordThread).start();
                }
              } else {
                Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT)
                    .show();
              }
            }
          });

          dialog.SetOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
              okButton.setVisibility(View.GONE);
              // Restores the advid saved before the tap; the code 8 case writes the chosen advid
              // back into the guest before passing it on.
              guestDataReturn.setAdvidid(selectAdvid);
            }
          });

          dialog.show();
        }

      }
    });

    return convertView;
  }

  class UpdateThread implements Runnable {
    @SuppressWarnings("unchecked")
    public void run() {
      // The finally block always sends a message: code 8 with the parsed reply, or code 7 with the
      // exception text.
      Message message = new Message();
      String temp = null;
      try {
        String api = "http://203.0.113.10/5/index.php?mod=aindex&code=upservice";
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
        parames.add(new BasicNameValuePair("uid", uid));
        // The chosen row is read through selectPosition when the thread runs, not when it was
        // started.
        parames.add(new BasicNameValuePair("advid", (ManagerUserList.get(selectPosition)).getAdvid()));
        parames.add(new BasicNameValuePair("advname", (ManagerUserList.get(selectPosition)).getNickName()));

        temp = Netlibrary.PostData2Url(api, parames);
        SendFeedBackReturn updateReturn = JsonHelper.toSendFeedBackReturn(temp);
        sendFeedBackReturn = updateReturn;
        message.obj = updateReturn;
        message.what = 8;
      } catch (Exception e) {
        message.obj = e.getMessage();
        message.what = 7;
      } finally {
        handler.sendMessage(message);
      }
    }
  }

  class FixRecordThread implements Runnable {
    @SuppressWarnings("unchecked")
    public void run() {
      Message message = new Message();
      try {
        String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
        parames.add(new BasicNameValuePair("uid", uid));
        // Every log entry sends fixed id and type values, and its content names the chosen row's
        // nickname.
        parames.add(new BasicNameValuePair("id", "0"));
        parames.add(new BasicNameValuePair("prefix", "【选择顾问】"));
        parames.add(new BasicNameValuePair("type", "0"));
        parames.add(new BasicNameValuePair("content", "将客户分配给" + (ManagerUserList.get(selectPosition)).getNickName()));

        // Adds the stored user name
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An empty string is sent when no name has been stored.
        String getName = sp.getString("name", "");
        parames.add(new BasicNameValuePair("name", getName));

        String temp = Netlibrary.PostData2Url(api, parames);
        sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
        // Code 16 carries no object; the handler reads the reply from sendFeedBackReturn instead.
        message.what = 16;
      } catch (Exception e) {
        message.obj = e.getMessage();
        message.what = 30;
      } finally {
        // The message is dropped if no handler has been created yet.
        if (handler != null) {
          handler.sendMessage(message);
        }
      }
    }
  }

  /**
   * Handles every result message on the UI thread, so it can update views and show toasts, which
   * the worker threads cannot.
   */
  @SuppressLint("HandlerLeak")
  class UIHandler extends Handler {
    public UIHandler() {
    }

    public UIHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // A failed update clears its flag and reopens the confirmation dialog; confirming again
      // retries only the update, not the log entry.
      case 7:
        update = false;
        DialogTips dialog = new DialogTips(mContext, "亲，确定要将" + guestDataReturn.getName() + "分配给" +
            (ManagerUserList.get(selectPosition)).getNickName() + "吗？", "确定", "取消", "提示", true);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int userId) {
            handler = new UIHandler();
            dialogInterface.dismiss();
            if (CSTNet.getNetType(mContext) != 0) {
              if (!update) {
                update = true;
                progressBar.setVisibility(View.VISIBLE);
                updateThread = new UpdateThread();
                new Thread(updateThread).start();
              }
            } else {
              Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
            }
          }
        });
        dialog.show();
        break;

      // A failed log entry clears its flag and shows a link error toast, leaving the progress bar
      // unchanged.
      case 30:
        fixbusy = false;
        Toast.makeText(mContext, mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
        break;

      case 16:
        fixbusy = false;
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }
        // A reply counts as successful only when its sys block exists and ret is 100; otherwise a
        // request error toast is shown.
        if (sendFeedBackReturn.getSys() == null
            || (sendFeedBackReturn.getSys() != null && 100 != sendFeedBackReturn
                .getSys().getRet())) {
          Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT)
              .show();
        }
        break;

      case 8:
        update = false;
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }
        SendFeedBackReturn updateReturn = (SendFeedBackReturn) msg.obj;
        // Uses the same success rule as code 16, but reads the reply from the message object, so a
        // null reply also counts as failure.
        if (updateReturn == null || updateReturn.getSys() == null
            || 100 != updateReturn.getSys().getRet()) {
          Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT)
              .show();
          break;
        }
        // On success the chosen row's nickname and advid are written into the guest, and both
        // serializable objects travel to the next screen in the bundle.
        gotoNext = true;
        Intent intent = new Intent();
        intent.setClass(mContext, CSTReportServiceGuestDataEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putSerializable("returnResult", returnResult);
        guestDataReturn.setAdvidname((ManagerUserList.get(selectPosition)).getNickName());
        guestDataReturn.setAdvidid((ManagerUserList.get(selectPosition)).getAdvid());
        bundle.putSerializable("guestDataReturn", guestDataReturn);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Context is then cast to Activity and finished, so the adapter must be built with an
        // Activity or this cast throws.
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
        break;
      }
    }
  }

}
