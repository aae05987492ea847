/*
 * Shows a full-screen, swipeable viewer over the image paths or URLs passed in the launching
 * intent, one page per entry, with the title kept as "current/total". Each page built by
 * SamplePagerAdapter either loads a reduced remote image through the application's image loader or
 * decodes a local file, and it offers a download button for the full file. Bitmaps decoded by
 * showImage are kept in maps, keyed by page position. They are recycled when that page or the
 * activity is destroyed. On finish the activity returns RESULT_OK with delList when isDelete is
 * set, and RESULT_CANCELED otherwise.
 */
package com.torviza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalrelix.doctor.R;
import com.torviza.app.TorviZaApplication;
import com.torviza.fileloader.IUUFileLoader;
import com.torviza.imagemanager.IImageFileManager;
import com.torviza.imagemanager.ImageFileManager;
import com.torviza.uitl.BitmapUtil;
import com.torviza.uitl.ILife;
import com.torviza.uitl.PathUtil;
import com.torviza.uitl.ShowDialog;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends Activity implements ViewPager.OnPageChangeListener, ILife {

	public static final String KEY_DATA = "key_url";
	public static final String KEY_ISLOCAL = "key_islocal";
	public static final String KEY_POSTION = "key_postion";
	public static final String KEY_DELETE_LIST = "key_delete_list";
	public static final String KEY_IS_MYPHOTO = "is_my_photo";
	
	public static final String KEY_LIFE_TYPE = "life_type";
	public static final String KEY_PHOTO_ID = "photo_id";
	
	private HackyViewPager viewPage;
	private int mPosition;
	private SamplePagerAdapter mAdapter;
	private IImageFileManager man;
	private List<String> urlList;
	/**
	 * Bitmaps decoded by showImage, keyed by the page position stored in each PhotoView's tag;
	 * destroyItem and onDestroy recycle and remove entries here.
	 */
	private Map<Integer, Bitmap> maps = new HashMap<Integer, Bitmap>();
	private boolean myAlbum;
	
	/** 当前图片是否被删除了 */
	private boolean isDelete = false;	
	/**
	 * Positions that finish reports back under KEY_DELETE_LIST when isDelete is true.
	 */
	private ArrayList<Integer> delList = new ArrayList<Integer>();
	
	public static final int REQUEST_CODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String[] urls = intent.getStringArrayExtra(KEY_DATA);
		boolean isLocal = intent.getBooleanExtra(KEY_ISLOCAL, false);
		mPosition = intent.getIntExtra(KEY_POSTION, 0);
		this.myAlbum = intent.getBooleanExtra(KEY_IS_MYPHOTO, false);
		// A missing or empty array leaves nothing to page through, so the activity closes before
		// any view is built; otherwise the wait dialog shown here is hidden by a page's load
		// callback.
		if (urls == null || urls.length <= 0){
			finish();
			return;
		}else{
			ShowDialog.showWaitting();
		}
		urlList = new ArrayList<String>(Arrays.asList(urls));
		viewPage = new HackyViewPager(getApplicationContext());
		
		setContentView(viewPage, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Sets the one-based title: start position 2 with 5 urls gives "3/5".
		setTitle(mPosition);
		mAdapter = new SamplePagerAdapter(urlList, isLocal);
		viewPage.setAdapter(mAdapter);
		viewPage.setCurrentItem(mPosition);
		viewPage.setPageMargin(12);
		viewPage.setOnPageChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		// Cleared on every resume, so the flag covers only changes made since the activity last
		// came to the foreground.
		isDelete = false;
		super.onResume();
	}
	
	@Override
	public void finish() {
		// Because the result is chosen here, every exit through finish sets a result code,
		// including the early exit in onCreate, which gets RESULT_CANCELED.
		if(isDelete){
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra(KEY_DELETE_LIST, delList);
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Recycles every bitmap still held for live pages; pages that were already destroyed
		// removed their own entries.
		if(maps.size() > 0){
			for(Map.Entry<Integer, Bitmap> entry: maps.entrySet()){
				Bitmap oldBitmap = entry.getValue();
				if(oldBitmap != null){
					oldBitmap.recycle();
				}
			}
			maps.clear();
		}
		super.onDestroy();
	}

	/**
	 * ViewPager whose touch interception catches IllegalArgumentException from the superclass and
	 * then returns false, so the gesture is left to the child view instead of crashing the
	 * activity.
	 */
	class HackyViewPager extends ViewPager {

		public HackyViewPager(Context context) {
			super(context);
		}
		public HackyViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			boolean ret = false;
			try{
				ret = super.onInterceptTouchEvent(ev);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * Creates one page per url; pages are never kept across data changes, because getItemPosition
	 * returns POSITION_NONE.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		private List<String> mUrls;
		private IImageFileManager imageFileManager;
		private boolean isLocal;
		private TextView load;
		private int currentItem;

		public SamplePagerAdapter(List<String> urls, boolean islocal) {
			mUrls = urls;
			imageFileManager = ImageFileManager.getInstance();
			this.isLocal = islocal;
		}

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// currentItem and load are overwritten on each call, so they refer to the most
			// recently inflated page, which is not necessarily the visible one.
			currentItem = position;
			View view = LayoutInflater.from(ViewPagerActivity.this).inflate(
					R.layout.photoview, null);
			final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
			// The tag carries the position into showImage, which uses it as the key into maps.
			photoView.setTag(position);

			load = (TextView) view.findViewById(R.id.download);
			load.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					ShowDialog.showWaitting();
					// Downloads this page's entry into the friends picture download folder; every
					// callback hides the button, and on success the saved file is decoded into
					// this page.
					man = ImageFileManager.getInstance();
					man.download(mUrls.get(position),
							PathUtil.FRIENDS_PICTURE_PATH_IN_DOWNLOAD,
							new IUUFileLoader.OnFileDownLoaderListener() {

								@Override
								public void onLoading(long total, long current) {
									v.setVisibility(View.GONE);
									System.out.println("-----loading"+total+"/"+current);
								}

								@Override
								public boolean onLoadSD(String localSavePath) {
									System.out.println("-----loadsd");
									v.setVisibility(View.GONE);
									return false;
								}

								@Override
								public void onFailure(Exception error) {
									ShowDialog.hideWaitting();
									v.setVisibility(View.GONE);
								}

								@Override
								public void onDownloadSuccess(String localSavePath) {
									ShowDialog.hideWaitting();
									v.setVisibility(View.GONE);
									showImage(photoView, localSavePath);
								}
							});
				}
			});

			String url = mUrls.get(position);
			loadServerFile(photoView, url);
			photoView.setBackgroundColor(getResources().getColor(android.R.color.black));
			container.addView(view);
			return view;
		}

		private void loadLocalFile(final PhotoView photoView, String url) {
			showImage(photoView, url);
		}

		private void loadServerFile(final PhotoView photoView, String url) {
			if (url.contains("http")) {
				url=url.substring(0, url.length()-4);
				TorviZaApplication.imageLoader.displayImage(url+"_s.jpg",
						photoView, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								ShowDialog.hideWaitting();
								photoView.setImageResource(R.drawable.bg_pic_05);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View arg1, Bitmap loadedImage) {
								ShowDialog.hideWaitting();
								// The loaded bitmap is not used directly; showImage decodes again
								// from the image URI, which records the result in maps for later
								// recycling.
								showImage(photoView, imageUri);
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			} else {
				ShowDialog.hideWaitting();
				// Non-http entries are treated as file paths and decoded directly within a 600 by
				// 480 bound; this bitmap is not stored in maps.
				Bitmap bmp= BitmapUtil.convertToThrumBitmap(url, 600, 480);
				photoView.setImageBitmap(bmp);
			}
		}

		private void showImage(final PhotoView photoView, String filePath) {
			// Decodes within a fixed 480 by 640 bound using the screen density; on
			// FileNotFoundException the page keeps its current image and nothing is added to maps.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int sw = 480;
			int sh = 640;
			try {
				Bitmap bmp= BitmapUtil.getBitmapByPath(filePath, sw, sh, dm.densityDpi);
				photoView.setImageBitmap(bmp);
				maps.put((Integer) photoView.getTag(), bmp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Recycles and drops the bitmap for the departing position before removing its view,
			// so memory is released as pages leave the pager's window.
			Bitmap oldBitmap = maps.get(position);
			if(oldBitmap != null){
				oldBitmap.recycle();
			}
			maps.remove(position);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes notifyDataSetChanged rebuild every page instead of reusing views at their old
			// positions.
			return POSITION_NONE;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		System.out.println("mPosition:" + mPosition + "arg0:" + arg0);
		// Keeps mPosition in step with the selected page and refreshes the title.
		mPosition = arg0;
		setTitle(mPosition);
	}

	@Override
	public void setTitle(int index) {
		// index is zero-based, hence the +1; the total follows urlList's current size.
		String title = String.format("%d/%d", index + 1, urlList.size());
		setTitle(title);
	}
}
