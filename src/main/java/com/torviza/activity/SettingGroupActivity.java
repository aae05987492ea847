/*
 * Edits which groups of one type a friend belongs to, and can create a new group and put the
 * friend in it. initData reads every group of the type and the friend's stored rows from the local
 * database, then marks each group as member or not, with the selection starting equal to
 * membership. Ticking a row changes only its selection. Confirm compares selection with
 * membership, sends removals and additions as two server requests, and mirrors each success into
 * the local friend table. set_count counts finished halves, and setSuccess closes the screen once
 * both are done.
 */
package com.torviza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.SettingGroupAdapter;
import com.torviza.contacts.ContactsUitl;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.Friend;
import com.torviza.entity.Groups;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.List;

public class SettingGroupActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private Friend friend;
	private SettingGroupAdapter mAdapter;
	/**
	 * Groups of groupType; each carries the isIn and isSelect flags that confirm compares.
	 */
	private List<Groups> list = new ArrayList<Groups>();
	/**
	 * Local rows for this friend, each holding one group id.
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	private ListView mListView;
	private LayoutInflater mInflater;
	private Dialog myDialog;
	private EditText groupsName;
	private RelativeLayout addGroups;
	private int groupType;
	private IDatabaseManager.IDBMFriends friendsDBM;
	private IDatabaseManager.IDBMGroupManager groupDBM;
	/**
	 * Halves of the current confirm that are done, removal and addition; setSuccess closes the
	 * screen when this equals set_all.
	 */
	private int set_count = 0;
	private int set_all = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_group);
		// Without the extra the type is 0, and only groups of that type are listed.
		groupType = this.getIntent().getIntExtra("GROUPTYPE", 0);
		friend = (Friend) this.getIntent().getSerializableExtra("USERINFO");
		if(friend == null){
			finish();
			return;
		}
		
		// Must run before the adapter is built. initData replaces list and friends with new query
		// results, so an adapter made earlier would hold the old empty lists.
		initData();
		mListView = (ListView) findViewById(R.id.listview);
		addGroups = (RelativeLayout) findViewById(R.id.addGroups);
		addGroups.setOnClickListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		
		mAdapter = new SettingGroupAdapter(this,list,friends);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
	}
	
	private void initData() {
		list.clear();
		friends.clear();
		
		groupDBM = DatabaseManager.queryInterface(
				IDatabaseManager. IDBMGroupManager.class,
				IDatabaseManager. IDBMGroupManager.ID);
		list = groupDBM.queryGroupTypeAll(groupType);
		
		friendsDBM = DatabaseManager.queryInterface(
				IDatabaseManager. IDBMFriends.class,
				IDatabaseManager. IDBMFriends.ID);
		friends = friendsDBM.queryFriendIdAll(friend.getUserId());
		// Both flags start false, then any friend row with the group's id sets both true. Example:
		// groups 3, 5 and 7 with one friend row for group 5 leave only group 5 marked as member
		// and selected.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setIsIn(false);
			list.get(i).setIsSelect(false);
			for (int j = 0; j < friends.size(); j++) {
				if(list.get(i).getGroupId() == friends.get(j).getGroupId()){
					list.get(i).setIsIn(true);
					list.get(i).setIsSelect(true);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row view is cast to CheckBox, so the adapter must supply CheckBox rows; its
		// state becomes the group's selection while membership stays as loaded.
		CheckBox cb = (CheckBox) view;
		list.get(position).setIsSelect(cb.isChecked());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.addGroups:
			showMyDialog();
			break;
		case R.id.cancel:
			myDialog.dismiss();
			break;
		case R.id.queren:
			//添加分组
			if(TextUtils.isEmpty(groupsName.getText().toString())){
				TaostShow.showCustomToast("分组名称不能为空");
			}else{
				final String groupName = groupsName.getText().toString();
				myDialog.dismiss();
				new ContactsUitl().getNewGroups(Web.getgUserID(), groupType, groupName, 
						new OnResultListener() {
							@Override
							public void onResult(boolean isSuccess, int errorCode, Object obj) {
								if(isSuccess){
									// On success the result's text is parsed as the new group id,
									// and the group is saved locally before the friend is added to
									// it.
									final int groupId = Integer.parseInt(obj.toString());
									
									groupDBM.insertGroup(groupId, groupType, groupName);
									
									// Passes only the new id; if this call fails nothing is shown
									// and the screen stays open, with the group already created.
									new ContactsUitl().addFriendsOtherGroups(Web.getgUserID(), 0, groupId+"",
											friend.getUserId(), new OnResultListener() {
												@Override
												public void onResult(boolean isSuccess, int errorCode, Object obj) {
													if(isSuccess){
														friend.setGroupId(groupId);
														friendsDBM.insert(friend);
														TaostShow.showCustomToast(obj.toString());
														finish();
													}
												}
											});
								}
							}
						});
				
			}
			break;
		case R.id.confirm:
			ShowDialog.showWaitting();
			// Each confirm counts its own two halves, also after an earlier one failed.
			set_count = 0;
			StringBuffer delGroups = new StringBuffer();
			StringBuffer addGroups = new StringBuffer();
			final List<Integer> deList = new ArrayList<Integer>();
			final List<Integer> addList = new ArrayList<Integer>();
			
			// Member and selected is unchanged, member but unselected goes to removal, and not
			// member but selected goes to addition. Example: group 5 as member and unticked plus
			// group 7 ticked give removal 5, and addition 7,.
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getIsIn() && list.get(i).getIsSelect()){
					continue;
				}else if(list.get(i).getIsIn() && !list.get(i).getIsSelect()){
					delGroups.append(list.get(i).getGroupId()+",");
					deList.add(list.get(i).getGroupId());
				}else if(!list.get(i).getIsIn() && list.get(i).getIsSelect()){
					addGroups.append(list.get(i).getGroupId()+",");
					addList.add(list.get(i).getGroupId());
				}
			}
			
			// The substring drops the trailing comma, so 5,8, is sent as 5,8.
			if(delGroups.length() >0){
				new ContactsUitl().getDelGroupsFriends(Web.getgUserID(), 
						delGroups.substring(0, delGroups.length()-1), friend.getUserId(), 
						new OnResultListener() {
							@Override
							public void onResult(boolean isSuccess, int errorCode, Object obj) {
								if(isSuccess){
									set_count ++;
									// Local rows for the removed groups are deleted only after the
									// server agrees.
									friendsDBM.delete(friend.getUserId(), deList);
									setSuccess();
									System.out.println("---设置分组 成功");
								}else{
									ShowDialog.hideWaitting();
									Toast.makeText(SettingGroupActivity.this, "设置分组失败", Toast.LENGTH_LONG).show();
									System.out.println("---设置分组失败");
								}
							}
						});
			}else{
				// An empty half counts as done at once, so the total can still reach set_all.
				set_count ++;
				setSuccess();
			}
			
			if(addGroups.length() >0){
				new ContactsUitl().addFriendsOtherGroups(Web.getgUserID(), 0, 
						addGroups.substring(0, addGroups.length()-1),friend.getUserId(),
						new OnResultListener() {
					@Override
					public void onResult(boolean isSuccess, int errorCode, Object obj) {
						if(isSuccess){
							set_count ++;
							for (int i = 0; i < addList.size(); i++) {
								// The one friend object is given each added group id before its
								// insert, so one row per group is written and the object ends up
								// holding the last id.
								friend.setGroupId(addList.get(i));
								friendsDBM.insert(friend);
							}
							setSuccess();
							System.out.println("---设置分组 成功");
						}else{
							// A failed half is not counted, so setSuccess does not close the
							// screen and the user can confirm again.
							ShowDialog.hideWaitting();
							Toast.makeText(SettingGroupActivity.this, "设置分组失败", Toast.LENGTH_LONG).show();
							System.out.println("---设置分组失败");
						}
					}
				});
			}else{
				set_count ++;
				setSuccess();
			}
			break;
		}
	}
	
	/**
	 * With no changes both else branches count synchronously, so confirm closes the screen
	 * straight away.
	 */
	private void setSuccess(){
		if(set_count == set_all){
			ShowDialog.hideWaitting();
			Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * Builds a fresh dialog each time and replaces groupsName, so queren reads the name from the
	 * latest dialog; its buttons route back to onClick.
	 */
	private void showMyDialog(){
		mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.dialog_view, null);
		groupsName = (EditText) view.findViewById(R.id.groupsName);
		groupsName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This only warns on each change past 8 characters; the text is not cut.
				if(s.length() > 8){
					Toast.makeText(SettingGroupActivity.this,
							"组名不能超过8个字符", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		TextView queren = (TextView) view.findViewById(R.id.queren);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		queren.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		myDialog = new Dialog(this, R.style.myDialogTheme);
		myDialog.setContentView(view);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		// 设置宽度
		int w = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		// Leaves out 100 pixels of the screen width, so a screen 1080 pixels wide gives a 980
		// pixel dialog.
		lp.width = w - 100;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;// 透明度
		dialogWindow.setAttributes(lp);
		myDialog.show();
	}
	
	

}
