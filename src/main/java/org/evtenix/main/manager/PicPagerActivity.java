/*
 * Full-screen pager over an array of image addresses taken from the launching Intent. It opens at
 * a requested index and shows the current page number over the total in the title bar.
 * ImagePagerAdapter inflates a page for a position when the pager asks for one and hands that
 * position's address to Universal Image Loader's shared instance. A spinner on the page stays
 * visible until the load completes or fails. Tapping the image or the back button closes the
 * screen.
 */
package org.evtenix.main.manager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 图片浏览: 左右滑动查看启动者给出的图片地址(http://、drawable://、file://)
 */
public class PicPagerActivity extends YSBaseActivity {

	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private ViewPager pager;

	private String[] imageUrls;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		// The array and the start index are read under these two extra keys.
		imageUrls = getIntent().getStringArrayExtra("com.bravitix.merchant.imageloader.IMAGES");
		int position = getIntent().getIntExtra("com.bravitix.merchant.imageloader.IMAGE_POSITION", 0);
		// An empty array keeps getCount and setPageTitle from failing on a null array.
		if (imageUrls == null) {
			imageUrls = new String[0];
		}
		imageLoader = ImageLoader.getInstance();
		// Failed loads show img_head_out; results are cached in memory and on disk, so returning
		// to a page does not fetch again.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_head_out)
				.cacheInMemory(true).cacheOnDisk(true).build();

		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// Keeps the title in step with swipes; the initial title is set separately below.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPageTitle(position);
			}
		});
		// ViewPager clamps an out-of-range index, so the title is taken from getCurrentItem
		// instead of the raw extra.
		pager.setCurrentItem(position);
		setPageTitle(pager.getCurrentItem());
	}

	/** 标题显示 当前张/总张数, 如 "2/5" */
	private void setPageTitle(int position) {
		// The position is zero-based, hence the +1.
		title.setText((position + 1) + "/" + imageUrls.length);
	}

	/**
	 * Each page is built fresh in instantiateItem and removed in destroyItem; the page view itself
	 * is the key object returned to ViewPager.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// attachToRoot is false because instantiateItem adds the view to the container itself,
			// further down.
			View imageLayout = LayoutInflater.from(PicPagerActivity.this).inflate(R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imagezoom_image_view);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.progress_view);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The listener captures this page's spinner, so each page shows and hides only its own
			// spinner.
			imageLoader.displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					Toast.makeText(PicPagerActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			// The adapter attaches the page itself, matching the removeView in destroyItem.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works because instantiateItem returns the view itself as the key.
			return view == object;
		}
	}
}
