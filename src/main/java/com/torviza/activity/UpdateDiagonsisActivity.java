/*
 * Lets the user choose diagnoses from a locally stored list grouped by initial letter and saves
 * the chosen ids to the server. onCreate loads the list from PublicDataBaseManager and pre-checks
 * entries whose ids arrive in "IDLIST". It marks each selection both on the Diagonsis (setIn) and
 * in isSelected, keyed by list position. It then counts entries per letter to build the
 * MySectionIndexer behind the pinned headers and the letter side bar. Row clicks keep both
 * selection records in step, and the save button sends the selected ids joined by commas.
 */
package com.torviza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.adapter.DiagnosisAdapter;
import com.torviza.bean.Diagonsis;
import com.torviza.db.PublicDataBaseManager;
import com.torviza.measure.MeasureUitl;
import com.torviza.uitl.MySectionIndexer;
import com.torviza.uitl.PinYin;
import com.torviza.view.BladeView;
import com.torviza.view.PinnedHeaderListView;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 诊断结果选择
 * 
 */
public class UpdateDiagonsisActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	protected static final String TAG = null;
	/**
	 * Sized to the sections array; each slot counts the diagnoses under one initial.
	 */
	private int counts[];
	private String[] sections;
	private List<Diagonsis> diagonsis;
	/**
	 * '#' is at index 0 and A to Z at 1 to 26, so "C" maps to 3.
	 */
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Keyed by position in diagonsis; being static, the same map is used by every instance of this
	 * activity.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private PublicDataBaseManager pData;
	private MySectionIndexer mIndexer;
	private PinnedHeaderListView listview;

	private DiagnosisAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine);

		List<Integer> idList = (List<Integer>) getIntent().getSerializableExtra(
				"IDLIST");
		pData = PublicDataBaseManager.getInstance(this);
		sections = getResources().getStringArray(R.array.sections);

		
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		rightTv.setText("保存");			
		title_name.setText("诊断结果");
		
		diagonsis = pData.queryDiagnosis();

		// Each position is first set to false, so isSelected.get(i) in onClick finds an entry for
		// every row; it then checks each diagnosis id against each id passed in.
		for (int i = 0; i < diagonsis.size(); i++) {
			isSelected.put(i, false);
			for (int j = 0; j < idList.size(); j++) {
				if (diagonsis.get(i).getIcId() == idList.get(j).intValue()) {
					isSelected.put(i, true);
					diagonsis.get(i).setIn(true);				}
			}
		}
		counts = new int[sections.length];

		// The letter returned by PinYin.getAlpha is found in ALL_CHARACTER and that slot is
		// incremented; a returned "G" adds one to counts[7].
		for (Diagonsis dis : diagonsis) {
			String firstCharacter = PinYin.getAlpha(dis.getPinyin());
			int index = ALL_CHARACTER.indexOf(firstCharacter);
			counts[index]++;
		}

		mIndexer = new MySectionIndexer(sections, counts);

		listview = (PinnedHeaderListView) findViewById(R.id.mListView);
		BladeView mLetterListView = (BladeView) findViewById(R.id.mLetterListView);

		adapter = new DiagnosisAdapter(this, diagonsis, mIndexer);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(adapter);
		listview.setPinnedHeaderView(LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_group_item, listview, false));
		mLetterListView.setOnItemClickListener(new BladeView.OnItemClickListener() {

			@Override
			public void onItemClick(String s) {

				if (s != null) {
					// The tapped letter maps to a section through the same ALL_CHARACTER order; a
					// position of -1 leaves the list where it is.
					int section = ALL_CHARACTER.indexOf(s);
					int position = mIndexer.getPositionForSection(section);
					Log.i(TAG, "s:" + s + ",section:" + section + ",position:"
							+ position);
					if (position != -1) {
						listview.setSelection(position);
					}
				}

			}
		});

		listview.setOnItemClickListener(this);

		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_bt:
			List<Diagonsis> mList = new ArrayList<Diagonsis>();
			StringBuffer addDiagonsis = new StringBuffer();
			// Selected ids are appended with a trailing comma, so ids 5 and 12 give "5,12,", which
			// is cut to "5,12" before sending.
			for (int i = 0; i < diagonsis.size(); i++) {
				if (isSelected.get(i)) {
					mList.add(diagonsis.get(i));
					addDiagonsis.append(diagonsis.get(i).getIcId() + ",");
				}
			}
			// An empty buffer means nothing is selected; the activity stays open and no request is
			// made.
			if (addDiagonsis.length() <= 0) {
				TaostShow.showCustomToast("还未选择诊断结果");
				return ;
			}
			MeasureUitl mesUitl = new MeasureUitl();
			mesUitl.updateDiagonsis(Web.getgUserID(), 0, addDiagonsis
					.substring(0, addDiagonsis.length() - 1).toString(),
					new OnResultListener() {
						
						@Override
						public void onResult(boolean isSuccess, int errorCode, Object obj) {
							// On failure nothing is shown and the screen stays open for another
							// try.
							if(isSuccess){
								TaostShow.showCustomToast("保存成功");
								finish();
							}
						}
					});

			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The state is read from the clicked row's checkbox and written to both the Diagonsis and
		// isSelected, so the save loop and the adapter agree.
		CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.medicine_raidobutton);
		diagonsis.get(position).setIn(checkBox.isChecked());
		isSelected.put(position, checkBox.isChecked());
	}

}
