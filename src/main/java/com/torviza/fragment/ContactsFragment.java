/*
 * Shows the user's contacts as an expandable list of groups: it loads them from the server into
 * local databases, then rebuilds the list from those databases. ref() starts five server requests,
 * and each callback bumps ret_count and calls saveSuccess(). Only when all five have answered does
 * saveSuccess() store the guardians, end the pull-to-refresh and call initData(). initData() reads
 * groups, friends, guardians and customer-service staff from the databases into the groups list
 * the adapter shows. Long-pressing a group deletes it on the server, tapping a child opens its
 * details, and a scanned code leads to a confirm dialog that asks the server to add that user.
 */
package com.torviza.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.activity.AddFriendsActivity;
import com.torviza.activity.FriendDetailsActivity;
import com.torviza.activity.SearchContactsActivity;
import com.torviza.adapter.ExpandAdapter;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.Cuservice;
import com.torviza.contacts.ContactsUitl;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.Friend;
import com.torviza.entity.Groups;
import com.torviza.entity.Guardias;
import com.torviza.uitl.ActivityJump;
import com.torviza.view.TaostShow;
import com.torviza.view.XExpandableListView;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment implements ExpandableListView.OnChildClickListener,
		View.OnClickListener, XExpandableListView.IXExpandableListViewListener {
	private RelativeLayout add;

	/**
	 * Database handles are fetched once in initDataDBM(), which onCreateView calls before anything
	 * else, because the callbacks and initData() below all use them.
	 */
	private IDatabaseManager.IDBMGroupManager groupDBM;
	private IDatabaseManager.IDBMFriends friendsDBM;
	private IDatabaseManager.IDBMGuardias guarDBM;
	private IDatabaseManager.IDBMCustomerService cusDBM;

	private ExpandAdapter mAdapter;
	private XExpandableListView mListView;
	private ContactsUitl contactsUitl;
	/**
	 * Flat list of contacts: ref() clears it and refills it from its callbacks, and initData()
	 * replaces it with the database contents before sorting each entry into its group.
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	/**
	 * Groups the adapter renders; after initData() index 0 is the customer-service group it builds
	 * itself.
	 */
	private List<Groups> groups = new ArrayList<Groups>();
	private PopupWindow menuWindow;
	/**
	 * Set only by a pull refresh, so that saveSuccess() shows the finished toast for that case and
	 * not for onResume().
	 */
	private boolean isRef;
	/**
	 * Counts answered requests in the current ref() round; all_count is 5 because ref() starts
	 * exactly five requests: groups, guardians of type 1 and 2, friends and customer service.
	 */
	private int ret_count = 0;
	private int all_count = 5;

	/** dialog需要的变量 */
	private Dialog mdialog;
	/** 二维码中的数据*/
	private String objectCode;
	/**
	 * Integer parsed from after the last '=' of the scanned text, sent along with objectCode when
	 * the add is confirmed.
	 */
	private int wjkUserType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contacts_fragment,
				null);
		initDataDBM();
		contactsUitl = new ContactsUitl();
		mListView = (XExpandableListView) view.findViewById(R.id.listview);
		add = (RelativeLayout) view.findViewById(R.id.add);
		// The adapter is built over the groups list, which initData() clears and refills in place
		// and follows with notifyDataSetChanged().
		mAdapter = new ExpandAdapter(getActivity(), friends, groups);
		mListView.setAdapter(mAdapter);
		mListView.setGroupIndicator(null);
		mListView.setDivider(null);
		mListView.setOnChildClickListener(this);
		// Only pull-to-refresh is enabled, so the empty onLoadMore() is never needed.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setExpandableListViewListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only group header rows carry the "group" tag and their position under
				// R.id.group_position; long presses on other rows do nothing but are still
				// consumed by returning true.
				if (view.getTag() != null && view.getTag().equals("group")) {
					int p = (Integer) view.getTag(R.id.group_position);
					final int groupId = groups.get(p).getGroupId();
					// Groups with id 0, 2 or 3 are refused with a toast before any dialog opens.
					if(groupId==0||groupId==2
							||groupId==3||groupId==0||
							groupId==0){
						Toast.makeText(getActivity(), "该分组不能删除", Toast.LENGTH_SHORT).show();
						return true;
					}
					mListView.collapseGroup(p);
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("确认删除该组吗？");
						builder.setTitle("提示");

						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The group is removed on the server first; only on
										// success are the local row deleted and ref() run to
										// reload everything, so a failed request leaves both
										// copies unchanged.
										new ContactsUitl().getDelGroups(
												Web.getgUserID(), groupId,
												new OnResultListener() {
													@Override
													public void onResult(
															boolean isSuccess,
															int errorCode,
															Object obj) {
														if (isSuccess) {
															groupDBM.deleteGroup(groupId);
															ref();
															Toast.makeText(
																	getActivity(),
																	"好友分组删除成功",
																	Toast.LENGTH_SHORT).show();
														} else {
															Toast.makeText(
																	getActivity(),
																	"好友分组删除失败",
																	Toast.LENGTH_SHORT).show();
														}
													}
												});
									}
								});

						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}
				return true;
			}
		});
		view.findViewById(R.id.tosearch).setOnClickListener(this);
		view.findViewById(R.id.search_contacts).setOnClickListener(this);
		add.setOnClickListener(this);
		
		
		// Initial friend fetch: a non-empty result is stored in the friends database, and
		// initData() runs on any success, including an empty result, so the list fills from the
		// database either way.
		new ContactsUitl().getAllFriends(Web.getgUserID(), 2, 0,
				new OnResultListener() {
					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						if (isSuccess) {
							List<Friend> list = (List<Friend>) obj;
							if (list != null && list.size() > 0) {
								for (int i = 0; i < friends.size() - 1; i++) {
									if (friends.get(i).getUserId() == friends
											.get(i + 1).getUserId()&&friends.get(i).getGroupId()==friends
													.get(i + 1).getGroupId()) {
										friends.remove(i + 1);
									}
								}
								friendsDBM.insertList(list);
							}
							initData();
						}
					}
				});
		return view;
	}

	/**
	 * Each return to the fragment reloads everything from the server through ref() without setting
	 * isRef, so no refresh toast appears.
	 */
	public void onResume() {
		super.onResume();
		ref();
	}

	/**
	 * 本地数据
	 */
	private void initDataDBM() {
		groupDBM = DatabaseManager
				.queryInterface(IDatabaseManager.IDBMGroupManager.class, IDatabaseManager.IDBMGroupManager.ID);
		friendsDBM = DatabaseManager.queryInterface(
				IDatabaseManager.IDBMFriends.class, IDatabaseManager.IDBMFriends.ID);
		guarDBM = DatabaseManager.queryInterface(
				IDatabaseManager.IDBMGuardias.class, IDatabaseManager.IDBMGuardias.ID);
		cusDBM = DatabaseManager.queryInterface(
				IDatabaseManager.IDBMCustomerService.class, IDatabaseManager.IDBMCustomerService.ID);
	}

	/**
	 * Rebuilds the grouped list from the databases. For example, with two staff rows and one
	 * stored group, groups ends up as the customer-service group with two children, followed by
	 * the stored group holding the friends whose group id matches it.
	 */
	private void initData() {
		// 为确保数据不重复
		groups.clear();
		List<Friend> f = new ArrayList<Friend>();
		// The customer-service group is filled directly from the staff table rather than by the
		// group-id matching further down.
		Groups serviceGroup=new Groups(0, -1, 3, "客服");
		groups.add(serviceGroup);
		List<Cuservice> cusList = cusDBM.queryAll();
		for(int i=0;i<cusList.size();i++){
			Cuservice cu=cusList.get(i);
			Friend f1=new Friend(0, cu.getManageUserId(), 3,
					0, cu.getManageUserName(),
					-1, cu.getHeadportrait(), "", "",
					cu.getDescribe(), 0, 0);
			// The first staff member becomes the application-wide friend through
			// TorviZaApplication.setFriend; with no staff rows nothing is set.
			if(i==0){
				TorviZaApplication.setFriend(f1);
			}
			groups.get(0).getFrieList().add(f1);
		}
		List<Groups> g = groupDBM.queryAll();
		groups.addAll(g);

		// Replaces the friends list with the stored rows, dropping what ref() added in memory;
		// ref() also writes fetched friends to the database, so they come back here.
		friends = friendsDBM.queryAll();
		// The guardians saveSuccess stored go under the groups -3 (type 1) and -2 (type 2), as ref()
		// builds them.
		for (Guardias gu : guarDBM.queryAll()) {
			friends.add(new Friend(0, gu.getUserId(), 2, gu.getSex(), gu.getUserName(), gu.getGuardiaType() == 1 ? -3 : -2,
					gu.getHeadPortrait(), gu.getCode(), "", "", 0, 0));
		}
		// 确保数据不重复
		for (int i = 0; i < friends.size(); i++) {
			// Only neighbouring entries with the same user and group are compared, so this relies
			// on the stored order putting such pairs side by side.
			if (i <= friends.size() - 2
					&& friends.get(i).getUserId() == friends.get(i + 1)
							.getUserId()
					&& friends.get(i).getGroupId() == friends.get(i + 1)
							.getGroupId()) {
				friends.remove(i + 1);
			}
		}
		// Each friend is attached to every group with a matching group id; a friend whose id
		// matches no group is not shown.
		for (int i = 0; i < groups.size(); i++) {
			for (int j = 0; j < friends.size(); j++) {
				if (groups.get(i).getGroupId() == friends.get(j).getGroupId())
					groups.get(i).getFrieList().add(friends.get(j));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The group and the tapped friend go to FriendDetailsActivity as serializable extras under
		// "GROUPS" and "FRIEND".
		Groups group = groups.get(groupPosition);
		Intent intent = new Intent(getActivity(), FriendDetailsActivity.class);
		Friend friend = (Friend) mAdapter.getChild(groupPosition, childPosition);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("FRIEND", friend);
		mBundle.putSerializable("GROUPS", group);
		intent.putExtras(mBundle);
		System.out.println(friend.getUserName());
		startActivity(intent);
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.search:
			// Navigation actions run only while TorviZaApplication.isShenhe() returns true;
			// otherwise the click is ignored.
			if (TorviZaApplication.isShenhe()) {
				menuWindow.dismiss();
				Intent intent = new Intent(getActivity(),
						AddFriendsActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tosearch:
		case R.id.search_contacts:
			if (TorviZaApplication.isShenhe()) {
				Bundle bun = new Bundle();
				// The in-memory friend and group lists are handed to the search screen, so it
				// searches what initData() last built.
				bun.putSerializable("friends", (Serializable) friends);
				bun.putSerializable("GROUPS", (Serializable) groups);
				ActivityJump.jumpActivity(getActivity(),
						SearchContactsActivity.class, bun);
			}
			break;

		case R.id.add:
			if (TorviZaApplication.isShenhe()) {
				Intent in = new Intent(getActivity(), AddFriendsActivity.class);
				startActivity(in);
			}
			break;
		case R.id.quxiao:
			mdialog.dismiss();
			break;
		// Confirm button of the scan dialog: it sends the objectCode and wjkUserType parsed in
		// onActivityResult(), and on failure the callback object is shown as the toast text.
		case R.id.queding:
			mdialog.dismiss();
			new ContactsUitl().getAutomaticAddFriends(Web.getgUserID(),objectCode,wjkUserType,
	                new OnResultListener() {
	                    @Override
	                    public void onResult(boolean isSuccess, int errorCode, Object obj) {
	                        if(isSuccess){
	                        	TaostShow.showCustomToast("添加成功");
	                        }else{
	                        	TaostShow.showCustomToast((String)obj);
	                        }
	                    }
	                });
			break;
		case R.id.saoyisao:
			if (TorviZaApplication.isShenhe()) {
				menuWindow.dismiss();
				Intent openCameraIntent = new Intent(getActivity(),
						CaptureActivity.class);
				// Request code 0 is the one onActivityResult() parses.
				startActivityForResult(openCameraIntent, 0);
			}
			break;
		}
	}


	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		// The visible display frame starts below the status bar, so its top edge gives the bar's
		// height in pixels.
		Rect rect = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Results that carry no Intent are skipped.
		if(data!=null){
			switch (requestCode) {
			case 0:
				 String str = data.getExtras().getString("result");
				 // Only scan text containing both "no" and "t" somewhere is treated as an add
				 // code; any other result is ignored.
				 int index = str.indexOf("no");
		         int index1 = str.indexOf("t");
		         if(index>=0&&index1>=0){
		            // objectCode is the text between the first '=' and the last '&', and
		            // wjkUserType is the integer after the last '='. For example, "x?no=AB12&t=2"
		            // gives "AB12" and 2. A result without '&' or with a non-numeric tail is no
		            // card's code and is ignored.
		            try {
		                objectCode = str.substring(str.indexOf("=")+1, str.lastIndexOf("&"));
		                wjkUserType = Integer.parseInt(str.substring(str.lastIndexOf("=")+1));
		            } catch (IndexOutOfBoundsException | NumberFormatException e) {
		                break;
		            }
		            // The dialog opens only after both fields have parsed.
		            showMyDialog();
		         }
		         
				break;

			default:
				break;
			}
		}
	}
	
	private void showMyDialog(){
		  // The dialog's buttons call back into this fragment's onClick(), which is why mdialog is
		  // kept as a field so it can be dismissed there.
		  View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_determine, null);
		  //装载确认事件
	      view.findViewById(R.id.queding).setOnClickListener(this);
		  view.findViewById(R.id.quxiao).setOnClickListener(this);
		  mdialog = new Dialog(getActivity(),R.style.transparentFrameWindowStyle);
		  mdialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		  Window window = mdialog.getWindow();
		  window.setWindowAnimations(R.style.main_menu_animstyle);
		  WindowManager.LayoutParams wl = window.getAttributes();
		  window.setGravity(Gravity.CENTER);
		  // The dialog spans the screen width, wraps its content height and sits centered; a touch
		  // outside closes it without sending any request.
		  wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		  wl.height =ViewGroup.LayoutParams.WRAP_CONTENT;
		  mdialog.onWindowAttributesChanged(wl);
		  mdialog.setCanceledOnTouchOutside(true);
		  mdialog.show();
	}
	
	@Override
	public void onRefresh() {
		// 刷新直接更新
		isRef = true;
		ref();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Starts five independent requests. Every callback increments ret_count whether or not it
	 * succeeded, so saveSuccess() still reaches all_count and ends the refresh when some fail.
	 */
	private void ref() {
		ret_count = 0;
		// 分组
		contactsUitl.getAllGroups(Web.getgUserID(), new OnResultListener() {
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					List<Groups> list = (List<Groups>) obj;
					// Stored groups are replaced only by a non-empty server list; an empty or
					// failed result keeps the old ones.
					if (list != null && list.size() > 0) {
						groupDBM.deleteAll();
						for (int i = 0; i < list.size(); i++) {
							groupDBM.insertGroup(list.get(i).getGroupId(),
									list.get(i).getGrouptype(), list.get(i)
											.getGroupName());
						}
					}
				}
				ret_count++;
				saveSuccess();
			}
		});
		// 监护人，类型1
		guardia.clear();
		friends.clear();
		contactsUitl.getGuardians(Web.getgUserID(), 1,
				new OnResultListener() {
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						if (isSuccess) {
							List<Guardias> list = (List<Guardias>) obj;
							if (list != null && list.size() > 0) {
								// 将获取到的监护人加入
								System.out.println("-----------获取监护人1");
								for (int i = 0; i < list.size(); i++) {
									// Each guardian is marked with type 1 so that initData() can
									// place it correctly after reading it back from the database.
									list.get(i).setGuardiaType(1);
								}
								guardia.addAll(list);
								for (int j = 0; j < list.size(); j++) {
									Guardias gu = list.get(j);
									Friend f = new Friend(0, gu.getUserId(),
											2, gu.getSex(),
											gu.getUserName(), -3, gu
													.getHeadPortrait(), gu
													.getCode(), "", "", 0, 0);
									friends.add(f);
								}
							} else if (list != null && list.size() == 0) {
								guardia.addAll(list);
							}
						} else {
							System.out.println("获取失败");
						}
						ret_count++;
						saveSuccess();
					}
				});
		// 监护人，类型2
		contactsUitl.getGuardians(Web.getgUserID(), 2,
				new OnResultListener() {
					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						if (isSuccess) {
							List<Guardias> list = (List<Guardias>) obj;
							if (list != null && list.size() > 0) {
								// 将获取到的监护人加入
								System.out.println("-----------获取监护人2");
								for (int i = 0; i < list.size(); i++) {
									list.get(i).setGuardiaType(2);
								}
								guardia.addAll(list);
								for (int j = 0; j < list.size(); j++) {
									Guardias gu = list.get(j);
									Friend f = new Friend(0, gu.getUserId(),
											2, gu.getSex(),
											gu.getUserName(),
											-2, gu
													.getHeadPortrait(), gu
													.getCode(), "", "", 0, 0);
									friends.add(f);
								}
							} else if (list != null && list.size() == 0) {
								guardia.addAll(list);
							}
						} else {
							System.out.println("获取失败");
						}
						ret_count++;
						saveSuccess();
					}
				});
		// 好友
		contactsUitl.getAllFriends(Web.getgUserID(), 2, 0,
				new OnResultListener() {
					@Override
					public void onResult(boolean isSuccess, int errorCode,
							Object obj) {
						if (isSuccess) {
							List<Friend> list = (List<Friend>) obj;
							if (list != null && list.size() > 0) {
								// Fetched friends go both to memory and to the database;
								// initData() later reads them back from the database.
								friends.addAll(list);
								friendsDBM.insertList(list);
							}
						}
						ret_count++;
						saveSuccess();
					}
				});
		
	     //获取客服
		contactsUitl.getCuservice(new OnResultListener() {
				@Override
				public void onResult(boolean isSuccess, int errorCode,
						Object obj) {
					if(isSuccess){
						List<Cuservice> list=(List<Cuservice>) obj;
						if(list!=null&&list.size()>0){
							cusDBM.insertList(list);
						}
					}
					ret_count++;
					saveSuccess();
				}
			});

	}

	// 监护人监护
	List<Guardias> guardia = new ArrayList<Guardias>();

	/**
	 * 获取数据成功
	 */
	private void saveSuccess() {
		// The body runs only on the call that makes ret_count reach all_count; earlier calls
		// return without effect.
		if (ret_count == all_count) {
			if (isRef) {
				TaostShow.showCustomToast("刷新完成");
			}
			isRef = false;
			// 监护人
			guarDBM.insertList(guardia, 0);
			mListView.stopRefresh();
			// The list header shows the time of the last completed refresh as hours and minutes.
			mListView.setRefreshTime(""
					+ DateFormat.format("HH:mm", System.currentTimeMillis()));
			initData();
		}
	}

}
