/*
 * Lets the user pick a group from the local database and returns the choice to the calling screen.
 * The "USERTYPE" extra selects which groups queryAll loads. A click puts the chosen group's id and
 * name in the result intent and closes the screen.
 */
package com.torviza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrelix.doctor.R;
import com.torviza.adapter.GroupAdapter;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.Groups;

import java.util.List;

public class GroupListActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener  {
	private List<Groups> groups;
	
	private IDatabaseManager.IDBMGroupManager groupDBM;
	private ListView listview;
	private GroupAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		
		// -1 marks a missing extra.
		int userType = getIntent().getIntExtra("USERTYPE", -1);
		if(userType == -1){
			this.finish();
		}
		groupDBM = DatabaseManager.queryInterface(IDatabaseManager.IDBMGroupManager.class,
				IDatabaseManager.IDBMGroupManager.ID);
		// Loaded once here; the list does not refresh while the screen stays open.
		groups = groupDBM.queryAll(userType);
		
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("分组选择");
		listview = (ListView) findViewById(R.id.listview);
		mAdapter = new GroupAdapter(this, groups);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Groups g = (Groups) mAdapter.getItem(position);
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("GROUPID", g.getGroupId());
		b.putString("GROUPNAME", g.getGroupName());
		intent.putExtras(b);
		// Result code 0 is the value of Activity.RESULT_CANCELED, so callers must read GROUPID and
		// GROUPNAME from the returned data rather than check for RESULT_OK.
		setResult(0, intent);
		finish();
	}
	
}
