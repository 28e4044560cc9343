/*
 * Runs the app's main screen: a navigation drawer whose nine entries swap root fragments into the
 * content frame, a toolbar whose action items depend on the current entry, and a bottom banner
 * area. Most navigation goes through selectMenuItem, whether it starts from drawer clicks, the
 * back button, toolbar items or launch intents. selectMenuItem records current_position, and
 * onCreateOptionsMenu reads it whenever supportInvalidateOptionsMenu rebuilds the menu. Two
 * broadcast receivers, registered in onResume, switch straight to the identify or library screens.
 * Launch intents can start playback of a file and open the now-playing screen, or open the library
 * at its first page.
 */
package com.evrenia.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evrenia.R;
import com.evrenia.drawer.MenuItem;
import com.evrenia.drawer.NavDrawerAdapter;
import com.evrenia.fragment.root.ChartsFragment;
import com.evrenia.fragment.root.FollowFragment;
import com.evrenia.fragment.root.HistoryFragment;
import com.evrenia.fragment.root.HomeFragment;
import com.evrenia.fragment.root.IdentifyFragment;
import com.evrenia.fragment.root.LibraryFragment;
import com.evrenia.fragment.root.NewsFragment;
import com.evrenia.fragment.root.SettingsFragment;
import com.evrenia.music.MusicPlayer;
import com.evrenia.music.fragment.QuickControlsFragment;
import com.evrenia.sql.DBAdapter;
import com.evrenia.utility.PreferencesUtility;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

	/**
	 * Launch-intent action that resets the library start page to 0 and then selects the library
	 * entry (index 2).
	 */
	private static final String ACTION_1 = "action1";
	private String action;
	/**
	 * Titles in the same order as menuList, so a drawer position indexes its title directly;
	 * setTitle callers and both receivers read it by position.
	 */
	public static String[] menuTitles;
	protected DrawerLayout mDrawerLayout;
	protected ListView mDrawerList;
	protected RelativeLayout drawer;
	List<MenuItem> menuList;
	NavDrawerAdapter adapter;
	protected ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	public AdView fAdView;
	public LinearLayout fadContainer;
	public com.google.android.gms.ads.AdView mAdView;
	public LinearLayout adDummy;
	/**
	 * Index of the drawer entry last chosen (0–8). onCreateOptionsMenu uses it to pick which
	 * toolbar items to add, and onKeyDown uses it to route back presses from the news screen.
	 */
	private int current_position = 0;
	public Toolbar toolbar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		action = getIntent().getAction();
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		mTitle = mDrawerTitle = getTitle();
		menuTitles = new String[] {
				getString(R.string.home),
				getString(R.string.charts),
				getString(R.string.library),
				getString(R.string.news),
				getString(R.string.followed),
				getString(R.string.identify),
				getString(R.string.history),
				getString(R.string.settings),
				getString(R.string.feedback) };

		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.left_drawer);
		drawer = findViewById(R.id.relativeDrawer);

		// The AdMob banner starts loading at once; setAdVisibilty later decides whether it or the
		// code-built banner is shown.
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// This banner is only created and attached to banner_container here; it is loaded, and its
		// listener set, in setAdVisibilty.
		fAdView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		fadContainer = findViewById(R.id.banner_container);
		fadContainer.addView(fAdView);
		adDummy =  findViewById(R.id.adDummy);

		// The order of these items fixes positions 0–8, which the switch in selectMenuItem,
		// onCreateOptionsMenu, onKeyDown and the receivers all rely on; reordering requires
		// changing them together.
		menuList = new ArrayList<>();
		menuList.add(new MenuItem(getString(R.string.home), R.drawable.ic_menu_home));
		menuList.add(new MenuItem(getString(R.string.charts),R.drawable.ic_menu_charts));
		menuList.add(new MenuItem(getString(R.string.library), R.drawable.ic_menu_library));
		menuList.add(new MenuItem(getString(R.string.news), R.drawable.ic_menu_news));
		menuList.add(new MenuItem(getString(R.string.followed), R.drawable.ic_menu_follow));
		menuList.add(new MenuItem(getString(R.string.identify), R.drawable.ic_menu_identify));
		menuList.add(new MenuItem(getString(R.string.history), R.drawable.ic_menu_history));
		menuList.add(new MenuItem(getString(R.string.settings), R.drawable.ic_menu_settings));
		menuList.add(new MenuItem(getString(R.string.feedback), R.drawable.ic_menu_feedback));

		adapter = new NavDrawerAdapter(this, R.layout.navigation_item,menuList);

		mDrawerList.setAdapter(adapter);

		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.app_name, R.string.app_name) {

			// Each open or close rebuilds the options menu, so onCreateOptionsMenu runs again with
			// the current position.
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}
		};
		// The toggle's own indicator is disabled and a menu icon is shown instead, so opening and
		// closing the drawer from that icon is handled by hand in onOptionsItemSelected.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// A tap on the drawer panel's background closes it after 250 ms; any error from the close
		// is ignored.
		drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							mDrawerLayout.closeDrawer(drawer);
						} catch (Exception e) {}

					}
				}, 250);
			}
		});
		// Home is forced only on a fresh start; on recreation the fragment manager restores the
		// fragment that was showing.
		if (savedInstanceState == null) {
			selectMenuItem(0);
		}
		try{
			// For a "navigate_nowplaying" intent, 350 ms later the play queue is cleared, the file
			// at the intent data's path is opened and playback toggled, then navigateNowplaying
			// opens the library and the player. An intent without an action makes equals throw,
			// which the catch absorbs.
			if(action.equals("navigate_nowplaying")){
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						MusicPlayer.clearQueue();
						MusicPlayer.openFile(getIntent().getData().getPath());
						MusicPlayer.playOrPause();
						navigateNowplaying.run();
					}
				}, 350);
			}
		}catch (Exception e){}
		// Puts the quick controls fragment into its own container, separate from the content frame
		// that selectMenuItem replaces.
		new initQuickControls().execute("");

		// Reads the action again for the ACTION_1 case; a null action makes the switch throw, and
		// the error is only printed.
		try {
			String action = getIntent().getAction();
			switch (action) {
				case ACTION_1:
					PreferencesUtility.getInstance(this).setStartPageIndex(0);
					selectMenuItem(2);
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			selectMenuItem(position);
		}
	}

	public void selectMenuItem(final int position) {

		// The checked state and title change at once, while the content swap below waits 500 ms.
		mDrawerList.setItemChecked(position, true);

		// Position 8 (feedback) opens an external chooser instead of a screen, so the title of the
		// screen underneath is kept.
		if (position != 8) {
			setTitle(menuTitles[position]);
		}
		current_position = position;
		// Close the drawer
		mDrawerLayout.closeDrawer(drawer);

		// current_position is already updated, but the ad state, fragment and menu change only
		// when this runnable fires 500 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// update the main content by replacing fragments
				try {
					// Ads are hidden for home (0), library (2), identify (5) and feedback (8), and
					// shown for the other entries.
					if(position == 0 || position == 8 || position == 5 || position == 2)
						setAdVisibilty(false);
					else
						setAdVisibilty(true);
				} catch (Exception e) {}
				try {
					switch (position) {
						case 0:
							HomeFragment fragment = new HomeFragment();
							// The tag lets getActiveFragment find this fragment; onBackPressed
							// depends on "HomeFragment". commitAllowingStateLoss lets the delayed
							// commit go through even if the activity's state was saved in the
							// meantime.
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, fragment,
											"HomeFragment")
									.commitAllowingStateLoss();
							break;
						case 1:
							ChartsFragment chartsFragment = new ChartsFragment();
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, chartsFragment,
											"ChartFragment")
									.commitAllowingStateLoss();
							break;
						case 2:
							LibraryFragment libraryFragment = new LibraryFragment();
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, libraryFragment,
											"LibraryFragment")
									.commitAllowingStateLoss();
							break;
						case 3:
							NewsFragment newsFragment = new NewsFragment();
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, newsFragment,
											"NewsFragment")
									.commitAllowingStateLoss();
							break;
						case 4:
							FollowFragment followFragment = new FollowFragment();
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, followFragment,
											"FollowFragment")
									.commitAllowingStateLoss();
							break;
						case 5:
							IdentifyFragment identifyFragment = new IdentifyFragment();
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, identifyFragment,
											"IdentifyFragment")
									.commitAllowingStateLoss();
							break;
						case 6:
							HistoryFragment historyFragment = new HistoryFragment();
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, historyFragment,
											"HistoryFragment")
									.commitAllowingStateLoss();
							break;
						case 7:
							SettingsFragment settingsFragment = new SettingsFragment();
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, settingsFragment,
											"SettingsFragment")
									.commitAllowingStateLoss();
							break;
						case 8:
							// Send feedback email
							Intent send = new Intent(Intent.ACTION_SEND);
							// The body below records the OS API level, the device maker and model,
							// and the app version. If the package lookup fails, the body is left
							// out but the chooser still opens.
							send.setType("plain/html");
							send.putExtra(
									Intent.EXTRA_EMAIL,
									new String[] {
											"feedback@mail.example"});
							send.putExtra(Intent.EXTRA_SUBJECT,
									"Feedback EvreNia Android");
							try {
								PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
								String version = pInfo.versionName;

								send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("[Android version:" + Integer.toString(Build.VERSION.SDK_INT) +
										"]<br>" +
										"[Device model:" + Build.MANUFACTURER + " " + Build.MODEL + "]<br>" +
										"[App version:" + version + "]<br><br><b>" + getString(R.string.message) + ":</b><br>"));
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							startActivity(Intent.createChooser(send, getString(R.string.send_mail)));
							break;
						// This replace has no tag, so getActiveFragment("HomeFragment") cannot see
						// a home screen added here.
						default:
							HomeFragment defaultFragment = new HomeFragment();
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, defaultFragment).commitAllowingStateLoss();
							break;
					}
					// Rebuilds the toolbar items now that the new screen is in place.
					supportInvalidateOptionsMenu();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, 500);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeps mTitle in step with the action bar so both show the same title.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Back leaves through the default path only when the tagged home fragment is visible; from
		// any other screen it returns to home.
		if (getActiveFragment("HomeFragment") != null) {
			super.onBackPressed();
		} else {
			selectMenuItem(0);
		}

	}

	/**
	 * Returns null both when no fragment has the tag and when the tagged fragment exists but is
	 * not visible.
	 */
	public Fragment getActiveFragment(String tag) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

		return fragment != null && fragment.isVisible() ? fragment : null;

	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		// The home/up icon toggles the drawer open or closed.
		if (itemId == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(drawer)) {
				mDrawerLayout.closeDrawer(drawer);
			} else {
				mDrawerLayout.openDrawer(drawer);
			}
			return true;
		} else if (item.getTitle().equals(getString(R.string.history))) {
			SharedPreferences settings = getSharedPreferences("beats",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("clicked", true);
			editor.putLong("time", System.currentTimeMillis());
			editor.apply();
			selectMenuItem(6);
			return true;
		} else if (item.getTitle().equals(getString(R.string.identify))) {
			SharedPreferences settings = getSharedPreferences("beats",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("clicked", true);
			editor.putLong("time", System.currentTimeMillis());
			editor.apply();
			selectMenuItem(5);
			return true;
		} else if (item.getTitle().equals(getString(R.string.news))) {
			SharedPreferences settings = getSharedPreferences("beats",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("clicked", true);
			editor.putLong("time", System.currentTimeMillis());
			editor.apply();
			selectMenuItem(3);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Only the identify screen (5) gets the history item; the database is opened and
			// closed around a history query first.
			if (current_position == 5) {
				DBAdapter db = new DBAdapter(getApplicationContext());

				// open the database
				db.open();

				db.getHistory("timestamp");

				db.close();

				android.view.MenuItem iHistory = menu.add(getString(R.string.history)).setIcon(R.drawable.menu_history).setIntent(new Intent(this, MainActivity.class));
				MenuItemCompat.setShowAsAction(iHistory, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The news item is left off the news screen (3), and the search item is left off when
		// position is 8.
		if (current_position != 3){
			android.view.MenuItem iNews = menu.add(getString(R.string.news)).setIcon(R.drawable.menu_news).setIntent(new Intent(this, MainActivity.class));
			MenuItemCompat.setShowAsAction(iNews, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		if (current_position != 8){
			android.view.MenuItem iSearch = menu.add(getString(R.string.search)).setIcon(R.drawable.menu_search).setIntent(new Intent(this, SearchActivity.class));
			MenuItemCompat.setShowAsAction(iSearch, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	/**
	 * Places a new QuickControlsFragment into quickcontrols_container and returns a fixed string;
	 * the pre- and post-execute hooks do nothing.
	 */
	public class initQuickControls extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... sUrl) {
			final QuickControlsFragment quickControlsFragment = new QuickControlsFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.quickcontrols_container,
							quickControlsFragment).commitAllowingStateLoss();

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onPreExecute() {

		}
	}
	/**
	 * Selects the library first and then starts NowPlayingActivity, so the library is the screen
	 * shown when the player is left.
	 */
	private Runnable navigateNowplaying=new Runnable(){
		public void run() {
			navigateLibrary.run();
			startActivity(new Intent(MainActivity.this, NowPlayingActivity.class));
		}
	};
	private Runnable navigateLibrary=new Runnable(){
		public void run() {
			selectMenuItem(2);
		}
	};
	/**
	 * Switches straight to the identify screen with a fade, skipping the drawer, the 500 ms delay
	 * and the ad-visibility change that selectMenuItem applies. It writes the same clicked flag
	 * and timestamp as the identify toolbar item.
	 */
	private BroadcastReceiver identifyAction = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				supportInvalidateOptionsMenu();
				current_position = 5;
				setTitle(menuTitles[5]);
				SharedPreferences settings = getSharedPreferences(
						"beats", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("clicked", true);
				editor.putLong("time", System.currentTimeMillis());
				editor.apply();
				IdentifyFragment identifyFragment = new IdentifyFragment();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				transaction.replace(R.id.content_frame, identifyFragment, "IdentifyFragment")
						.commitAllowingStateLoss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	/**
	 * Stores the "page" extra (default 0) as the library start page before creating the library
	 * fragment, then swaps it in with a fade, bypassing selectMenuItem's delay and ad handling.
	 */
	private BroadcastReceiver libraryAction = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				supportInvalidateOptionsMenu();
				current_position = 2;
				setTitle(menuTitles[2]);
				PreferencesUtility.getInstance(MainActivity.this).setStartPageIndex(intent.getIntExtra("page", 0));
				LibraryFragment libraryFragment = new LibraryFragment();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				transaction.replace(R.id.content_frame, libraryFragment, "LibraryFragment")
						.commitAllowingStateLoss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Both receivers are registered in onResume and removed in onDestroy; each
			// registration error is printed, and each unregister error is ignored.
			registerReceiver(identifyAction, new IntentFilter(
					"com.beatmusix.identifyACTION"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			registerReceiver(libraryAction, new IntentFilter(
					"com.beatmusix.libraryACTION"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(identifyAction);
		} catch (Throwable ignored) {
		}
		try {
			unregisterReceiver(libraryAction);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * With true, the placeholder shows and the listener picks one banner once loading ends: on
	 * error the AdMob banner is shown, on success the code-built one. Each true call sets a new
	 * listener and loads again. With false, both banners and the placeholder are hidden.
	 */
	public void setAdVisibilty(boolean show){

		if(show){
			adDummy.setVisibility(View.VISIBLE);
			fAdView.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					// Facebook ad failed to load, fall back to the AdMob banner.
					mAdView.setVisibility(View.VISIBLE);
					fadContainer.setVisibility(View.GONE);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Facebook ad loaded, hide the AdMob banner.
					mAdView.setVisibility(View.GONE);
					fadContainer.setVisibility(View.VISIBLE);

				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}
			});
			fAdView.loadAd();
			}
		else{
			mAdView.setVisibility(View.GONE);
			fadContainer.setVisibility(View.GONE);
			adDummy.setVisibility(View.GONE);
		}
	}
	/**
	 * Asks Play Core for update info and, if an update is available, starts the immediate update
	 * flow with request code 1991, the code onActivityResult checks.
	 */
	private void checkForUpdates() {
		// Creates instance of the manager.
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

		// Returns a task that provides the update info.
		com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

		// Starts an immediate update when one is available.
		appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
			if (appUpdateInfo.updateAvailability()
					== UpdateAvailability.UPDATE_AVAILABLE){
				try {
					appUpdateManager.startUpdateFlowForResult(
							appUpdateInfo,
							AppUpdateType.IMMEDIATE,
							this,
							1991);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the 1991 request returns RESULT_OK, the store listing opens through the market
		// scheme, with the web URL used if no app handles that scheme.
		if (requestCode == 1991) {
			if (resultCode == RESULT_OK) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evrenia")));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evrenia")));
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back key-down, the news screen (3) gets a broadcast carrying the current time instead
		// of a fragment pop; other screens pop the fragment back stack. super.onKeyDown is still
		// called afterward, so default key handling also runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					try{
						if(current_position==3) {
							Intent newsBack = new Intent("com.beatmusix.backACTION");
							newsBack.putExtra("time", System.currentTimeMillis());
							getApplicationContext().sendBroadcast(newsBack);
						}
						else
							getSupportFragmentManager().popBackStack();
					}catch (Exception ex){
						ex.printStackTrace();
					}
					break;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
