/*
 * Runs a one-to-one chat screen. The friend comes from the intent, the history is read from the
 * local message store, and messages are sent and received through the chat manager while the
 * screen is in front. Every row lives in msgList, which the list adapter reads; loading, receiving
 * and sending each change that list and then refresh the list view. Pictures and videos come from
 * the gallery or the camera and are uploaded first, then sent as a message whose content is the
 * uploaded URL; tapping such a row opens a viewer or a player.
 */
package com.torviza.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.activity.VideoPlayActivity;
import com.torviza.activity.ViewPagerActivity;
import com.torviza.app.TorviZaApplication;
import com.torviza.db.ChatManager;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IChatManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.ChatFriend;
import com.torviza.entity.ChatMessage;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.simple.SimpleOnFileUploaderListener;
import com.torviza.uitl.DateUtil;
import com.torviza.uitl.FileSelector;
import com.torviza.view.CreateCardPopupLayout;
import com.torviza.view.TaostShow;
import com.torviza.web.util.Web;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天窗口, started with the extra "CHFRIEND" (ChatFriend). Message types: 0 text, 1 image, 3 video.
 */
public class ChatActivity extends Activity implements View.OnClickListener,
		CreateCardPopupLayout.OnViewTriggerEventListener, IChatManager.OnRecvChatMessageListener {

	private ChatFriend chFriend;
	private ListView lvChat;
	private EditText etInput;
	private ViewPager vpEmotion;
	private ViewPager vpMenu;
	private ChatMsgAdapter adapter;
	/**
	 * The only list behind the adapter: loadMessages rebuilds it, and received and sent messages
	 * are appended at its end.
	 */
	private List<ChatMessage> msgList = new ArrayList<ChatMessage>();
	private IChatManager chatManager;
	private IDatabaseManager.IDBMChatMessage chatMsgDBM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Without a friend there is no one to chat with, so the screen closes before any view or
		// manager is set up.
		chFriend = (ChatFriend) getIntent().getSerializableExtra("CHFRIEND");
		if (chFriend == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.chat_title)).setText(chFriend.getUserName());
		chatManager = ChatManager.getInstance();
		chatMsgDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMChatMessage.class,
				IDatabaseManager.IDBMChatMessage.ID);
		lvChat = (ListView) findViewById(R.id.lvChat);
		etInput = (EditText) findViewById(R.id.etInput);
		vpEmotion = (ViewPager) findViewById(R.id.vpEmotion);
		vpMenu = (ViewPager) findViewById(R.id.vpMenu);
		vpEmotion.setAdapter(new EmotionViewPagerAdapter(this, etInput));
		vpMenu.setAdapter(new ExMenuViewPagerAdapter(this));
		adapter = new ChatMsgAdapter();
		lvChat.setAdapter(adapter);
		// Every row is clickable, but openMedia acts only on picture and video messages, so text
		// rows do nothing.
		lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openMedia(msgList.get(position));
			}
		});
		findViewById(R.id.chat_back).setOnClickListener(this);
		findViewById(R.id.btnEmotion).setOnClickListener(this);
		findViewById(R.id.btnMore).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);
	}

	/**
	 * The manager gets this friend and listener only while the screen is in front. loadMessages
	 * rebuilds the list each time, so the list also reloads after the gallery or camera returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		chatManager.setFriend(chFriend);
		chatManager.setOnRecvChatMessageListener(this);
		loadMessages();
	}

	/**
	 * Clearing both stops received messages from being appended here while another screen is in
	 * front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		chatManager.setFriend(null);
		chatManager.setOnRecvChatMessageListener(null);
	}

	/**
	 * 本地聊天记录, oldest first; unread ones are marked read as they show
	 */
	private void loadMessages() {
		msgList.clear();
		// The limit is Integer.MAX_VALUE, so the whole stored conversation with this friend is
		// read into msgList.
		chatMsgDBM.queryPersonal(Web.getgUserID(), chFriend.getUserType(), chFriend.getUserId(), Integer.MAX_VALUE, msgList);
		for (ChatMessage msg : msgList) {
			// Each unread message is marked read and written back one at a time, so the messages
			// shown here are stored as read.
			if (msg.getIsread() == 0) {
				msg.setIsread(1);
				chatMsgDBM.update(msg);
			}
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message, which is last in the list.
		lvChat.setSelection(msgList.size() - 1);
	}

	@Override
	public void onRecvChatMessage(ChatMessage chatMsg) {
		msgList.add(chatMsg);
		adapter.notifyDataSetChanged();
		lvChat.setSelection(msgList.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_back:
			finish();
			break;
		// The emotion and menu panels never show together: each button hides the other panel and
		// toggles its own.
		case R.id.btnEmotion:
			vpMenu.setVisibility(View.GONE);
			vpEmotion.setVisibility(vpEmotion.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btnMore:
			vpEmotion.setVisibility(View.GONE);
			vpMenu.setVisibility(vpMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btnSend:
			String text = etInput.getText().toString();
			// Input that is only whitespace is ignored. Any other input is sent as typed, spaces
			// included, and the box is cleared.
			if (text.trim().length() > 0) {
				etInput.setText("");
				sendMessage(0, text, 0);
			}
			break;
		}
	}

	private void sendMessage(int msgType, String content, int fileSize) {
		ChatMessage msg = new ChatMessage();
		msg.setSourceUid(Web.getgUserID());
		// Srctype is always 1 for messages sent from here; the destination type comes from the
		// friend.
		msg.setSrctype(1);
		msg.setDestUid(chFriend.getUserId());
		msg.setDesttype(chFriend.getUserType());
		msg.setMsgtype(msgType);
		msg.setContent(content);
		msg.setFileSize(fileSize);
		// The message is added before it is sent, so it appears at once; the send callback only
		// redraws the list so the row's status is shown again.
		msgList.add(msg);
		chatManager.sendChatMessage(msg, false, new IChatManager.OnSendChatMessageListener() {
			@Override
			public void onSendChatMessage(boolean isSuccess, ChatMessage chatMsg) {
				adapter.notifyDataSetChanged();
			}
		});
		adapter.notifyDataSetChanged();
		lvChat.setSelection(msgList.size() - 1);
	}

	/**
	 * 图片和视频: the gallery (FileSelector) answers RESULT_OK with the file's Uri, the camera (MCamera)
	 * answers requestCode 1, resultCode 1 with its local path in "thumb" (a video by its extension).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// Camera result (requestCode 1, resultCode 1) carries its path under "thumb". A path such
		// as "clip.MP4" is lowercased and matches the mp4/3gp pattern, so it goes as type 3; any
		// other path goes as a picture (type 1).
		if (requestCode == 1 && resultCode == 1) {
			String path = data.getStringExtra("thumb");
			uploadFile(path, path != null && path.toLowerCase().matches(".*\\.(mp4|3gp)$") ? 3 : 1);
		} else if (resultCode == RESULT_OK && data.getData() != null) {
			// Gallery result: REQUEST_VIDEO gives type 3, and any other request code, such as
			// REQUEST_PHOTO, gives type 1.
			uploadFile(getPath(data.getData()), requestCode == FileSelector.REQUEST_VIDEO ? 3 : 1);
		}
	}

	private String getPath(Uri uri) {
		// A content Uri is resolved to a file path through the media DATA column. An empty cursor
		// gives null, which uploadFile ignores; a null cursor or any other scheme falls back to
		// the Uri's own path.
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				String path = cursor.moveToFirst() ? cursor.getString(0) : null;
				cursor.close();
				return path;
			}
		}
		return uri.getPath();
	}

	private void uploadFile(final String path, final int msgType) {
		// A path that could not be resolved sends nothing and shows no message.
		if (path == null) {
			return;
		}
		ImageFileManager.getInstance().upload(path, new SimpleOnFileUploaderListener() {
			@Override
			public void onUploadSuccess(int status, String fileUrl, String thumbUrl) {
				// Only status 0 with a URL counts as success. The message then carries the
				// uploaded URL as its content and the local file's length in bytes, cast to int,
				// as its size.
				if (status == 0 && fileUrl != null) {
					sendMessage(msgType, fileUrl, (int) new File(path).length());
				} else {
					TaostShow.showCustomToast("上传失败");
				}
			}

			@Override
			public void onFailure(Exception e) {
				TaostShow.showCustomToast("上传失败");
			}
		});
	}

	private void openMedia(ChatMessage msg) {
		// A picture opens in the pager as a one-item remote list at index 0, and a video opens the
		// player with its URL; other types open nothing.
		if (msg.getMsgtype() == 1) {
			Intent intent = new Intent(this, ViewPagerActivity.class);
			intent.putExtra(ViewPagerActivity.KEY_DATA, new String[] { msg.getContent() });
			intent.putExtra(ViewPagerActivity.KEY_POSTION, 0);
			intent.putExtra(ViewPagerActivity.KEY_ISLOCAL, false);
			startActivity(intent);
		} else if (msg.getMsgtype() == 3) {
			Intent intent = new Intent(this, VideoPlayActivity.class);
			intent.putExtra(VideoPlayActivity.KEY_URL, msg.getContent());
			startActivity(intent);
		}
	}

	@Override
	public void onViewTriggerEvent(View v) {
		// Any trigger event reported through this listener hides the menu panel.
		vpMenu.setVisibility(View.GONE);
	}

	/**
	 * 表情文字显示为表情图片, e.g. "[微笑]" as face000
	 */
	public static CharSequence emotionText(Context context, String text) {
		// A null text shows as empty.
		if (text == null) {
			return "";
		}
		SpannableString ss = new SpannableString(text);
		String[] codes = context.getResources().getStringArray(R.array.emotion_array);
		// The code at index i in emotion_array maps to drawable face%03d, for example index 5 to
		// face005. Every occurrence of that code becomes a 48x48 image span, and the search
		// resumes after each match.
		for (int i = 0; i < codes.length; i++) {
			int start = text.indexOf(codes[i]);
			while (start >= 0) {
				int resId = context.getResources().getIdentifier(String.format("face%03d", i), "drawable",
						context.getPackageName());
				Drawable d = context.getResources().getDrawable(resId);
				d.setBounds(0, 0, 48, 48);
				ss.setSpan(new ImageSpan(d), start, start + codes[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(codes[i], start + codes[i].length());
			}
		}
		return ss;
	}

	/**
	 * One bubble row for a message: text with its faces, or the picture or video it points at.
	 * Sent rows show their status.
	 */
	public static void bindBubble(Context context, View row, boolean isSend, int msgType, String content, long time, int status) {
		((TextView) row.findViewById(R.id.tv_chat_time)).setText(DateUtil.showDate("MM-dd HH:mm", time));
		TextView tvContent = (TextView) row.findViewById(R.id.tv_chat_content);
		ImageView ivContent = (ImageView) row.findViewById(R.id.iv_chat_content);
		// Picture rows show only the image view. Text and video rows show only the text view, with
		// a fixed label in place of a video's URL.
		tvContent.setVisibility(msgType == 1 ? View.GONE : View.VISIBLE);
		ivContent.setVisibility(msgType == 1 ? View.VISIBLE : View.GONE);
		if (msgType == 1) {
			TorviZaApplication.imageLoader.displayImage(content, ivContent, TorviZaApplication.options);
		} else if (msgType == 3) {
			tvContent.setText("[视频]");
		} else {
			tvContent.setText(emotionText(context, content));
		}
		// Only sent rows have a status view: it shows for status 0 and 2 with the matching label
		// and is hidden otherwise.
		if (isSend) {
			TextView tvStatus = (TextView) row.findViewById(R.id.tv_chat_status);
			tvStatus.setVisibility(status == 0 || status == 2 ? View.VISIBLE : View.GONE);
			tvStatus.setText(status == 0 ? "发送中" : "发送失败");
		}
	}

	/**
	 * The two view types keep recycled rows on the right layout: type 1 (right bubble) when the
	 * sender is the current user, type 0 (left bubble) otherwise. Because of this, getView can
	 * reuse convertView without checking its layout.
	 */
	private class ChatMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// getViewTypeCount is 2, so this may return only 0 or 1.
			return msgList.get(position).getSourceUid() == Web.getgUserID() ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMessage msg = msgList.get(position);
			boolean isSend = getItemViewType(position) == 1;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						isSend ? R.layout.chat_item_right : R.layout.chat_item_left, parent, false);
			}
			bindBubble(ChatActivity.this, convertView, isSend, msg.getMsgtype(), msg.getContent(), msg.getCreateDate(),
					msg.getStatus());
			return convertView;
		}
	}
}
