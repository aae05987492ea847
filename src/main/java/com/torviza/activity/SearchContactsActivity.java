/*
 * Filters the friends passed in the "friends" extra as the user types, and lists the hits. Tapping
 * a hit opens FriendDetailsActivity with that friend and its group from the "GROUPS" list. Each
 * text change rebuilds result in place and then notifies the adapter. result is the anonymous
 * adapter's backing list, so positions in onItemClick index straight into it.
 */
package com.torviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.entity.Friend;
import com.torviza.entity.Groups;
import com.torviza.uitl.CharacterParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人：按姓名或拼音前缀在通讯录中查找，点击结果打开好友详情。
 */
public class SearchContactsActivity extends Activity implements TextWatcher, AdapterView.OnItemClickListener {

	private List<Friend> friends;
	private List<Groups> groups;
	/**
	 * The backing list of mAdapter. It is cleared and refilled on every keystroke and is never
	 * replaced.
	 */
	private List<Friend> result = new ArrayList<Friend>();
	private BaseAdapter mAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contacts);
		friends = (List<Friend>) getIntent().getSerializableExtra("friends");
		groups = (List<Groups>) getIntent().getSerializableExtra("GROUPS");
		// Both extras are required: friends is searched, and groups resolves a hit's group when it
		// is tapped.
		if (friends == null || groups == null) {
			finish();
			return;
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((EditText) findViewById(R.id.search_key)).addTextChangedListener(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return result.size();
			}

			@Override
			public Object getItem(int position) {
				return result.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(SearchContactsActivity.this).inflate(R.layout.member_childitem, null);
				}
				Friend f = result.get(position);
				((TextView) convertView.findViewById(R.id.yname)).setText(f.getUserName());
				((TextView) convertView.findViewById(R.id.ycode)).setText(f.getCode());
				return convertView;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The key is trimmed and lower-cased before matching, so typing " Li " searches for "li".
		// A blank key leaves the list empty.
		String key = s.toString().trim().toLowerCase();
		result.clear();
		if (key.length() > 0) {
			for (Friend f : friends) {
				String name = f.getUserName() == null ? "" : f.getUserName();
				// A friend matches when its lower-cased name contains the key anywhere, or when
				// CharacterParser's getSelling form of the name starts with the key. A null name
				// is matched as an empty string. A userId already in result is skipped.
				if (!contains(f.getUserId()) && (name.toLowerCase().contains(key)
						|| CharacterParser.getInstance().getSelling(name).toLowerCase().startsWith(key))) {
					result.add(f);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/** A friend in several groups is listed once. */
	private boolean contains(int userId) {
		// Compares by userId against what this pass has already added. The first friend entry met
		// for a user, and so its groupId, is the one shown and later opened.
		for (Friend f : result) {
			if (f.getUserId() == userId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Friend friend = result.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("FRIEND", friend);
		for (Groups g : groups) {
			// Sends the first group whose id equals the friend's groupId. If none matches, the
			// "GROUPS" extra is left out.
			if (g.getGroupId() == friend.getGroupId()) {
				bundle.putSerializable("GROUPS", g);
				break;
			}
		}
		Intent intent = new Intent(this, FriendDetailsActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
