/*
 * Lets the user ask to become guardian of a patient handed over in the intent, choosing a relation
 * and entering a description. onCreate finishes at once when the patient extra is missing.
 * Otherwise it loads the relation names from a string-array resource and binds the views in
 * initView, which also fills in the patient's health code, name, sex icon and downloaded head
 * picture. The relation list opens and closes from one row under the isCheck flag, and picking an
 * entry copies it into content. Submitting checks both inputs and sends one setGuardians request,
 * closing the screen only when the server reports success.
 */
package com.torviza.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.doctor.R;
import com.torviza.adapter.RelationAdapter;
import com.torviza.bean.PatientUserInfo;
import com.torviza.contacts.ContactsUitl;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.PathUtil;
import com.torviza.view.CircleImageView;
import com.torviza.view.TaostShow;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;

public class SetGuardianActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	
	private TextView content;
	private EditText miaosu;
	private ListView mListView;
	private RelationAdapter adapter;
	private String[] relation;
	private PatientUserInfo patiInfo;
	private IImageFileManager man;
	private CircleImageView head;
	/**
	 * True means the next tap on the relation row shows the list, and false means it hides it;
	 * picking an item also hides the list, so it resets this to true.
	 */
	private boolean isCheck = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setguardian);
		
		patiInfo = (PatientUserInfo) this.getIntent().getSerializableExtra("patientuserinfo");
		if(patiInfo == null){
			finish();
			// Returning here keeps initView from reading the null patient.
			return;
		}
		
		man = ImageFileManager.getInstance();
		// Loaded before initView, which builds the list adapter from this array.
		relation =  this.getResources().getStringArray(R.array.relation); 
		
		initView();
		
	}


	private void initView() {
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		
		head = (CircleImageView) findViewById(R.id.child_image);
		ImageView sex = (ImageView) findViewById(R.id.sex);
		TextView username = (TextView) findViewById(R.id.username);
		TextView code = (TextView) findViewById(R.id.code);
		content = (TextView) findViewById(R.id.content);
		miaosu = (EditText) findViewById(R.id.miaosu);
		mListView = (ListView) findViewById(R.id.listview);
		
		findViewById(R.id.ll_relation).setOnClickListener(this);
		findViewById(R.id.right_bt).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		
		adapter = new RelationAdapter(this,relation);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		
		rightTv.setText("提交");
		rightTv.setVisibility(View.VISIBLE);
		title_name.setText("设置监护人");
		
		code.setText("健康号:"+patiInfo.getCode());
		username.setText(patiInfo.getUserName());

		// A portrait is fetched only when its path is set; the listener decodes the saved file and
		// puts it on head, which is kept in a field so the callback can reach it.
		if (patiInfo.getHeadPortralt() != null) {
					man.download(patiInfo.getHeadPortralt(),
							PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD,
							new SimpleOnFileDownLoaderListener() {
								@Override
								public void onDownloadSuccess(String localSavePath) {
									Bitmap bmp = BitmapFactory.decodeFile(localSavePath);
									head.setImageBitmap(bmp);
								}
							});
				}
		// Values 1 and 2 pick the two icons; any other value leaves the image the layout gives.
		if(patiInfo.getSex()==1){
			sex.setImageResource(R.drawable.icon_man);
		}else if(patiInfo.getSex()==2){
			sex.setImageResource(R.drawable.icon_woman);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is an entry of the relation array, and the text set on content is exactly what
		// submit sends.
		String text = (String) adapter.getItem(position);  
        System.out.println(text);  
        content.setText(text);  
        mListView.setVisibility(View.GONE);
        isCheck = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ll_relation:
			if(isCheck){
				mListView.setVisibility(View.VISIBLE);
				System.out.println("-----------显示");
				isCheck = false;
			}else{
				mListView.setVisibility(View.GONE);
				isCheck = true;
			}
			
			break;
		case R.id.right_bt:
			String text = content.getText().toString();
			String memo = miaosu.getText().toString();
			
			// The exact prompt string counts as no choice, the same as empty text.
			if(TextUtils.isEmpty(text) || text.equals("设置与监护人关系")){
				Toast.makeText(this, "请设置监护人关系", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(memo)){
				Toast.makeText(this, "描述信息不能为空", Toast.LENGTH_SHORT).show();
			}else{
				
				ContactsUitl util = new ContactsUitl();
				// Sends the current user id, the patient id, the relation and the description; on
				// failure the screen stays open and keeps the input.
				util.setGuardians(Web.getgUserID(), patiInfo.getUserId(), text, memo,
						new OnResultListener() {
							
							@Override
							public void onResult(boolean isSuccess, int errorCode, Object obj) {
								if(isSuccess){
									TaostShow.showCustomToast("设置监护人申请成功");
									finish();
								}else{
									TaostShow.showCustomToast("设置监护人申请失败");
								}
							}
						});
			}
			
			break;
		}
	}

}
