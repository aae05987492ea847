/*
 * Shows one treatment record passed in the "treatments" extra: its text content, and its image
 * downloaded through ImageFileManager into a local folder and decoded into the ImageView. Tapping
 * the image opens ViewPagerActivity with a one-element URL array at position 0.
 */
package com.torviza.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelix.doctor.R;
import com.torviza.bean.Treatments;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.PathUtil;

public class TreatmentResultsActivity extends BaseTitleActivity {
	private Treatments t;
	private IImageFileManager man;
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trearesults);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("诊疗信息");
		t = (Treatments) getIntent().getSerializableExtra("treatments");
		if(t == null){
			finish();
			// The return stops initView from running with a null record.
			return;
		}
		man = ImageFileManager.getInstance();
		initView();
	}

	private void initView() {
		TextView report = (TextView) findViewById(R.id.report);
		imageView = (ImageView) findViewById(R.id.iv);
		report.setText(t.getContent());
		// The image appears only after onDownloadSuccess decodes the saved file; until then the
		// view shows its layout default.
		man.download(t.getImageUrl(), PathUtil.FRIENDS_PICTURE_PATH_IN_SDCARD,new SimpleOnFileDownLoaderListener(){
			@Override
			public void onDownloadSuccess(String localSavePath) {
				Bitmap bmp = BitmapFactory.decodeFile(localSavePath);
				imageView.setImageBitmap(bmp);
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TreatmentResultsActivity.this,ViewPagerActivity.class);
				String[] url = {t.getImageUrl()};
				intent.putExtra("key_url", url);
				intent.putExtra("key_postion", 0);
				// The local flag is added only when the record has no image URL.
				if(t.getImageUrl() == null )intent.putExtra("key_islocal", true);
				startActivity(intent);
			}
		});
		
	}
}
