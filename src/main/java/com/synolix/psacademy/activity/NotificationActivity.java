package com.synolix.psacademy.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synolix.psacademy.R;
import com.synolix.psacademy.components.PagerSlidingTabStrip;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationActivity extends AppCompatActivity {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private List<String> tabNames = new ArrayList<>();
	private TabPagerAdapter pagerAdapter;

	private String screenName="Notifications";


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications);

		SessionPrefs.getInstance(this).set("UNREAD_NOTIFICATION",0);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.back_button);
		actionBar.setDisplayHomeAsUpEnabled(true);

		SpannableString title = new SpannableString(getResources().getString(R.string.notification_label));
		title.setSpan(new TypefaceSpan(""+Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf")), 0, title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(title);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.action_bar_background_dark));
		}

		tabStrip = findViewById(R.id.notification_tabs);
		viewPager = findViewById(R.id.notification_pager);

		final String[] tab_names = getResources().getStringArray(R.array.notification_tabs_items);

		for (int i=0;i<tab_names.length;i++)
		{
			tabNames.add(tab_names[i]);
		}

		tabStrip.setTabNames(tabNames);

		int tabCount = tabNames.size();

		viewPager.setOffscreenPageLimit(tabCount);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this,tabNames);
		viewPager.setAdapter(pagerAdapter);

		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4, getResources()
				.getDisplayMetrics());

		viewPager.setPageMargin(pageMargin);

		// Opened from a push notification: jump to the requested tab
		String open_tab_item= getIntent().getStringExtra("notification_type");
		if(open_tab_item!=null&&!open_tab_item.isEmpty())
		{
			int tab_item = Integer.parseInt(open_tab_item);
			String student_id= SessionPrefs.getInstance(this).get("CUSTOMER_ID");
			if(tab_item<= (tab_names.length-1)) {
				viewPager.setCurrentItem(tab_item, true);
				AppUtils.trackEvent(this,"Notifications","Push",student_id);
				AppUtils.trackEvent(this,"Notifications",tab_names[tab_item],student_id);
			}
		}

		tabStrip.setViewPager(viewPager);
	}



	public class TabPagerAdapter extends FragmentStatePagerAdapter {

	    private Context mContext;
		private List<String> tabItems;

		public TabPagerAdapter(FragmentManager supportFragmentManager, Context context,List<String> tabNames) {
			super(supportFragmentManager);
			this.mContext = context;
			this.tabItems = tabNames;
		}

		@Override
		public int getCount() {
			return tabItems.size();
		}
		
		@Override
		public Fragment getItem(int i) {
		    return new NotificationTabFragment(mContext,i);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.trackScreenView(this,screenName);
	}
}
