/*
 * Hosts the main four-tab screen: a bottom bar of four items swaps the fragment in the main
 * container, and the static position field remembers which tab is shown, while static views let
 * other code update the title and the two count badges. On creation it checks the stored login
 * values and looks up the database interfaces. It then requests groups, friends and
 * customer-service entries and writes each successful non-empty result into local storage. It also
 * starts the chat-server login; when onLogin reports success, every stored chat message is resent
 * one at a time, each send started from the previous one's callback.
 */
package com.torviza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalrelix.doctor.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.torviza.allmedicine.MedicineUtil;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.Cuservice;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.contacts.ContactsUitl;
import com.torviza.db.ChatManager;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IChatManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.ChatFriend;
import com.torviza.entity.ChatMessage;
import com.torviza.entity.Friend;
import com.torviza.entity.Groups;
import com.torviza.entity.Guardias;
import com.torviza.entity.Sessions;
import com.torviza.fragment.ContactsFragment;
import com.torviza.fragment.InfoFragment;
import com.torviza.fragment.NewsFragment;
import com.torviza.fragment.UserFragment;
import com.torviza.listener.OnLoginChatSvrListener;
import com.torviza.ndk.JNICallbackService;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener,OnLoginChatSvrListener {
	
	/**
	 * Index of the selected tab, 0 to 3, used to index bottom_images and bottom_texts. It is
	 * static, so it outlives this instance; it is changed by changeBotton and by the "position"
	 * extra in onCreate.
	 */
	private static int position = 0;// 首页状态
	/**
	 * Icons and labels of the four tabs in tab order: news, record, info, user. They are static,
	 * so the static helpers reach the views of the most recently created instance.
	 */
	private static ImageView[] bottom_images;
	private static TextView[] bottom_texts;
	private long backTime;
	private FragmentManager fm;
	private NewsFragment fg_news;
	private static TextView title;
	private ImageView check_friend;
	private TextView title_news;
	private View basetitle;
	private static TextView newsCount;
	/**
	 * saveSuccess inserts the collected guardias only once ret_count equals all_count, which is 2.
	 */
	private int ret_count = 0;
	private int all_count = 2; 
	private IDatabaseManager.IDBMGroupManager groupDBM;
	private IDatabaseManager.IDBMFriends friendsDBM;
	private IDatabaseManager.IDBMCustomerService cusDBM ;
	private IDatabaseManager.IDBMSession sessionDBM ;
	private IDatabaseManager.IDBMp dbutil;
	private static IDatabaseManager.IDBMChatMessage chatMsgDBM ;
	private IDatabaseManager.IDBMGuardias guarDBM ;
	List<Guardias> guardia = new ArrayList<Guardias>();
	List<Sessions> session = new ArrayList<Sessions>();
	private ContactsUitl contactsUitl;
	private static TextView drop,apply;// 刷新显示数量
	private MedicineUtil medicineUtil =new MedicineUtil();
	private IChatManager chatManager;
	/**
	 * Index, in the list given to sendMessage, of the message being sent; onLogin resets it to 0
	 * before each run.
	 */
	private int sendIndex=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Update checks run on any network, not only Wi-Fi. The chat login listener is set here,
		// well before loginToChatSvr at the end of onCreate, so onLogin can receive the result.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this); // 友盟自动更新检查
		JNICallbackService.setOnLoginChatSvrListener(this);
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);   
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.activity_main);
		contactsUitl = new ContactsUitl();
		// 判断gUserId是否过期
		if (Web.getgUserID() == 0 || Web.getChcode() == null || Web.getUserName() == null) {
			// A user id of 0, or a missing check code or user name, means the stored login is
			// unusable, so push is stopped and the activity is finished.
			JPushInterface.stopPush(this);
			finish();
		}
		
		// Must run before the fetches below, because their callbacks write through groupDBM,
		// friendsDBM and cusDBM.
		initDataDBM();
		basetitle = findViewById(R.id.basetitle);
		fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		LinearLayout news = (LinearLayout) findViewById(R.id.bottom_ll_news);
		LinearLayout contacts = (LinearLayout) findViewById(R.id.bottom_ll_contacts);
		LinearLayout info = (LinearLayout) findViewById(R.id.bottom_ll_info);
		LinearLayout user = (LinearLayout) findViewById(R.id.bottom_ll_user);

		news.setOnClickListener(this);
		contacts.setOnClickListener(this);
		info.setOnClickListener(this);
		user.setOnClickListener(this);

		bottom_images = new ImageView[4];
		bottom_images[0] = (ImageView) this.findViewById(R.id.bottom_image_news);
		bottom_images[1] = (ImageView) this.findViewById(R.id.bottom_image_record);
		bottom_images[2] = (ImageView) this.findViewById(R.id.bottom_image_info);
		bottom_images[3] = (ImageView) this.findViewById(R.id.bottom_image_user);

		bottom_texts = new TextView[4];
		bottom_texts[0] = (TextView) this.findViewById(R.id.bottom_text_news);
		bottom_texts[1] = (TextView) this.findViewById(R.id.bottom_text_record);
		bottom_texts[2] = (TextView) this.findViewById(R.id.bottom_text_info);
		bottom_texts[3] = (TextView) this.findViewById(R.id.bottom_text_user);

		title = (TextView) this.findViewById(R.id.title);
		title_news = (TextView) this.findViewById(R.id.title_news);
		title_news.setOnClickListener(this);
		check_friend = (ImageView) this.findViewById(R.id.check_friend);
		check_friend.setOnClickListener(this);
		// A "position" extra chooses the starting tab; without one, the static position left by an
		// earlier instance, or 0, is kept.
		if (getIntent() != null && getIntent().getExtras() != null) {
			position = getIntent().getExtras().getInt("position", 0);
		}
		bottom_images[position].setSelected(true);
		bottom_texts[position].setSelected(true);
		drop = (TextView) findViewById(R.id.drop);
		apply = (TextView) findViewById(R.id.apply);
		// Each branch sets the title bar for its tab: only the news tab shows check_friend, and
		// only the contacts tab hides the whole basetitle bar. Only the news fragment is kept in a
		// field, so onClick can reuse it.
		if (position == 0) {
			setTitle("消息");
			title_news.setVisibility(View.GONE);
			check_friend.setVisibility(View.VISIBLE);
			basetitle.setVisibility(View.VISIBLE);
			fg_news = new NewsFragment();
			trans.replace(R.id.main_fragment, fg_news);
		
		} else if (position == 1) {
			setTitle("通讯录");
			basetitle.setVisibility(View.GONE);
			title_news.setVisibility(View.GONE);
			check_friend.setVisibility(View.GONE);
			ContactsFragment fgcontacts = new ContactsFragment();
			trans.replace(R.id.main_fragment, fgcontacts);
		} else if (position == 2) {
			setTitle("资讯");
			basetitle.setVisibility(View.VISIBLE);
			title_news.setVisibility(View.GONE);
			check_friend.setVisibility(View.GONE);
			InfoFragment fg_info = new InfoFragment();
			trans.replace(R.id.main_fragment, fg_info);
		} else if (position == 3) {
			basetitle.setVisibility(View.VISIBLE);
			title_news.setVisibility(View.GONE);
			check_friend.setVisibility(View.GONE);
			setTitle("设置");
			UserFragment fg_user = new UserFragment();
			trans.replace(R.id.main_fragment, fg_user);
		}
		trans.commit();
		// Each of the three callbacks ignores a failure or a null or empty list, leaving the
		// stored rows as they were.
		contactsUitl.getAllGroups(Web.getgUserID(), new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					List<Groups> list = (List<Groups>) obj;
					if (list != null && list.size() > 0) {
						// Groups are replaced as a whole, but old rows are deleted only once a
						// non-empty list has arrived, so a failed request keeps the previous
						// groups.
						groupDBM.deleteAll();
						for (int i = 0; i < list.size(); i++) {
							groupDBM.insertGroup(list.get(i).getGroupId(), list.get(i).getGrouptype(), list.get(i).getGroupName());
						}
					}
				}
			}
		});

		contactsUitl.getAllFriends(Web.getgUserID(), 1, 0,new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					List<Friend> list = (List<Friend>) obj;
					if (list != null && list.size() > 0) {
						// Unlike groups, friends and customer-service entries are added through
						// insertList without clearing existing rows first.
						friendsDBM.insertList(list);
					}
				}
			}
		});

		contactsUitl.getCuservice(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					List<Cuservice> list = (List<Cuservice>) obj;
					if (list != null && list.size() > 0) {
						cusDBM.insertList(list);
					}
				}
			}
		});
		// The result of this login arrives through onLogin.
		loginToChatSvr();
	}

	/**
	 * 登录聊天服务器
	 */
	private void loginToChatSvr() {
		// With no stored doctor user the login is skipped, so onLogin is not triggered from here.
		DoctorUserInfo docUser = TorviZaApplication.getUser_2();
		if (docUser != null) {
			JNICallbackService.initLogin(docUser);
		}
	}

	/**
	 * Shows the badge only for a positive count: 1 to 9 appear as the number, 10 or more as "...",
	 * and zero or less hide it. Example: 5 shows "5", 12 shows "...".
	 */
	public static void setDrop(int count) {
		if (count > 0) {
			drop.setVisibility(View.VISIBLE);
			if (count > 9) {
				drop.setText("...");
			} else {
				drop.setText(count+"");
			}
		}else{
			drop.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Unlike setDrop, the full count is shown with no cap, so 25 shows "25"; zero or less hides
	 * the badge.
	 */
	public static void setApply(int count) {
	
		if (count > 0) {
			apply.setVisibility(View.VISIBLE);
			apply.setText(count+"");
		}else{
			apply.setVisibility(View.GONE);
		}
	}

	private void saveSuccess() {
		if(ret_count == all_count){
			guarDBM.insertList(guardia, 0);
		}
	}
	
	
	/**
	 * Each interface is looked up from DatabaseManager by its class and ID; sessionDBM and
	 * chatMsgDBM serve the resend after login.
	 */
	private void initDataDBM(){
		groupDBM = DatabaseManager.
				queryInterface(IDatabaseManager.IDBMGroupManager.class, IDatabaseManager.IDBMGroupManager.ID);
        friendsDBM = DatabaseManager.
				queryInterface(IDatabaseManager.IDBMFriends.class, IDatabaseManager.IDBMFriends.ID);
        cusDBM = DatabaseManager.
				queryInterface(IDatabaseManager.IDBMCustomerService.class, IDatabaseManager.IDBMCustomerService.ID);
        sessionDBM = DatabaseManager.
				queryInterface(IDatabaseManager.IDBMSession.class, IDatabaseManager.IDBMSession.ID);
        dbutil = DatabaseManager.
				queryInterface(IDatabaseManager.IDBMp.class, IDatabaseManager.IDBMp.ID);
        chatMsgDBM = DatabaseManager.
				queryInterface(IDatabaseManager.IDBMChatMessage.class, IDatabaseManager.IDBMChatMessage.ID);
	}

	@Override
	protected void onResume() {
		// Page start and session resume pair with onPageEnd and onPause in onPause, using the
		// simple class name as the page key.
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
			// A transaction is begun on every click but committed only when a different tab is
			// chosen; a click on the current tab or on check_friend leaves it uncommitted.
			FragmentTransaction trans = fm.beginTransaction();
			switch (v.getId()) {
			case R.id.bottom_ll_news:
				if (MainActivity.position != 0) {
					setTitle("消息");
					basetitle.setVisibility(View.VISIBLE);
					title_news.setVisibility(View.GONE);
					check_friend.setVisibility(View.VISIBLE);
					MainActivity.changeBotton(0);
					// The news fragment is reused if it already exists; the other tabs get a new
					// fragment on each switch.
					if (fg_news == null){
						fg_news = new NewsFragment();
					}
					trans.replace(R.id.main_fragment, fg_news);
					trans.commit();
				}
				break;
			case R.id.bottom_ll_contacts:
				if (MainActivity.position != 1) {
					setTitle("通讯录");
					basetitle.setVisibility(View.GONE);
					// Switching to any tab other than news also hides the apply badge.
					apply.setVisibility(View.GONE);
					title_news.setVisibility(View.GONE);
					check_friend.setVisibility(View.GONE);
					MainActivity.changeBotton(1);
					ContactsFragment fgcontacts = new ContactsFragment();
					trans.replace(R.id.main_fragment, fgcontacts);
					trans.commit();
				}
				break;
			case R.id.bottom_ll_info:
				if (MainActivity.position != 2) {
					setTitle("资讯");
					 basetitle.setVisibility(View.VISIBLE);
					apply.setVisibility(View.GONE);
					title_news.setVisibility(View.GONE);
					check_friend.setVisibility(View.GONE);
					MainActivity.changeBotton(2);
					InfoFragment fginfo = new InfoFragment();
					trans.replace(R.id.main_fragment, fginfo);
					trans.commit();
				}
				break;
			case R.id.bottom_ll_user:
				if (MainActivity.position != 3) {
					setTitle("设置");
					 basetitle.setVisibility(View.VISIBLE);
					apply.setVisibility(View.GONE);
					title_news.setVisibility(View.GONE);
					check_friend.setVisibility(View.GONE);
					MainActivity.changeBotton(3);
					UserFragment fguser = new UserFragment();
					trans.replace(R.id.main_fragment, fguser);
					trans.commit();
				}
				break;
				
			case R.id.check_friend:
				// The apply list opens only when TorviZaApplication.isShenhe() returns true;
				// otherwise the click does nothing.
				if (TorviZaApplication.isShenhe()) // 审核
				{
					apply.setVisibility(View.GONE);
					startActivity(new Intent(this, ApplyListActivity.class));
				}
				break;
			}
	}



	/**
	 * 修改主页底部按钮样式，选中和未选中
	 */
	public static void changeBotton(int i) {
		// Selects tab i and deselects the rest. position changes only when i matches a tab, so an
		// i outside 0 to 3 deselects all four and keeps the old position.
		for (int j = 0; j < bottom_images.length; j++) {
			if (j == i) {
				bottom_images[j].setSelected(true);
				bottom_texts[j].setSelected(true);
				position = i;
			} else {
				bottom_images[j].setSelected(false);
				bottom_texts[j].setSelected(false);
			}
		}
	}

	/**
	 * 修改主页顶部标题
	 */
	public static void setTitle(String text) {
		// A String argument resolves to this static overload rather than
		// Activity.setTitle(CharSequence), so calls such as setTitle("消息") write to the title
		// view, not the window title.
		title.setText(text);
	}

	

	@Override
	public void onBackPressed() {
		// Back sends the task to the background instead of finishing, so the current tab and the
		// static state stay as they are; with false, this acts only when the activity is the root
		// of its task.
		moveTaskToBack(false);
	}

	
	@Override
	public void onLogin(int ret, String error) {

		// A ret of 0 means success: the session and message interfaces are looked up again, and
		// every stored chat message is resent in order.
		if(ret == 0){
		System.out.println("---0---聊天服务器"+error);
		sessionDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMSession.class, IDatabaseManager.IDBMSession.ID);
		chatMsgDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMChatMessage.class, IDatabaseManager.IDBMChatMessage.ID);
		List<ChatMessage> msglist = new ArrayList<ChatMessage>();
		chatMsgDBM.queryAll(msglist);
		chatManager = ChatManager.getInstance();
		// An empty store sends nothing; sendMessage needs a non-empty list, because it reads the
		// element at sendIndex.
		if (msglist.size() > 0) {
			sendIndex = 0;
			sendMessage(msglist);
		}
		}else{
		System.out.println("---2---聊天服务器"+error);
		}
	}
	
	/**
	 * Sends msglist.get(sendIndex), where sendIndex is a field. The next message is sent from the
	 * callback of the previous one, so sends never overlap. With 3 messages, sendIndex goes 0, 1, 2,
	 * and sending stops when it reaches 3.
	 */
	private void sendMessage(final List<ChatMessage> msglist){
		
			
			final ChatMessage msg = msglist.get(sendIndex);
			// When a session is stored for the message id, its user becomes the chat friend before
			// sending; otherwise the friend set for the previous send stays in place.
			Sessions ss = sessionDBM.queryMsgId(msg.getMessageId());
			if (ss != null) {
				ChatFriend chFriend = new ChatFriend(ss.getUserId(), ss.getUerType(), ss.getSex(),ss.getUserName(), ss.getHeadPortrait());
				chatManager.setFriend(chFriend);
			}

			chatManager.sendChatMessage(msglist.get(sendIndex), true,new IChatManager.OnSendChatMessageListener() {
				@Override
				public void onSendChatMessage(boolean isSuccess,ChatMessage chatMsg) {
					// Status 2 marks a failed send and 1 a successful one. The index advances
					// either way, so one failure does not stop the rest.
					if (isSuccess == false) {
						msg.setStatus(2);// 发送失败
					} else {
						chatMsg.setStatus(1);// 发送成功；
					}
					sendIndex++;
					if(sendIndex<msglist.size()){
						sendMessage(msglist);
					}
				}
			});
		 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

}
