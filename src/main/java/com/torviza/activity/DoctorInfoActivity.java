/*
 * Looks up a doctor by the code in the "code" extra, fills the profile views from the matching
 * User, and can open AddFriendReasonActivity for that doctor. onCreate binds the views, hides the
 * add button, shows the wait dialog and starts the search. The callback hides the dialog, then
 * either calls show or shows a toast. show stores the User in the field that onClick hands on, and
 * only show can make the add button visible, so the button never appears before that field is set.
 */
package com.torviza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.User;
import com.torviza.search.SearchUitl;
import com.torviza.uitl.ActivityJump;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.CircleImageView;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.List;

/**
 * 扫描医生名片后的医生资料：按健康号（extra "code"）查找医生，可发送好友申请。
 */
public class DoctorInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * The matched doctor. It is set only in show and is passed under "USER" when the add button is
	 * tapped.
	 */
	private User user;
	private TextView userName, code, introduce, addFriend;
	private ImageView sex;
	private CircleImageView head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_info);
		final String doctorCode = getIntent().getStringExtra("code");
		// Without a code there is nothing to search for, so the screen closes before any view is
		// bound.
		if (doctorCode == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.title_name)).setText("医生资料");
		findViewById(R.id.back).setOnClickListener(this);
		head = (CircleImageView) findViewById(R.id.child_image);
		sex = (ImageView) findViewById(R.id.sex);
		userName = (TextView) findViewById(R.id.userName);
		code = (TextView) findViewById(R.id.code);
		introduce = (TextView) findViewById(R.id.introduce);
		addFriend = (TextView) findViewById(R.id.add_friend);
		addFriend.setOnClickListener(this);
		// The button stays hidden until show decides the doctor can be added or is already a
		// friend.
		addFriend.setVisibility(View.GONE);

		ShowDialog.showWaitting();
		new SearchUitl().searchUser(Web.getgUserID(), 1, 0, doctorCode, new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				ShowDialog.hideWaitting();
				if (isSuccess) {
					for (User u : (List<User>) obj) {
						// Only an exact code match counts. A failed call, an empty list or a list
						// without this code all fall through to the toast.
						if (doctorCode.equals(u.getCode())) {
							show(u);
							return;
						}
					}
				}
				TaostShow.showCustomToast("没有找到该医生");
			}
		});
	}

	private void show(User u) {
		user = u;
		userName.setText(u.getUserName());
		code.setText("健康号:" + u.getCode());
		introduce.setText(u.getIntroduce());
		// Sex 1 and sex 2 each pick an icon. Any other value leaves the layout's default image in
		// place.
		if (u.getSex() == 1) {
			sex.setImageResource(R.drawable.icon_man);
		} else if (u.getSex() == 2) {
			sex.setImageResource(R.drawable.icon_woman);
		}
		if (u.getHeadPortrait() != null) {
			TorviZaApplication.imageLoader.displayImage(u.getHeadPortrait(), head, TorviZaApplication.options);
		}
		// As in the doctor search: only an approved doctor who is not yet a friend can be added.
		if (u.getIsFriend() == 1) {
			addFriend.setText("已是好友");
			addFriend.setEnabled(false);
			addFriend.setVisibility(View.VISIBLE);
		} else if (u.getVerify() == 1 && u.getUserId() != Web.getgUserID()) {
			addFriend.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_friend:
			Bundle bundle = new Bundle();
			bundle.putSerializable("USER", user);
			ActivityJump.jumpActivity(this, AddFriendReasonActivity.class, bundle);
			break;
		}
	}
}
