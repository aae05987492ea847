/*
 * Drives the message tab. On every resume it fetches the user's sessions from the server. Sessions
 * that have offline messages are stored, and those messages are downloaded into the local chat
 * table. The visible list is then rebuilt from the local last-message table, and the unread totals
 * feed the main activity's badge. The same pass fetches friend and guardian application counts and
 * starts a background weather request, whose result reaches the main thread through a Handler.
 * init() must run before initView(), because initView reads the database handles that init sets.
 */
package com.torviza.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrelix.doctor.R;
import com.torviza.activity.MainActivity;
import com.torviza.activity.SerachMessagActivity;
import com.torviza.adapter.NewsAdapter;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.ChatMsg;
import com.torviza.bean.FriendsApply;
import com.torviza.bean.GuardianApply;
import com.torviza.chat.ChatMsgutil;
import com.torviza.contacts.ContactsUitl;
import com.torviza.db.ChatManager;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IChatManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.db.PublicDataBaseManager;
import com.torviza.entity.ChatFriend;
import com.torviza.entity.ChatMessage;
import com.torviza.entity.Sessions;
import com.torviza.entity.Weather;
import com.torviza.listener.OnRightItemClickListener;
import com.torviza.ui.chat.ChatActivity;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.DateUtil;
import com.torviza.uitl.ShowDialog;
import com.torviza.uitl.SmartWeatherUrlUtil;
import com.torviza.view.SwipeListView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面中充当消息界面的Fragment
 */
public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener,
		OnRightItemClickListener, View.OnClickListener, IChatManager.OnSetSessionRefreshListener {
	public static int deviceWidth;
	/** 显示内容*/
	private View view;
	/**消息列表控件*/
	private SwipeListView mListView;
	/**消息列表显示数据*/
	private List<Sessions> mList = new ArrayList<Sessions>();
	
	 /**
	  * Handle to the session table; reassigned on every init() call, so it is null until the first
	  * resume.
	  */
	 private IDatabaseManager.IDBMSession sessionDBM;
	/** 消息滑动列表适配器*/
	private  NewsAdapter mAdapter;
	private IChatManager chatManager;
	/**
	 * Static, so every instance of this fragment shares one handle, and each init() call
	 * overwrites it.
	 */
	private static IDatabaseManager.IDBMChatMessage chatMsgDBM;
	/**
	 * The list shown on screen is read from this last-message table, not from the session table.
	 */
	private IDatabaseManager.IDBMLastMessage lastMessageDBM;
	/** 用于获取本地的配置*/
	private SharedPreferences preferences;
	/**
	 * Replaced wholesale by the weather thread with the parsed forecast; the handler only reads
	 * the first entry.
	 */
	private List<Weather> weather = new ArrayList<Weather>();
	private TextView cityName;
	private TextView temperature;
	private TextView phenomenon;
	private ImageView weatherimg;
	private PublicDataBaseManager pData;
	/**
	 * Weather phenomenon names from the string array; their positions become the codes used as
	 * keys in tianqiMap.
	 */
	private String[] tianqis;
	private final int GET_WEATHER = 1;
	/**
	 * Keys are the array index padded to two digits: index 3 becomes "03" and index 12 stays "12".
	 * Forecast codes are looked up here.
	 */
	private Map<String,String> tianqiMap = new HashMap<String, String>();
	/**
	 * Running unread total shown in the main activity's badge. initView and onSetSessionRefresh
	 * rebuild it from scratch, and deleting or opening a session subtracts from it.
	 */
	private int count;
	
	/**
	 * 获取的天气
	 */
	private Handler mHandler = new Handler(){
		// The Handler takes the looper of the thread that created the fragment, so the weather
		// views are updated there and not on the download thread.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case GET_WEATHER:
				Weather wether;
				// Nothing is shown when the forecast failed to parse or came back empty.
				if(weather!=null && weather.size()>0){
					wether = weather.get(0);
					String fa = wether.getFa();
					String fb = wether.getFb();
					String fc = wether.getFc();
					String fd = wether.getFd();
					// A non-empty day code fa selects the day text, the day temperature fc and a
					// "day" icon. Otherwise the night code fb, night temperature fd and a "night"
					// icon are used.
					if(fa!=null && !"".equals(fa)){
						phenomenon.setText(tianqiMap.get(fa));
						temperature.setText(fc+"℃");
						//显示图片
						try {
							// Finds the icon by reflection, reading the R.drawable field named
							// "day" plus the code, so code "07" looks up day07. A missing field
							// throws, the exception is caught, and the previous icon stays.
							int resID = Integer.parseInt(R.drawable.class.getDeclaredField("day"+ fa).get(null).toString());
							weatherimg.setImageResource(resID);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else{
						phenomenon.setText(tianqiMap.get(fb));
						temperature.setText(fd+"℃");
						try {
							// Same reflective lookup for the night icon; a missing field leaves
							// the image unchanged.
							int resID = Integer.parseInt(R.drawable.class.getDeclaredField("night"+ fb).get(null).toString());
							weatherimg.setImageResource(resID);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	/**
	 * 创建页面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent and kept in a field, because initView later finds its child
		// views through it.
		view = inflater.inflate(R.layout.news_fragment, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 页面数据初始化
	 */
	private void init(){
		// Handles are fetched again on every call; later callbacks and initView depend on them
		// being set.
		sessionDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMSession.class, IDatabaseManager.IDBMSession.ID);
		chatMsgDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMChatMessage.class,IDatabaseManager.IDBMChatMessage.ID);
		lastMessageDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMLastMessage.class,
				IDatabaseManager.IDBMLastMessage.ID);
		/** 获取会话列表*/
		new ChatMsgutil().getSession(Web.getgUserID(), 2, new OnResultListener() {
					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						// On failure nothing is stored and initView is not called from here, so
						// the list keeps its previous contents.
						if(isSuccess){
							List<Sessions> list=(List<Sessions>) obj;
							// The reply can arrive after the fragment has left its activity; in
							// that case every step is skipped, including initView, which needs the
							// activity.
							if(getActivity()!=null){
								preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
								// A per-user flag in "userInfo" marks the first load. When the
								// flag is absent, it is set to "true" and committed, and a welcome
								// session from user id 1 is seeded with one offline message and a
								// matching chat row. The seeding therefore happens once per user
								// while the preferences last.
								if(preferences.getString(Web.getgUserID()+"", "false").equals("false")){
									SharedPreferences.Editor editor2 = preferences.edit();
									editor2.putString(Web.getgUserID()+"", "true");
									editor2.commit();
									Sessions sess_kefu = new Sessions();
									sess_kefu.setContent("您好：我是卫健康客服，很高兴为您服务，祝您身体健康。");
									sess_kefu.setUserId(1);
									sess_kefu.setUerType(3);
									sess_kefu.setCreateTime(System.currentTimeMillis());
									sess_kefu.setUserName("卫健康客服");
									sess_kefu.setMsgType(0);
									sess_kefu.setMsgId(0);
									sess_kefu.setSessionId(0);
									sess_kefu.setOffLineCount(1);
									sessionDBM.insert(sess_kefu);
									lastMessageDBM.insert(sess_kefu);
									ChatMessage msg_kefu = new ChatMessage();
									msg_kefu.setSourceUid(1);
									msg_kefu.setDestUid(Web.getgUserID());
									msg_kefu.setSrctype(3);
									msg_kefu.setDesttype(2);
									msg_kefu.setMessageId(0);
									msg_kefu.setMsgtype(0);
									msg_kefu.setContent("您好：我是卫健康客服，很高兴为您服务，祝您身体健康。");
									msg_kefu.setFileSize(100);
									msg_kefu.setTimeLen(100);
									msg_kefu.setStatus(4);
									msg_kefu.setCreateDate(System.currentTimeMillis());
									msg_kefu.setIsread(0);
									msg_kefu.setDirecTion(11);
									chatMsgDBM.insert(msg_kefu);
								}
								if(list!=null &&list.size()>0){
									for(int i=0;i<list.size();i++){
										// Only sessions with pending offline messages are stored
										// and get their messages fetched; the others are skipped.
										if (list.get(i).getOffLineCount()>0) {
											sessionDBM.insert(list.get(i));
											lastMessageDBM.insert(list.get(i));
											final Sessions ss=list.get(i);
											// Asks for getOffLineCount() messages starting just
											// after the session's message id. For example, msgId
											// 40 with 3 offline messages requests 3 messages from
											// 41.
											new ChatMsgutil().getChatMsg(ss.getUserId(), ss.getUerType(), Web.getgUserID(), 2, 1, ss.getMsgId()+1, ss.getOffLineCount(), new OnResultListener() {
												@Override
												public void onResult(boolean isSuccess,
														int errorCode, Object obj) {
													if(isSuccess){
														List<ChatMsg> list=(List<ChatMsg>) obj;
														// Once the fetch succeeds, the session row is
														// deleted; the last-message row inserted above stays
														// and keeps the session in the list.
														sessionDBM.delete(ss);
														if (list!=null &&list.size()>0) {
															// The received list is reversed before insertion, so
															// [c, b, a] is stored in the order a, b, c.
															Collections.reverse(list);
															for(int j=0;j<list.size();j++){
																ChatMessage msg = new ChatMessage();
																msg.setSourceUid(list.get(j).getFromId());//消息发送者Id
																msg.setDestUid(list.get(j).getToId());//消息接收者ID
																msg.setSrctype(ss.getUerType());//消息发送者类型
																msg.setDesttype(2);//消息接收者类型
																msg.setMessageId(list.get(j).getMsgId());//消息会话中所在的ID
																msg.setMsgtype(list.get(j).getMsgType());//消息类型
																msg.setContent(list.get(j).getContent());//消息内容
																msg.setFileSize(list.get(j).getFileSize());//文件大小
																msg.setTimeLen(list.get(j).getTimeLen());//时长
																msg.setStatus(4);//发送状态
																msg.setCreateDate(list.get(j).getCreateTime());//创建时间
																msg.setIsread(0);//是否已读
																msg.setDirecTion(11);//消息方向
																chatMsgDBM.insert(msg);
															}
														}
														// Refreshes once the messages are stored, so their
														// unread counts show.
														if(getActivity()!=null){
															initView();
														}
													}
												}
											});
										}
									}
									// Runs as soon as the requests are sent; each callback
									// refreshes again once its messages are stored.
									sessionDBM.queryAll(session);//加载消息列表
									initView();
								}else{
									// With no sessions from the server, the list is still built
									// from whatever the local table holds.
									initView();
								}
							}
						}
					}
			 });
		//获取好友申请记录
		new ContactsUitl().getSeeFriendsApply(Web.getgUserID(), new OnResultListener() {
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				// Hides the shared waiting dialog whichever request finishes.
				ShowDialog.hideWaitting();
				if(isSuccess){
					List<FriendsApply> list = (List<FriendsApply>) obj;
					if(list != null&&list.size() != 0){
						int count_friend = 0;
						for(int i = 0;i < list.size();i ++){
							// An operate status of 0 is the only case counted as pending.
							if(list.get(i).getOpreateStatus() == 0){
								count_friend++;
							}
						}
							// Not called when the list is empty, so the badge keeps any value set
							// earlier.
							MainActivity.setApply(count_friend);
					}
				}
			}
		});
		//获取监护申请记录
		new ContactsUitl().getSeeGuardianApply(Web.getgUserID(), new OnResultListener() {
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				ShowDialog.hideWaitting();
				if(isSuccess){
					List<GuardianApply> list = (List<GuardianApply>) obj;
					int count_guardian = 0;
					if(list != null&&list.size() != 0){
						for(int i = 0;i < list.size();i ++){
							// Counted the same way as friend applications; the result is passed to
							// the same setApply call.
							if(list.get(i).getOpreateStatus() == 0){
								count_guardian++;
							}
						}
							MainActivity.setApply(count_guardian);
					}
				}
			}
		});
	}
	
	
	
	List<Sessions> session=new ArrayList<Sessions>();
	/**
	 * 数据加载完成之后显示页面
	 */
	public void initView(){
		// Needs an attached activity and a prior init(); both callers check getActivity() first.
		tianqis = getActivity().getResources().getStringArray(R.array.tianqi);
		tianqiMap.clear();
		for(int i=0;i<tianqis.length;i++){
			// Zero-pads single-digit indexes so the keys match two-character forecast codes such
			// as "05".
			if(i<10){
				tianqiMap.put("0"+i, tianqis[i]);
			}else{
				tianqiMap.put(i+"", tianqis[i]);
			}
		}
		mListView = (SwipeListView) view.findViewById(R.id.listview);
		cityName = (TextView) view.findViewById(R.id.cityname);
		cityName.setText(TorviZaApplication.getCityName());
		temperature = (TextView) view.findViewById(R.id.temperature);
		phenomenon = (TextView) view.findViewById(R.id.phenomenon);
		weatherimg = (ImageView) view.findViewById(R.id.weatherimg);
		// Registers this fragment so the chat manager can call onSetSessionRefresh.
		chatManager = ChatManager.getInstance();
		chatManager.setOnSetSessionRefreshListener(this);
		chatManager.setFriend(null);
		pData = PublicDataBaseManager.getInstance(getActivity());
		// mList is the same list instance the adapter was built with, so clearing and refilling it
		// updates the adapter's data in place.
		mList.clear();
		lastMessageDBM.queryAll(mList);
		//统计未读消息数
		count = 0;
		// Adds each session's unread count from the chat table: sessions with 3 and 1 unread give
		// a badge of 4.
		for(int i=0;i<mList.size();i++){
			int unread = chatMsgDBM.queryIsThere(Web.getgUserID(), mList.get(i).getUserId());
			count+=unread;
		}
		MainActivity.setDrop(count);
		// The adapter is created only once, on the first call; later calls reuse it and notify it
		// of the refilled list.
		if (mAdapter == null) {
			mAdapter = new NewsAdapter(getActivity(), mList,mListView.getRightViewWidth());
		} else {
			mAdapter.notifyDataSetChanged();
		}
		mAdapter.setOnRightItemClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		LinearLayout tosearch = (LinearLayout) view.findViewById(R.id.tosearch);
		tosearch.setOnClickListener(this);
		view.findViewById(R.id.search_tcha).setOnClickListener(this);
		// Every rebuild of the view also starts a new weather request.
		initData();
	}
	
	@Override
	public void onResume() {
		// Runs on every return to the tab, so sessions, applications and weather are refetched
		// each time.
		init();
		super.onResume();
	}

	/** 初始化天气*/
	private void initData(){
		try {
			// Any exception while building the URL is caught below, and no request is made.
			final String url = getUrl();
			// The blocking HTTP read runs on its own thread; the parsed result is handed back
			// through mHandler.
			new Thread(){
				public void run() {
					String json = HttpRequest(url);
					if(json!=null){
						JSONObject object = JSONObject.parseObject(json);
						if(object!=null){
							// The forecast array is nested under "f" and then "f1". When "f" is
							// missing, fobj is null and the array string passed on is null.
							String str = object.getString("f");
							com.alibaba.fastjson.JSONObject fobj = JSONObject.parseObject(str);
							String s = fobj == null ? null : fobj.getString("f1");
							weather = JSON.parseArray(s, Weather.class);
							mHandler.sendEmptyMessage(GET_WEATHER);
						}
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取天气地址
	 */
	private String getUrl() throws Exception{
		// The date is formatted to the minute, and the area id is looked up in the local database
		// by the current city name.
		String date = DateUtil.showDate("yyyy-MM-dd HH:mm", System.currentTimeMillis());
		String areaid = pData.queryAreaid(TorviZaApplication.getCityName());
		String type = "forecast_v";
		return SmartWeatherUrlUtil.getInterfaceURL(areaid, type, date);
	}
	
	/**
	 * 删除消息
	 */
	@Override
	public void onRightItemClick(View v, int position) {
		// Subtracts this session's unread count before removing it. Only the last-message row is
		// deleted; its chat messages stay in the chat table.
		int unread = chatMsgDBM.queryIsThere(Web.getgUserID(), mList.get(position).getUserId());
		count-=unread;
		MainActivity.setDrop(count);
		lastMessageDBM.delete(mList.get(position));
		mList.remove(position);
	    mAdapter.notifyDataSetChanged();
	    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Builds the chat partner from the session row. The badge drops by this session's unread
		// count before the chat screen opens.
		Sessions ss=mList.get(position);
		ChatFriend chFriend=new ChatFriend(ss.getUserId(), ss.getUerType(), ss.getSex(),ss.getUserName(), ss.getHeadPortrait());
		Bundle bundle= new Bundle();
		bundle.putSerializable("CHFRIEND", chFriend);
		int unread = chatMsgDBM.queryIsThere(Web.getgUserID(), ss.getUserId());
		count-=unread;
		MainActivity.setDrop(count);
		ActivityJump.jumpActivity(getActivity(), ChatActivity.class,bundle);
	}

	@Override
	public void onClick(View v) {
		// The search bar and the search icon both open the message search screen with state 0.
		switch (v.getId()) {
		case R.id.tosearch:
		case R.id.search_tcha:
			Bundle bun = new Bundle();
			bun.putInt("state", 0);
			ActivityJump.jumpActivity(getActivity(), SerachMessagActivity.class, bun);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSetSessionRefresh() {
		// init() starts new network fetches that later call initView. The lines below rebuild the
		// list and the count from the local table right away. This needs mAdapter, which exists
		// only after initView has run once.
		init();
		mList.clear();
		lastMessageDBM.queryAll(mList);
		//统计未读消息数
		count = 0;
		for(int i=0;i<mList.size();i++){
			int unread = chatMsgDBM.queryIsThere(Web.getgUserID(), mList.get(i).getUserId());
			count+=unread;
		}
		MainActivity.setDrop(count);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Blocking read of the whole response as UTF-8. Lines are joined with no separator, so the
	 * JSON arrives on one line. Returns null only when no stream could be opened.
	 */
	private String HttpRequest(String requestUrl) {
		StringBuffer sb = new StringBuffer();
		InputStream ips = getInputStream(requestUrl);
		InputStreamReader isreader = null;
		if(ips==null){
			return null;
		}
		try {
			isreader = new InputStreamReader(ips, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader bufferedReader = new BufferedReader(isreader);
		String temp = null;
		try {
			while (true) {
				if ((temp = bufferedReader.readLine()) == null)
					break;
				sb.append(temp);
			}
			// Each read error is caught and printed, and whatever was read before it is returned.
			bufferedReader.close();
			isreader.close();
			ips.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Opens a GET connection and returns the response stream, or null when connecting or reading
	 * fails with an IOException. The caller closes the stream.
	 */
	private static InputStream getInputStream(String requestUrl) {
		URL url = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			url = new URL(requestUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.connect();
			in = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (in == null) {
			return in = null;
		}
		return in;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The weather names are rebuilt from resources on the next initView, so dropping them here
		// loses nothing.
		tianqis = null;
	}
}
