package cn.obritra.carbaby.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.PhotoEntity;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 全屏查看照片：左右滑动切换，点击照片关闭
 */
public class PhotoShowActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private TextView num;
	private List<PhotoEntity> photos;
	private BitmapUtils bitmapUtils;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photo_show);
		photos = (List<PhotoEntity>) getIntent().getSerializableExtra("photo");
		if (photos == null || photos.size() == 0) {
			finish();
			return;
		}
		bitmapUtils = new BitmapUtils(this);
		initView();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.photo_show_pager);
		num = (TextView) findViewById(R.id.photo_show_num);
		int position = getIntent().getIntExtra("position", 0);
		if (position < 0 || position >= photos.size()) {
			position = 0;
		}
		viewPager.setAdapter(new PhotoAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setNum(position);
			}
		});
		viewPager.setCurrentItem(position);
		setNum(position);
	}

	/** 显示 第几张/共几张 */
	private void setNum(int position) {
		num.setText((position + 1) + "/" + photos.size());
	}

	@Override
	public void onClick(View v) {
		// 点击照片关闭
		finish();
	}

	/**
	 * 每页一张适应屏幕的图片
	 */
	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotoShowActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(PhotoShowActivity.this);
			bitmapUtils.display(image, photos.get(position).image);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
