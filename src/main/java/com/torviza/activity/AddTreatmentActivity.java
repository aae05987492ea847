/*
 * Lets a doctor add a treatment record, or edit one when the intent's "type" extra is 1, for the
 * patient in the "userid" extra: a report text, a date and time, and pictures. Pictures already on
 * the server sit in the static getImgs list and newly picked local files sit in addImgs. The grid
 * adapter, the picture viewer and the save path all read both lists in that order. Saving first
 * uploads the addImgs files one after another and appends each returned URL to getImgs. It then
 * sends getImgs with the text and time through MeasureUitl. A failed upload or save trims getImgs
 * back to its size before the save and re-enables the save button.
 */
package com.torviza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.AddImgAdapter;
import com.torviza.bean.File;
import com.torviza.bean.Treatments;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.listener.OnUploadResultListener;
import com.torviza.measure.MeasureUitl;
import com.torviza.simple.SimpleOnFileUploaderListener;
import com.torviza.uitl.DateUtil;
import com.torviza.uitl.ShowDialog;
import com.torviza.view.NoScrollGridView;
import com.torviza.web.util.OnResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加诊疗报告
 * 
 */
public class AddTreatmentActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private NoScrollGridView gridview;
	/**
	 * Static, so both lists outlive this screen; initView clears them before use, and in edit mode
	 * getImgs becomes the treatment's file list.
	 */
	public static List<File> getImgs = new ArrayList<File>();
	public static List<File> addImgs = new ArrayList<File>();
	private AddImgAdapter adapter;
	/**
	 * 1 selects edit mode; the default -1, used when the extra is absent, falls into the add
	 * branch.
	 */
	private int type;
	private String filePath;
	private Dialog dialog;
	private Dialog dateDialog;

	private IImageFileManager imageFileManager;
	private int userId;
	private EditText report;
	private TextView time;
	private Calendar c;
	/**
	 * Milliseconds sent as the treatment time: the current time at first, then the edited record's
	 * time or a picked date and time.
	 */
	private long treatTime;
	/**
	 * 0 for a new treatment; in edit mode it holds the record's id, which is passed to
	 * addTreatment.
	 */
	private int treatId=0;
	private TextView advice;
	private TextView t_advice;
	private TimePickerDialog time_dialog;

	// 时间选择
	private int sl_year;
	/**
	 * Together with sl_year, these hold the date chosen in the date picker; sl_year staying 0
	 * means no date was set.
	 */
	private int sl_month;
	private int sl_dayOfMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtreatment);
		imageFileManager = ImageFileManager.getInstance();
		type = getIntent().getIntExtra("type", -1);
		userId = getIntent().getExtras().getInt("userid");
		initView();
	}

	private void initView() {
        TextView rightTv = (TextView)findViewById(R.id.right_tv);
        TextView title_name = (TextView)findViewById(R.id.title_name);
		findViewById(R.id.ll_mea_time).setOnClickListener(this);
		findViewById(R.id.time).setOnClickListener(this);
		time = (TextView) findViewById(R.id.time);
		treatTime = System.currentTimeMillis();
		// Both pickers open at c, which holds the current time even in edit mode; only treatTime
		// and the label switch to the record's time.
		c = Calendar.getInstance();
		c.setTimeInMillis(treatTime);
		time.setText(DateUtil.showDate("yyyy-MM-dd HH:mm", treatTime));
		report = (EditText) findViewById(R.id.report);
		report.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This only warns once the text reaches 256 characters; nothing here truncates or
				// blocks longer input.
				if (report.length() >= 256) {
					Toast.makeText(AddTreatmentActivity.this, "字数已达到最大值",
							Toast.LENGTH_SHORT).show();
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

		rightTv.setText("保存");
		rightTv.setVisibility(View.GONE);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_img).setVisibility(View.VISIBLE);
		gridview = (NoScrollGridView) findViewById(R.id.imgs);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		t_advice=(TextView)findViewById(R.id.t_advice);
		advice=(TextView)findViewById(R.id.advice);
		advice.setVisibility(View.GONE);
		t_advice.setVisibility(View.GONE);


		// Cleared before the edit branch so that pictures left from an earlier screen are neither
		// shown nor uploaded again.
		getImgs.clear();
		addImgs.clear();
		if (type == 1) {
			title_name.setText("修改诊疗");
			advice.setVisibility(View.VISIBLE);
			t_advice.setVisibility(View.VISIBLE);
			Treatments t=(Treatments) getIntent().getExtras().getSerializable("treatments");
			
			// Whatever list getFileList returns becomes getImgs, so later upload URLs are appended
			// to it; this must happen before the adapter is built below.
			getImgs = t.getFileList();
			String getTime=DateUtil.showDate("yyyy-MM-dd HH:mm", t.getCreateTime());
			time.setText(getTime);
			treatTime = t.getCreateTime();
			report.setText(t.getContent());
			treatId=t.getTreatId();
			advice.setText(t.getAdviceContent());
			
		}else{
			title_name.setText("添加诊疗");
			
		}
		// The adapter is given the two list objects themselves, with stored pictures first.
		adapter = new AddImgAdapter(this, getImgs, addImgs);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a returned intent, nothing is added.
		if (data != null) {
			switch (requestCode) {
			// Request code 2 is the gallery pick from onClick; the chosen content URI is turned
			// into a file path through the MediaStore DATA column.
			case 2:
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				// 使用ContentProvider通过URI获取原始图片
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = resolver.query(originalUri, proj, null, null,
						null);
				// 获取用户所选图片的文件路径
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				cursor.close();
				// The grid gets a fresh adapter over the same lists so that the new picture
				// appears.
				addImgs.add(new File(0, filePath));
				adapter = null;
				adapter = new AddImgAdapter(this, getImgs, addImgs);
				gridview.setAdapter(adapter);
				break;
			}
			// This switch runs apart from the one above: result code 1 is read as a camera result
			// that carries the picture path in the "thumb" extra.
			switch (resultCode) {
			case 1:
				filePath = data.getExtras().getString("thumb");
				addImgs.add(new File(0, filePath));
				adapter = null;
				adapter = new AddImgAdapter(this, getImgs, addImgs);
				gridview.setAdapter(adapter);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mea_time:
		case R.id.time:
			// Reset so that closing the date picker without a choice leaves sl_year at 0, and then
			// no time picker follows.
			sl_year = 0;
			sl_month = 0;
			sl_dayOfMonth = 0;
			dateDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							sl_year = year;
							sl_month = month;
							sl_dayOfMonth = dayOfMonth;
							dateDialog.dismiss();
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
			// The time picker opens from this dismiss listener, which also fires after onDateSet
			// calls dismiss; until then the date waits in the sl_ fields.
			dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (sl_year != 0)
						showTimeDialog(sl_year, sl_month, sl_dayOfMonth);
				}
			});
			break;
		case R.id.back:
			finish();
			break;
		case R.id.save:
			final String content = report.getText().toString();
			// This is the number of stored pictures before the save; uploads append past this
			// index, so a failure can trim back to it. Example: with 2 stored and 3 new, the third
			// upload fails, getImgs has 4 entries, and subList(2, 4) is cleared, leaving the 2.
			final int kept = getImgs.size();
			// Disabled against double submission; each failed check or failed save enables it
			// again.
			v.setClickable(false);
			if (getImgs.size() == 0 && addImgs.size() == 0) {
				Toast.makeText(this, "诊疗图片不能为空", Toast.LENGTH_SHORT).show();
				v.setClickable(true);
				return;
			}
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "诊疗报告不能为空", Toast.LENGTH_SHORT).show();
				v.setClickable(true);
				return;
			}
			ShowDialog.showWaitting();
			onUpload(new OnUploadResultListener() {
				@Override
				public void onUploadResult(boolean isSuccess, List<File> f) {
					// On success getImgs holds the stored pictures followed by every new upload's
					// URL, and that list, not f, is what is sent.
					if (isSuccess) {
						new MeasureUitl().addTreatment(userId,treatId, content,
								getImgs, treatTime, new OnResultListener() {

									@Override
									public void onResult(boolean isSuccess,
											int errorCode, Object obj) {
										ShowDialog.hideWaitting();
										if (isSuccess) {
											// The screen may be gone before the answer comes.
											if (!isFinishing()) {
												dialog = showDialog();
												dialog.setCanceledOnTouchOutside(false);
												dialog.show();
											}
										} else {
											Toast.makeText(
													AddTreatmentActivity.this,
													"保存诊疗失败",
													Toast.LENGTH_SHORT).show();
											// The failure goes through the same listener, so its
											// else branch trims the uploaded URLs and re-enables
											// the button.
											uploadListener.onUploadResult(false, null);
										}

									}
								});
					} else {
						// The uploaded copies go, so that saving again uploads each picture once.
						getImgs.subList(kept, getImgs.size()).clear();
						v.setClickable(true);
					}

				}
			});
			break;
		// Camera capture uses request code 1; its picture is read by the resultCode switch in
		// onActivityResult.
		case R.id.photo:
			Intent intent = new Intent(this, MCamera.class);
			Bundle bd = new Bundle();
			bd.putInt("state", 1);
			intent.putExtras(bd);
			startActivityForResult(intent, 1);
			// Here dialog is the chooser sheet built by showDialogPick.
			dialog.dismiss();
			break;
		case R.id.gallery:
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent2, 2);
			dialog.dismiss();
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		}
	}

	private void showTimeDialog(final int year2, final int month2,
			final int dayOfMonth2) {
		time_dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				time_dialog.dismiss();
				// The picker month is zero-based, hence the +1; the fields are not zero-padded, so
				// hour 9 and minute 5 give "9:5".
				String s_d = new StringBuilder().append(year2).append("-")
						.append((month2 + 1)).append("-").append(dayOfMonth2)
						.append(" ").append(hourOfDay).append(":")
						.append(minute).toString();
				// A time later than now is refused with a toast, and the label and treatTime stay
				// unchanged.
				if (DateUtil.birthdayToLong("yyyy-MM-dd HH:mm", s_d) > System
						.currentTimeMillis()) {
					Toast.makeText(AddTreatmentActivity.this, "请选择正确时间",
							Toast.LENGTH_LONG).show();
				} else {
					time.setText(s_d);
					treatTime = DateUtil
							.birthdayToLong("yyyy-MM-dd HH:mm", s_d);
				}

			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		time_dialog.show();
	}

	private OnUploadResultListener uploadListener;
	/**
	 * Counts the uploads started in the current save; uploadImg increments it before uploading, so
	 * it is also the index of the next file.
	 */
	private int mPosition = 0;

	private void onUpload(OnUploadResultListener listener) {
		this.uploadListener = listener;
		// With no new pictures, success is reported at once with a null list; the save handler
		// sends getImgs either way.
		mPosition = 0;
		if (addImgs.size() != 0) {
			uploadFileRecursion(addImgs.get(mPosition));
		} else
			uploadListener.onUploadResult(true, null);

	}

	/** 递归上传文件 */
	private void uploadFileRecursion(File file) {
		if (file == null) {
			uploadListener.onUploadResult(true, null);
		} else
			uploadImg(file);
	}

	private void uploadImg(File file) {
		// Incremented before the asynchronous call so the success callback can compare it with
		// addImgs.size(). With 3 new files, after the first success it is 1 and index 1 uploads
		// next; after the third it equals 3 and the chain ends.
		mPosition++;
		imageFileManager.upload(file.getFileUrl(),
				new SimpleOnFileUploaderListener() {
					@Override
					public void onUploadSuccess(int status, String fileUrl,
							String thumbUrl) {
						// Only status 0 with a non-null URL counts as uploaded; every other
						// outcome, like the two callbacks below, hides the wait dialog and reports
						// failure, which stops the chain.
						if (status == 0) {
							if (fileUrl == null) {
								ShowDialog.hideWaitting();
								Toast.makeText(AddTreatmentActivity.this,
										"上传图片失败", Toast.LENGTH_SHORT).show();
								System.out.println("上传图片失败");
								uploadListener.onUploadResult(false, null);
							} else {
								String urlStr = fileUrl;
								// 图片上传成功
								getImgs.add(new File(0, urlStr));
								if (mPosition == addImgs.size()) {
									uploadListener.onUploadResult(true, getImgs);
								} else {
									uploadFileRecursion(addImgs.get(mPosition));
								}

							}
						} else {
							ShowDialog.hideWaitting();
							Toast.makeText(AddTreatmentActivity.this,
									"上传图片失败", Toast.LENGTH_SHORT).show();
							uploadListener.onUploadResult(false, null);
						}
					}

					@Override
					public void onNoFileError() {
						// 图片不存在
						ShowDialog.hideWaitting();
						Toast.makeText(AddTreatmentActivity.this, "图片不存在",
								Toast.LENGTH_SHORT).show();
						uploadListener.onUploadResult(false, null);
					}

					@Override
					public void onFailure(Exception e) {
						// 上传失败
						ShowDialog.hideWaitting();
						Toast.makeText(AddTreatmentActivity.this, "上传失败",
								Toast.LENGTH_SHORT).show();
						System.out.println("上传失败onFailure");
						uploadListener.onUploadResult(false, null);
					}
				});
	}

	/**
	 * The OK button closes the screen; the caller turns off outside-touch cancel, so that button
	 * is the only way out.
	 */
	private Dialog showDialog(){
		return new AlertDialog.Builder(this)
		.setMessage("诊疗结果保存成功")
		.setPositiveButton("好", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.create();
		
	}

	/**
	 * Builds the gallery, camera and cancel chooser in the shared dialog field; its buttons go to
	 * onClick, and its window is full width and offset by the display height.
	 */
	private void showDialogPick() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.photo_choose_dialog, null);
		view.findViewById(R.id.gallery).setOnClickListener(this);
		view.findViewById(R.id.photo).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cell just past the last picture acts as the add button; any other cell opens the
		// viewer at that position.
		if (position == getImgs.size() + addImgs.size()) {
			showDialogPick();
		} else {
			Intent intent = new Intent(AddTreatmentActivity.this,ViewPagerActivity.class);
			List<String> list=new ArrayList<String>();
			// Stored URLs go first, then new local paths, and position is passed as the index into
			// this combined array.
			for (int i = 0; i < getImgs.size(); i++) {
				list.add(getImgs.get(i).getFileUrl());
			}
			for (int j = 0; j < addImgs.size(); j++) {
				list.add(addImgs.get(j).getFileUrl());
			}
			String[] url = new String[list.size()];
			list.toArray(url);
			intent.putExtra("key_url", url);
			intent.putExtra("key_postion", position);
			startActivity(intent);
		}
	}

}
