/*
 * Lets the user pick a job title: the list is fetched from the server and shown in a ListView, and
 * tapping a row returns that title's id and name as extras "jobid" and "jobname" with result code
 * 200, then finishes.
 */
package com.torviza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.alljobtitles.JobTitlesUtil;
import com.torviza.bean.JobTitle;
import com.torviza.web.util.OnResultListener;

import java.util.List;

public class JobSeclectActivity extends BaseTitleActivity {
	private ListView listview;
	/**
	 * Assigned only when the fetch succeeds; rows, and so clicks, exist only after that.
	 */
	private List<JobTitle> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jobseclect);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("选择职务");
		listview = (ListView) findViewById(R.id.listview);
		// The adapter is created and attached only on success, so a failed fetch leaves the list
		// empty.
		new JobTitlesUtil().getJobTitles(Long.MAX_VALUE, new OnResultListener() {
			@Override
			public void onResult(boolean isSuccess, int errorCode, Object obj) {
				if (isSuccess) {
					list = (List<JobTitle>) obj;
					MyAdapter adapter = new MyAdapter(list);
					listview.setAdapter(adapter);
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("jobid", list.get(position).getJobtitleId());
				intent.putExtra("jobname",
						list.get(position).getJobtitleName());
				// Callers must check for 200, not RESULT_OK.
				setResult(200, intent);
				JobSeclectActivity.this.finish();
			}
		});
	}

	/**
	 * Wraps the same list instance the click handler indexes, so positions match list entries.
	 */
	public class MyAdapter extends BaseAdapter {

		private List<JobTitle> list_Job;

		public MyAdapter(List<JobTitle> list) {
			list_Job = list;
		}

		@Override
		public int getCount() {
			return list_Job.size();
		}

		@Override
		public Object getItem(int position) {
			return list_Job.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, since the click handler looks rows up by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold;
			// A new row is inflated and its TextView cached in the tag; a recycled row reuses the
			// cached holder and only its text is replaced.
			if (convertView == null) {
				convertView = LayoutInflater.from(JobSeclectActivity.this).inflate(
						R.layout.item_job, null);
				hold = new ViewHold();
				hold.jobtitle = (TextView) convertView.findViewById(R.id.job_title);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			hold.jobtitle.setText(list_Job.get(position).getJobtitleName());

			return convertView;
		}
		class ViewHold {
			TextView jobtitle;
		}
	}
}
