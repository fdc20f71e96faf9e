/*
 * Shows the welcome carousel: a pager filled by the adapter, a circle indicator, and three buttons
 * that lead to login, sign-up, or guest entry into the home search screen. Each button posts its
 * navigation onto the shared handler one second later, and the runnable field keeps the latest one
 * so onDestroy can cancel it. A page-change listener gives the root layout a different
 * TransitionDrawable background for each page and direction, using revert_position to remember the
 * page shown before. All setup sits in one try block, so an exception at any step leaves the later
 * widgets unwired.
 */
package com.tallalio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.tallalio.adapter.WelcomeScreen_ViewPagerAdapter;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CirclePageIndicator;

public class WelcomeScreen_Activity extends Activity {
	ViewPager viewPager;
	Button btn_login,btn_signUp,btn_skip;
	CirclePageIndicator pageIndicator;
	WelcomeScreen_ViewPagerAdapter adapter;
	/**
	 * Last page reached by a forward or backward swipe: -1 at start and after returning to page 0
	 * from page 1, 1 on page 1, 2 on page 2.
	 */
	int revert_position=-1;
	/**
	 * Re-read from the layout after every background swap, because setBackground installs a new
	 * drawable object.
	 */
	TransitionDrawable transition ;
	/** Holds the one pending navigation: a later tap replaces it, leaving the screen drops it. */
	Handler handler = new Handler();
	Runnable runnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why it comes first; requesting a window feature
		// after content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcomescreen_activity);
		try 
		{
			if(AppUtills.showLogs){Log.v("WelcomeScreen_Activity","called");}
			viewPager=(ViewPager)findViewById(R.id.viewPager);
			pageIndicator = (CirclePageIndicator)findViewById(R.id.pageIndicator);
			btn_login=(Button)findViewById(R.id.btn_login);
			btn_signUp=(Button)findViewById(R.id.btn_signUp);
			btn_skip=(Button)findViewById(R.id.btn_skip);
			adapter = new WelcomeScreen_ViewPagerAdapter(this);
			viewPager.setAdapter(adapter);
			final float density = getResources().getDisplayMetrics().density;
			pageIndicator.setFillColor(getResources().getColor(R.color.white));
			pageIndicator.setStrokeColor(0x66FFFFFF);
			pageIndicator.setPageColor(0x66FFFFFF);
			pageIndicator.setStrokeWidth(1f);
			// Scales the dot radius to screen density: at density 2.0 the radius is 8 px, at 3.0
			// it is 12 px.
			pageIndicator.setRadius(4 * density);
			pageIndicator.setViewPager(viewPager);

			btn_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try 
					{
						runnable = new Runnable(){
							@Override
							public void run() {
								if(AppUtills.showLogs){Log.v("WelcomeScreen_Activity","click on Login Button");}
								startActivity(new Intent(WelcomeScreen_Activity.this,LoginScreen_Activity.class));
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							}
						};
						// Navigation waits one second. A tap within that second replaces the
						// navigation still pending, so the next screen starts once.
						handler.removeCallbacksAndMessages(null);
						handler.postDelayed(runnable, 1000);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});
			btn_signUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try 
					{
						runnable = new Runnable(){
							@Override
							public void run() {
								if(AppUtills.showLogs){Log.v("WelcomeScreen_Activity","click on signUp Button");}
								startActivity(new Intent(WelcomeScreen_Activity.this,SignUpOptionScreen_Activity.class));
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							}
						};
						handler.removeCallbacksAndMessages(null);
						handler.postDelayed(runnable, 1000);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});

			btn_skip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try 
					{
						runnable = new Runnable(){
							@Override
							public void run() {
								try {
									if(AppUtills.showLogs){Log.v("WelcomeScreen_Activity","click on getStarted Button");}
									// Writes a guest profile (fixed UserId, localized guest name,
									// current coordinates as strings, skipped=true); commit()
									// stores it synchronously before the home screen is started.
									AppController_TallaLio.getSpUserInfoTallalio().edit().putString("UserId", "00000000-0000-0000-0000-000000000000").putString("FirstName", getResources().getString(R.string.txt_guestUser)).putString("user_lat", AppController_TallaLio.latitute+"").putString("user_long", AppController_TallaLio.longitude+"").putBoolean("skipped", true).commit();
									// Finishing first takes this screen off the back stack, so
									// Back from the home screen does not return here.
									finish();
									startActivity(new Intent(WelcomeScreen_Activity.this,HomeScreen_SearchNewRequest_Activity.class));
									overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						handler.removeCallbacksAndMessages(null);
						handler.postDelayed(runnable, 1000);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}

				}
			});

			// The layout background must be a TransitionDrawable; otherwise the cast throws, and
			// the outer catch skips the page listener setup below.
			transition=(TransitionDrawable)findViewById(R.id.layout_welcomeScreen).getBackground();
			transition.startTransition(2000);


			pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int pos) 
				{
					try {
						// Worked sequence: 0→1 uses transition and sets 1; 1→2 uses
						// transition_final and sets 2; 2→1 sees 2 and uses
						// revert_transition_final, setting 1; 1→0 sees 1 and uses
						// revert_transition_mid, resetting to -1.
						if((pos==0))
						{
							if((revert_position==1))
							{
								findViewById(R.id.layout_welcomeScreen).setBackground(getResources().getDrawable(R.drawable.revert_transition_mid));
								transition=(TransitionDrawable)findViewById(R.id.layout_welcomeScreen).getBackground();
								transition.startTransition(2000);
								revert_position=-1;
							}
							else
							{
								// Reached when page 0 is selected without coming back from page 1,
								// so the forward mid transition plays and revert_position is left
								// unchanged.
								findViewById(R.id.layout_welcomeScreen).setBackground(getResources().getDrawable(R.drawable.transition_mid));
								transition=(TransitionDrawable)findViewById(R.id.layout_welcomeScreen).getBackground();
								transition.startTransition(2000);
							}
						}
						if((pos==1))
						{
							if((revert_position==2))
							{
								findViewById(R.id.layout_welcomeScreen).setBackground(getResources().getDrawable(R.drawable.revert_transition_final));
								transition=(TransitionDrawable)findViewById(R.id.layout_welcomeScreen).getBackground();
								transition.startTransition(2000);
								revert_position=1;
							}
							else
							{
								findViewById(R.id.layout_welcomeScreen).setBackground(getResources().getDrawable(R.drawable.transition));
								transition=(TransitionDrawable)findViewById(R.id.layout_welcomeScreen).getBackground();
								transition.startTransition(2000);
								revert_position=1;
							}
						}
						if((pos==2))
						{
							findViewById(R.id.layout_welcomeScreen).setBackground(getResources().getDrawable(R.drawable.transition_final));
							transition=(TransitionDrawable)findViewById(R.id.layout_welcomeScreen).getBackground();
							transition.startTransition(2000);
							revert_position=2;
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {}

				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		try 
		{
			if(handler!=null && runnable!=null)
			{
				// Each tap already clears the handler before posting, so at most one navigation is
				// pending and removing the latest runnable is enough.
				handler.removeCallbacks(runnable);
			}
			finish();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
