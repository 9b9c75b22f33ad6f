/*
 * Displays the fields of one message item received in the extras under
 * "DealerReportTeamMessageListItem", and closes when the back view is clicked.
 */
package com.torvifen.home.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.DealerReportTeamMessageListItem;

public class MessageDetailsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_details);
		findViewById(com.baidu.navisdk.R.style.ListView_defListItem).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// With no extras, or no item under that key, the text views keep whatever the layout gives
		// them.
		if (getIntent() != null && getIntent().getExtras() != null) {
			DealerReportTeamMessageListItem comp = (DealerReportTeamMessageListItem) getIntent()
					.getExtras().getSerializable(
							"DealerReportTeamMessageListItem");
			if (comp != null) {
				TextView type = (TextView) findViewById(R.id.type_txt);
				TextView time = (TextView) findViewById(R.id.time_txt);
				TextView account = (TextView) findViewById(R.id.account_txt);
				TextView object = (TextView) findViewById(R.id.object_txt);
				TextView content = (TextView) findViewById(R.id.content_txt);
				// getSendtype, getSenddate, getMsgfrom, getMsgto and getContent fill the type,
				// time, account, object and content views, in that order.
				type.setText(comp.getSendtype());
				time.setText(comp.getSenddate());
				account.setText(comp.getMsgfrom());
				object.setText(comp.getMsgto());
				content.setText(comp.getContent());
			}
		}
	}
}
