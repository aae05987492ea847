/*
 * Live search over locally stored chat messages. Every text change calls filterData, which
 * re-reads the chat-message database interface and then filters the result in memory. With state 0
 * it loads all messages and keeps only those whose source and destination types are both 1 or 2.
 * With state 1 it loads the personal conversation between the current user and friendId. A message
 * matches when its content contains the query, or when CharacterParser.getSelling of the content
 * starts with it. The matches are shown in the list, otherwise a no-result view is shown.
 */
package com.torviza.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.adapter.SearchMessageAdapter;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.ChatMessage;
import com.torviza.uitl.CharacterParser;
import com.torviza.view.ClearEditText;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

public class SerachMessagActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private ListView mListView;
	private TextView wujieguo;
	private CharacterParser characterParser;
	/**
	 * Read from the "state" extra; only 0 and 1 load messages, so any other value makes every
	 * search show the empty view.
	 */
	private int state;
	/**
	 * Only read when state is 1.
	 */
	private int friendid;
	private IDatabaseManager.IDBMChatMessage chatMsgDBM;
	/**
	 * Starts empty when handed to the adapter; results are later pushed with setData.
	 */
	List<ChatMessage> list = new ArrayList<ChatMessage>();
	private SearchMessageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchmessage);
		setTitleName("聊天搜索");
		setTitltImg(R.drawable.icon_txldh_back);
		findViewById(R.id.back).setOnClickListener(this);
		state = this.getIntent().getExtras().getInt("state");
		if (state == 1) {
			friendid = this.getIntent().getExtras().getInt("friendId");
		}
		chatMsgDBM = DatabaseManager
				.queryInterface(com.torviza.db.IDatabaseManager.IDBMChatMessage.class,
						IDatabaseManager.IDBMChatMessage.ID);
		wujieguo = (TextView) findViewById(R.id.wujieguo);
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new SearchMessageAdapter(SerachMessagActivity.this, list);
		mListView.setAdapter(mAdapter);
		final ClearEditText edittext = (ClearEditText) findViewById(R.id.search_chat);
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// No caching: every keystroke queries the database again.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void filterData(String filterStr) {
		List<ChatMessage> filteredList = new ArrayList<ChatMessage>();
		List<ChatMessage> allMessage = new ArrayList<ChatMessage>();
		if (state == 0) {
			allMessage.clear();
			chatMsgDBM.queryAllMessage(allMessage);
			// keep only messages whose source and destination types are 1 or 2
			for (int i = 0; i < allMessage.size(); i++) {
				if (!(allMessage.get(i).getSrctype() == 1 || allMessage.get(i)
						.getSrctype() == 2)
						|| !(allMessage.get(i).getDesttype() == 1 || allMessage
								.get(i).getDesttype() == 2)) {
					// Decrementing i after a removal makes the loop revisit the same index, which
					// now holds the next element. Example: removing index 3 shifts old index 4 to
					// 3, and i-- followed by i++ checks 3 again.
					allMessage.remove(i);
					i--;
				}
			}
		} else if (state == 1) {
			allMessage.clear();
			// Fills allMessage with the messages between the current user id and friendid.
			chatMsgDBM.queryPersonal(Web.getgUserID(), Integer.MAX_VALUE,
					friendid, Integer.MAX_VALUE, allMessage);
		}
		characterParser = CharacterParser.getInstance();
		// An empty query leaves filteredList empty, so clearing the box shows the no-result view,
		// not every message.
		if (!TextUtils.isEmpty(filterStr)) {
			filteredList.clear();
			if (allMessage != null && allMessage.size() != 0) {
				for (ChatMessage message : allMessage) {
					String content = message.getContent();
					if (content.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(content).startsWith(
									filterStr.toString())) {
						filteredList.add(message);
					}
				}
			}
		}
		// When nothing matches, the adapter keeps its previous rows and the list is only hidden.
		if (filteredList.size() != 0 && filteredList != null) {
			mAdapter.setData(filteredList);
			mListView.setVisibility(View.VISIBLE);
			wujieguo.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			wujieguo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}

	}
}
