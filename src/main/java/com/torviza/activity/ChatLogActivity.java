/*
 * Shows the chat history with one friend and fetches earlier pages on pull-to-refresh. The friend
 * comes from the CHFRIEND extra, and without it the activity closes. onCreate requests 20 messages
 * with cursor 0 and stores them reversed. Each refresh passes the message id of the top row as the
 * cursor and puts the reversed batch above the current rows. Load-more is off, and onLoadMore does
 * nothing.
 */
package com.torviza.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.ChatMsgLogAdapter;
import com.torviza.bean.ChatMsg;
import com.torviza.chat.ChatMsgutil;
import com.torviza.entity.ChatFriend;
import com.torviza.view.TaostShow;
import com.torviza.view.XListView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天记录窗口
 */
public class ChatLogActivity extends BaseTitleActivity implements XListView.IXListViewListener{
	
	private ChatFriend chFriend;
	private XListView lvChatContent;
	private ChatMsgLogAdapter maAdapter;
	private List<ChatMsg> msgList = new ArrayList<ChatMsg>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatlog);

		// Needed before the title and adapter are set up, since both read the friend.
		chFriend = (ChatFriend) getIntent().getSerializableExtra("CHFRIEND");
		if(chFriend == null) {
			finish();
			return;
		}
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName(chFriend.getUserName());
		lvChatContent = (XListView) findViewById(R.id.lvChatContent);
		maAdapter = new ChatMsgLogAdapter(this,msgList, chFriend);
		lvChatContent.setAdapter(maAdapter);
		lvChatContent.sethidefoot();
		lvChatContent.setPullRefreshEnable(true);
		lvChatContent.setPullLoadEnable(false);
		lvChatContent.setXListViewListener(this);
		lvChatContent.setRefreshTime(""+DateFormat.format("HH:mm", System.currentTimeMillis()));
		
		// The sixth argument is the cursor, 0 for the first load, and the seventh is the page
		// size, 20; onRefresh reuses the same slots.
		new ChatMsgutil().getChatMsg(Web.getgUserID(), 1,
				chFriend.getUserId(), chFriend.getUserType(), 
				1, 0, 20, new OnResultListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						if (isSuccess) {
							List<ChatMsg> list = (List<ChatMsg>) obj;
							// A null or empty result leaves the list untouched; otherwise the rows
							// are shown in the reverse of the server's order.
							if (list != null && list.size() > 0) {
								msgList.clear();
								System.out.println("---------"+list.size());
								msgList.addAll(list);
								Collections.reverse(msgList);
								maAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * 提取更多聊天记录
	 */
	@Override
	public void onRefresh() {
		// With no rows there is no top message id to page from, so the refresh stops with a toast.
		if(msgList.size()<=0){
			lvChatContent.stopRefresh();
			lvChatContent.setRefreshTime(""+DateFormat.format("HH:mm", System.currentTimeMillis()));
			TaostShow.showCustomToast("没有聊天记录");
			return;
		}
		// The cursor is the top row's message id, not a page number.
		int page = msgList.get(0).getMsgId();
		new ChatMsgutil().getChatMsg(Web.getgUserID(), 1,
				chFriend.getUserId(), chFriend.getUserType(), 
				1, page, 20, new OnResultListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						// Called before the success check, so the pull header resets on failure
						// too.
						lvChatContent.stopRefresh();
						if (isSuccess) {
							List<ChatMsg> batch = (List<ChatMsg>) obj;
							if (batch != null && batch.size() > 0) {
								// Worked example: current rows [A,B] and a server batch [D,C]
								// reverse to [C,D], and appending the old rows gives [C,D,A,B].
								Collections.reverse(batch);
								batch.addAll(msgList);
								msgList.clear();
								msgList.addAll(batch);
								maAdapter.notifyDataSetChanged();
							}
							// The completion toast and the refresh time run on success even when
							// the batch is empty.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplication(), "刷新完成", Toast.LENGTH_SHORT).show();
									lvChatContent.setRefreshTime(""+DateFormat.format("HH:mm", System.currentTimeMillis()));	
								}
							});
							
						}
					}
				});
	}

	@Override
	public void onLoadMore() {
		
	}
}
