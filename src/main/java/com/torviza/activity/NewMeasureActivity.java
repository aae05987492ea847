/*
 * Collects eight vital-sign readings from text fields and sends them to the server once every
 * field has text. initView binds the fields and points the save and back buttons at onClick, which
 * sends a save tap to addMeasure. addMeasure checks the fields, parses them and calls
 * MeasureUitl.addMeasure with the current user ID from Web. The answer comes back in an
 * OnResultListener: success shows a dialog whose button closes this screen, and failure shows a
 * toast.
 */
package com.torviza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.measure.MeasureUitl;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

/**
 * 功能: 新加测量数据
 * 
 */
public class NewMeasureActivity extends Activity implements View.OnClickListener {
	/**
	 * 舒张压
	 */
	private EditText mdbp;
	/**
	 * 收缩压
	 */
	private EditText msbp;
	/**
	 * 口腔体温
	 */
	private EditText mMouthTem;
	/**
	 * 腋下体温
	 */
	private EditText mAuxillaryTem;
	/**
	 * 脉搏
	 */
	private EditText mPulse;
	/**
	 * 吸烟量
	 */
	private EditText mSmokeNum;
	/**
	 * 身高
	 */
	private EditText mHeight;
	/**
	 * 体重
	 */
	private EditText mWeight;
	/**
	 * 提示
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newmeasure);
		// initView must run after setContentView, because findViewById only finds views in the
		// layout that has already been inflated.
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The title bar is shared layout, so its texts are set here for this screen: the title and
		// the right-hand save label.
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		mdbp = (EditText) findViewById(R.id.dbp);
		msbp = (EditText) findViewById(R.id.sbp);
		mAuxillaryTem = (EditText) findViewById(R.id.auxillarytem);
		mMouthTem = (EditText) findViewById(R.id.mouthtem);
		mPulse = (EditText) findViewById(R.id.pulse);
		mSmokeNum = (EditText) findViewById(R.id.smokenum);
		mHeight = (EditText) findViewById(R.id.height);
		mWeight = (EditText) findViewById(R.id.weight);
		title_name.setText("测量");
		rightTv.setText("保存");
		// Both the save area and the back button use this activity as their listener, so onClick
		// tells them apart by view ID.
		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_bt:
			addMeasure();
			break;

		default:
			break;
		}

	}

	/**
	 *添加测量数据
	 * */
	private void addMeasure() {
		// The checks run from top to bottom and stop at the first empty field, so one tap shows at
		// most one toast. For example, if both diastolic pressure and weight are empty, only the
		// diastolic message appears. The axillary temperature is checked before the oral
		// temperature, which is not the order of the field declarations.
		if (TextUtils.isEmpty(mdbp.getText().toString())) {
			Toast.makeText(this, "舒张压不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(msbp.getText().toString())) {
			Toast.makeText(this, "收缩压不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mAuxillaryTem.getText().toString())) {
			Toast.makeText(this, "腋下体温不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mMouthTem.getText().toString())) {
			Toast.makeText(this, "口腔体温不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mPulse.getText().toString())) {
			Toast.makeText(this, "脉搏不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mSmokeNum.getText().toString())) {
			Toast.makeText(this, "吸烟量不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mHeight.getText().toString())) {
			Toast.makeText(this, "身高不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mWeight.getText().toString())) {
			Toast.makeText(this, "体重不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Blood pressures, pulse and smoking amount are parsed as int, while temperatures,
			// height and weight are parsed as float; for example, "36.5" in a temperature field
			// becomes 36.5f.
			int dbp = Integer.parseInt(mdbp.getText().toString());
			int sbp = Integer.parseInt(msbp.getText().toString());
			float auxillaryTem = Float.parseFloat(mAuxillaryTem.getText()
					.toString());
			float mouthTem = Float.parseFloat(mMouthTem.getText().toString());
			int pulse = Integer.parseInt(mPulse.getText().toString());
			int smokeNum = Integer.parseInt(mSmokeNum.getText().toString());
			float height = Float.parseFloat(mHeight.getText().toString());
			float weight = Float.parseFloat(mWeight.getText().toString());
			// The arguments are positional: user ID, 0, diastolic, systolic, axillary, oral,
			// pulse, smoking, height, weight. dbp and sbp are both int, so swapping them would
			// still compile but would store the pressures the wrong way round.
			new MeasureUitl().addMeasure(Web.getgUserID(), 0, dbp, sbp,
					auxillaryTem, mouthTem, pulse, smokeNum, height, weight,
					new OnResultListener() {

						@Override
						public void onResult(boolean isSuccess, int errorCode,
								Object obj) {
							// Only isSuccess decides the branch; errorCode and obj are ignored
							// here.
							if (isSuccess) {
								// The screen may be gone before the answer comes.
								if (!isFinishing()) {
									dialog = showDialog();
									dialog.show();
								}
							} else {
								// The toast uses the application context, so it does not rely on
								// this activity still being on screen when the answer arrives.
								Toast.makeText(getApplicationContext(), "添加失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * 添加成功提示
	 * */
	private Dialog showDialog() {
		// The dialog is only built here and is not shown; the success callback stores it in the
		// dialog field and shows it.
		return new AlertDialog.Builder(this)
				.setMessage("测量结果保存成功")
				.setPositiveButton("好",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Tapping the confirm button closes the whole measurement screen,
								// not just the dialog.
								finish();
							}
						}).create();
	}
}
