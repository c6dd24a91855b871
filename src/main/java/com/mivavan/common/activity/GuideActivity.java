/*
 * Pages through HTML documents stored as raw resources, one GuideFragment per resource ID from the
 * intent, in a ViewPager with back and next buttons. mCurrentPage is shared by the pager's scroll
 * callback and both buttons. refreshCurrentPage keeps the back button's enabled state and the next
 * button's label in step with it.
 */
package com.mivavan.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.mivavan.common.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class GuideActivity extends FragmentActivity {

	public static final String PAGE = "_p";
	public static final String PAGE_RES_IDS = "_res_ids";
	GuideAdapter mAdapter;
	ViewPager mPager;
	int mCurrentPage = 0, mPageCount = 0;
	int[] mPageResIds = null;

	/**
	 * Shows quick help activity
	 * 
	 * @param context
	 * @param currentPage
	 *            - page selected by default
	 * @param res
	 *            - the array of resource ID that contains text/html documents
	 */
	public static void showGuideActivity(Context context, int currentPage,
			int[] res) {
		Intent i = new Intent(context, GuideActivity.class);
		i.putExtra(PAGE, currentPage);
		i.putExtra(PAGE_RES_IDS, res);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guide_activity);
		Intent i = getIntent();

		if (i != null) {
			mCurrentPage = getIntent().getIntExtra(PAGE, 0);
			mPageResIds = i.getIntArrayExtra(PAGE_RES_IDS);
		}

		// Without the ID array the count stays 0 and the pager has no pages.
		if (mPageResIds != null) {
			mPageCount = mPageResIds.length;
		}

		mAdapter = new GuideAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// onPageScrolled reports the leftmost visible page, so the buttons update during a
				// swipe, not only when the page settles.
				refreshCurrentPage(arg0);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurrentPage > 0) {
					mCurrentPage--;
					mPager.setCurrentItem(mCurrentPage);
				}
			}
		});

		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 3 pages, next moves from page 1 to page 2; on page 2 the test 2 < 2 fails
				// and the activity finishes.
				if (mCurrentPage < mPageCount - 1) {
					mCurrentPage++;
					mPager.setCurrentItem(mCurrentPage);
				} else {
					GuideActivity.this.finish();
				}

			}
		});

		// The labels are set directly here, without waiting for a scroll callback.
		mPager.setCurrentItem(mCurrentPage);
		refreshCurrentPage(mCurrentPage);
	}

	private Button btnBack;
	private Button btnNext;

	protected void refreshCurrentPage(int page) {
		mCurrentPage = page;
		btnBack.setEnabled(page > 0);

		// On the last page the button reads "finish"; otherwise the format gets the 1-based page
		// and the count, so page 0 of 3 passes 1 and 3.
		if (page == mPageCount - 1) {
			btnNext.setText(R.string.finish);
		} else {
			btnNext.setText(getString(R.string.next_, mCurrentPage + 1,
					mPageCount));
		}
	}

	class GuideAdapter extends FragmentPagerAdapter {

		public GuideAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mPageCount;
		}

		@Override
		public Fragment getItem(int position) {

			// mPageResIds is non-null whenever the count is above zero, because the count comes
			// from its length.
			return GuideFragment.newInstance(mPageResIds[position]);
		}

	}

	public static class GuideFragment extends Fragment {

		int mPageId;

		static GuideFragment newInstance(int pageId) {
			GuideFragment f = new GuideFragment();

			Bundle args = new Bundle();
			// The resource ID is kept in the arguments bundle, which survives when the fragment is
			// recreated, and onCreate reads it from there.
			args.putInt(PAGE, pageId);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mPageId = getArguments() != null ? getArguments().getInt(PAGE) : 0;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.guide_page, container, false);
			WebView webView = (WebView) v.findViewById(R.id.webView1);

			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.loadDataWithBaseURL("fake://not/needed", getHowToText(),
					"text/html", "utf-8", "");

			return v;
		}

		String getHowToText() {
			StringBuffer buff = new StringBuffer("");
			try {
				InputStream is = getResources().openRawResource(mPageId);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is, Charset.forName("UTF-8")));

				String line;
				while ((line = br.readLine()) != null) {
					// readLine strips line endings and nothing is added back, so the end of one
					// line runs straight into the start of the next.
					buff.append(line);
				}
				br.close();
			} catch (Throwable e) {
				// A missing resource or a read error is only logged, and the page shows whatever
				// was read, possibly nothing.
				e.printStackTrace();
			}

			return buff.toString();
		}

		@Override
		public void onResume() {
			super.onResume();
		}
	}
}
