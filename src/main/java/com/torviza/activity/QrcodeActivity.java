/*
 * Builds a QR code bitmap from the logged-in doctor's code, taken from
 * TorviZaApplication.getUser_2(), and shows it in the image view when the screen is created.
 */
package com.torviza.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.DoctorUserInfo;
import com.zxing.encoding.EncodingHandler;

/**
 * 二维码界面
 * */
public class QrcodeActivity extends BaseTitleActivity {
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erweima);
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("二维码");
		image = (ImageView) findViewById(R.id.imageview);
		CreateQRCode();
	}

	private void CreateQRCode() {
		try {  
			JSONObject jb = new JSONObject();
			String json = JSONObject.toJSONString(TorviZaApplication
					.getUser_2());
			DoctorUserInfo u = TorviZaApplication
					.getUser_2();
			// The doctor's code is added as a query value to a fixed address, and 600 is the size
			// passed to EncodingHandler.createQRCode.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode("http://qrcode.medportal.example/bcard.html?no="+u.getCode()+"&t=1", 600);
			image.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
