/*
 * Hosts four child screens in a bottom tab bar (home, smart, scenes, multimedia) and passes each
 * one the same device map it received under "IT_HMDATA". One listener restyles the tab icons and
 * titles when the tab changes, and it also rebinds the shared header action icon m_ivMore for the
 * selected tab. The lifecycle overrides share a foreground flag on MaApplication, which starts
 * network processing through NetProcess when the app comes to the front and destroys it when the
 * app leaves. Every launch and close from this screen uses a horizontal slide animation.
 */
package com.activity.defense;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.MaApplication;
import com.ndk.manage.NetProcess;
import com.quatalin.R;
import com.tech.util.ViewUtil;
import com.util.AppUtil;

import java.util.HashMap;

public class MaAndroidHostMainActivity extends ActivityGroup
{
    private TabHost 								m_tabHost;
	private TabWidget 							m_tabWidget;
	
	private ImageView   m_ivMore;
	
	/**
	 * Read from the map's "DevId" entry, and later passed to the video settings screen as
	 * "IT_DEV_ID".
	 */
	private String m_strDevId;
	/**
	 * The map this screen was started with, handed on unchanged to every tab's intent.
	 */
	private HashMap<String, Object>  m_hmData;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_android_host_main);

		@SuppressWarnings("unchecked")
		HashMap<String, Object> hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
		m_hmData = hmData;
		// Without the map there is no title or device id, so the screen closes before any tabs are
		// built.
		if(m_hmData == null)
		{
			finish();
			return;
		}

		m_ivMore = (ImageView) findViewById(R.id.iv_more);
		
		((TextView) findViewById(R.id.tv_title)).setText((String)hmData.get("DevAlias"));
		m_strDevId = (String)hmData.get("DevId");
		
		ViewUtil.setViewListener(this, R.id.tv_back, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		createTabs();
	}

	@SuppressWarnings("deprecation")
	private void createTabs()
	{
		m_tabHost=(TabHost)findViewById(R.id.tabhost);
		m_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		m_tabWidget.setStripEnabled(false);
		// Setup must get the local activity manager before the tabs are added, because tabs whose
		// content is an Intent launch their activities through it.
		m_tabHost.setup(getLocalActivityManager());

		// The tab tags "Home", "Smart", "Scenes" and "Multimedia" must match the strings that
		// onTabChanged compares against.
		Intent intent1 = new Intent(m_tabHost.getContext(), MaAndroidHostHomeActivity.class);
		intent1.putExtra("IT_HMDATA", m_hmData);
		m_tabHost.addTab(m_tabHost.newTabSpec("Home")
				.setIndicator(getString(R.string.android_host_home), getResources().getDrawable(R.drawable.tab_function))
				.setContent(intent1));

		Intent intent2 = new Intent(m_tabHost.getContext(), MaAndroidHostSmartHomeActivity.class);
		intent2.putExtra("IT_HMDATA", m_hmData);
		m_tabHost.addTab(m_tabHost.newTabSpec("Smart")
				.setIndicator(getString(R.string.android_host_smart),getResources().getDrawable(R.drawable.alarm_info))
				.setContent(intent2));

		Intent intent3 = new Intent(m_tabHost.getContext(), MaAndroidHostScenesActivity.class);
		intent3.putExtra("IT_HMDATA", m_hmData);
		m_tabHost.addTab(m_tabHost.newTabSpec("Scenes")
				.setIndicator(getString(R.string.android_host_scenes), getResources().getDrawable(R.drawable.tab_area_dark))
				.setContent(intent3));

		Intent intent4 = new Intent(m_tabHost.getContext(), MaAndroidHostVideoActivity.class);
		intent4.putExtra("IT_HMDATA", m_hmData);
		m_tabHost.addTab(m_tabHost.newTabSpec("Multimedia")
				.setIndicator(getString(R.string.android_host_multimedia), getResources().getDrawable(R.drawable.tab_setting_dark))
				.setContent(intent4));

		// The change listener is only registered further down, so the first tab's styling and
		// header icon are applied by hand here and in the loop below.
		m_tabHost.setCurrentTab(0);
		
		initAreaTab();
        
		// Gives every tab the bar background, colours the current tab's title as selected and
		// colours the rest as body text.
		for (int i = 0; i < m_tabWidget.getChildCount(); i++)
		{
			m_tabWidget.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.bottom_bg));
			TextView tv = (TextView) m_tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if (m_tabHost.getCurrentTab() == i)
			{
				tv.setTextColor(getResources().getColor(R.color.bottom_text_sel));
			}
			else
			{
				tv.setTextColor(getResources().getColor(R.color.body_text));
			}
		}
		
		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {

            // First resets all four icons and titles to their unselected look, then highlights the
            // tab whose tag matches. Children 0 to 3 are fetched by index, so this relies on
            // exactly four tabs in the order they were added. The reset icon for Home is
            // tab_function_dark, while its first indicator is tab_function.
            public void onTabChanged(String s)
            {
                ImageView imgView1 = (ImageView)m_tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
                imgView1.setImageDrawable(getResources().getDrawable(R.drawable.tab_function_dark));
                ImageView imgView2 = (ImageView)m_tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
                imgView2.setImageDrawable(getResources().getDrawable(R.drawable.alarm_info));
                ImageView imgView3 = (ImageView)m_tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);
                imgView3.setImageDrawable(getResources().getDrawable(R.drawable.tab_area_dark));
                ImageView imgView4 = (ImageView)m_tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.icon);
                imgView4.setImageDrawable(getResources().getDrawable(R.drawable.tab_setting_dark));
		        
                TextView tv1 = (TextView)m_tabWidget.getChildAt(0).findViewById(android.R.id.title);
                TextView tv2 = (TextView)m_tabWidget.getChildAt(1).findViewById(android.R.id.title);
                TextView tv3 = (TextView)m_tabWidget.getChildAt(2).findViewById(android.R.id.title);
                TextView tv4 = (TextView)m_tabWidget.getChildAt(3).findViewById(android.R.id.title);
                tv1.setTextColor(getResources().getColor(R.color.body_text));
                tv2.setTextColor(getResources().getColor(R.color.body_text));
                tv3.setTextColor(getResources().getColor(R.color.body_text));
                tv4.setTextColor(getResources().getColor(R.color.body_text));
                
                if (s.equals("Home"))
                {
                    imgView1.setImageDrawable(getResources().getDrawable(R.drawable.tab_function));
                    tv1.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                    
                    initAreaTab();
                }
                else if (s.equals("Smart"))
                {
                    imgView2.setImageDrawable(getResources().getDrawable(R.drawable.alarm_info_sel));
                    tv2.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                    
                    // m_ivMore is shared by all tabs, so its image and click listener are replaced
                    // on every switch.
                    m_ivMore.setVisibility(View.VISIBLE);
      				m_ivMore.setImageResource(R.drawable.select_time);
      				m_ivMore.setOnClickListener(new View.OnClickListener() {
      					public void onClick(View v) {

      					}
      				});
                }
                else if (s.equals("Scenes"))
                {
                    imgView3.setImageDrawable(getResources().getDrawable(R.drawable.tab_area));
                    tv3.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                    
                    // INVISIBLE hides the header icon but keeps its layout space, so the title
                    // does not shift.
                    m_ivMore.setVisibility(View.INVISIBLE);
                }
                else if (s.equals("Multimedia"))
                {
                    imgView4.setImageDrawable(getResources().getDrawable(R.drawable.tab_setting));
                    tv4.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                    
                    m_ivMore.setVisibility(View.VISIBLE);
      				m_ivMore.setImageResource(R.drawable.index_setting);
      				m_ivMore.setOnClickListener(new View.OnClickListener() {
      					public void onClick(View v) {
      						// Opens the video settings screen for this device. The call goes
      						// through the overridden startActivity, so it also gets the slide-in
      						// animation.
      						Intent intent = new Intent(MaAndroidHostMainActivity.this, MaAndroidHostVideoSettingActivity.class);
      						intent.putExtra("IT_DEV_ID", m_strDevId);
      						startActivity(intent);
      					}
      				});
                }
            }
        });
	}

	/**
	 * Sets the header icon to its add image. This is used both at startup and whenever the Home
	 * tab is selected again.
	 */
	private void initAreaTab()
	{
		m_ivMore.setVisibility(View.VISIBLE);
		m_ivMore.setImageResource(R.drawable.all_add_white);
		m_ivMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
	}
	
	@Override protected void onResume()
	{
		// Because of the flag check, NetProcess.setup runs only when the flag says the app was in
		// the background and the main thread now reports it is in the foreground.
		if (!MaApplication.isAppForeground() && AppUtil.isAppMainThreadOnForeground())
		{
			MaApplication.setIsAppForeground(true);
			NetProcess.setup();
		}
		super.onResume();
	}

	@Override protected void onStop()
	{
		// This is the reverse of onResume: the flag is cleared and NetProcess destroyed only when
		// the app is no longer in the foreground.
		if (MaApplication.isAppForeground() && !AppUtil.isAppMainThreadOnForeground())
		{
			MaApplication.setIsAppForeground(false);
			NetProcess.destroy();
		}
		super.onStop();
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch on the activity while a view has focus hides the soft keyboard. It returns the
		// hide result instead of passing the event to super.
		if (getCurrentFocus() != null)
		{
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		return super.onTouchEvent(event);
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Slides left-in and right-out on close, the reverse of the animation used when opening a
		// screen.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
