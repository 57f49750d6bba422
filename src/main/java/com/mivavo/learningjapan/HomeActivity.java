/*
 * Runs the app's main screen: a bottom tab bar that swaps four fragments into main_fragment, a
 * slide-out side menu toggled through BaseActivityHelper, and a search box whose suggestion list
 * is filled from server data, with voice input and translation. onCreate binds the views first,
 * then builds the header, menu, first fragment and search, schedules learning alarms, sets up the
 * shared ImageLoader and asks for notification permission. Each onStart downloads a database file
 * and then fills the shared DefAwabeApp.appList, which finish() reads to choose an app screen or a
 * rating screen to show on exit. Text-to-speech state and the image loader are static, so other
 * screens share them through speakTTS and imageloader.
 */
package com.mivavo.learningjapan;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.mivavo.learningjapan.adapter.SearchAdapter;
import com.mivavo.learningjapan.awabeapp.AdmodAwabeAppActivity;
import com.mivavo.learningjapan.awabeapp.AppEntry;
import com.mivavo.learningjapan.awabeapp.AwabeAppActivity;
import com.mivavo.learningjapan.awabeapp.AwabeAppController;
import com.mivavo.learningjapan.awabeapp.DefAwabeApp;
import com.mivavo.learningjapan.awabeapp.RatingAwabeAppActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.common.Util;
import com.mivavo.learningjapan.controller.ServerDataController;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.fragment.FavoriteFragment;
import com.mivavo.learningjapan.fragment.HomeFragment;
import com.mivavo.learningjapan.fragment.IdiomFragment;
import com.mivavo.learningjapan.fragment.ReadFragment;
import com.mivavo.learningjapan.interfaceobject.OnKeyboardVisibilityListener;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

/**
 * Listens to clicks for every tab and menu row itself, and receives keyboard show and hide events
 * from the layout observer set up in initSearch.
 */
public class HomeActivity extends AppCompatActivity implements OnClickListener, OnKeyboardVisibilityListener {

	/**
	 * Request code that onRequestPermissionsResult matches before it schedules the alarms again.
	 */
	private static final int MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS = 100;
	/**
	 * Request code for the speech recognizer; onActivityResult handles only results that carry it.
	 */
	private final int SPEECH_RECOGNITION_CODE = 1111;
	Toolbar toolbar;
	private MaterialMenuIconToolbar materialMenu;
	protected BaseActivityHelper helper;
	/**
	 * Set by initImageLoader to the library singleton, so it stays null until that has run once.
	 */
	public static ImageLoader imageloader;
	/**
	 * speakTTS says nothing until this flag is true and tts is non-null; neither value changes
	 * anywhere in this class.
	 */
	static boolean isTTSInitialized = false;
	static TextToSpeech tts = null;
	SearchAdapter adapter;
	ImageView imgDelete, imgMicro;
	EditText edtsearch;
	FrameLayout frSuggest;
	/**
	 * Holds which delayed action handerChangeFragment should run; the writing menu row sets it
	 * from the timer thread just before sending the message.
	 */
	int typeChangeFragment = 1;

	public int getTypeChangeFragment() {
		return typeChangeFragment;
	}

	public void setTypeChangeFragment(int typeChangeFragment) {
		this.typeChangeFragment = typeChangeFragment;
	}

	/**
	 * Order matters here: the tab views must be found before initFragment, which recolours them,
	 * and setUpMenu must create helper before any click or back press uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_home);

		toolbar = findViewById(R.id.toolbar);
		tvTabHome = findViewById(R.id.tv_tab_home);
		tvTabReading = findViewById(R.id.tv_tab_reading);
		tvTabIdioms = findViewById(R.id.tv_tab_idioms);
		tvTabFavorite = findViewById(R.id.tv_tab_favorite);

		tabHomeActive = findViewById(R.id.tab_home_active);
		tabReadingActive = findViewById(R.id.tab_reading_active);
		tabIdiomsActive = findViewById(R.id.tab_idioms_active);
		tabFavoriteActive = findViewById(R.id.tab_favorite_active);

		findViewById(R.id.tab_home).setOnClickListener(this);
		findViewById(R.id.tab_reading).setOnClickListener(this);
		findViewById(R.id.tab_idioms).setOnClickListener(this);
		findViewById(R.id.tab_favorite).setOnClickListener(this);
		findViewById(R.id.ln_menu_header).setOnClickListener(this);
		findViewById(R.id.menu_writing).setOnClickListener(this);
		findViewById(R.id.menu_conversation).setOnClickListener(this);
		findViewById(R.id.menu_introductory).setOnClickListener(this);
		findViewById(R.id.menu_grammar).setOnClickListener(this);
		findViewById(R.id.menu_vocab).setOnClickListener(this);
		findViewById(R.id.menu_share).setOnClickListener(this);
		findViewById(R.id.menu_remove_ads).setOnClickListener(this);
		findViewById(R.id.menu_voice_translate).setOnClickListener(this);
		findViewById(R.id.menu_app_awabe).setOnClickListener(this);
		findViewById(R.id.menu_rating).setOnClickListener(this);
		findViewById(R.id.menu_mail).setOnClickListener(this);
		findViewById(R.id.menu_setting).setOnClickListener(this);

		// setUpHeader and setUpMenu both hand out listeners that call helper, which setUpMenu
		// creates, so no click can reach them before both have run.
		setUpHeader();
		setUpMenu();
		initFragment();
		initSearch();

		// Alarms are scheduled on every launch; on API 33 and later they are scheduled again once
		// the notification permission is granted.
		Util.setAlarmLearnDaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
		Util.setAlarmLearnWordFav(this);


		initImageLoader(this);


		// POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
		// request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
			}
		}

	}

	/**
	 * Wires the search box: typing filters the suggestion adapter and swaps the delete and
	 * microphone icons, focus or a tap shows the suggestion panel, and the search or done key
	 * sends the text for translation.
	 */
	private void initSearch() {
		// Called before the views are found, but the server reply is handled through a main-thread
		// Handler, so its callback runs after onCreate has returned and edtsearch is set.
		getDataSuggest();
		edtsearch = findViewById(R.id.edtsearch);
		imgDelete = findViewById(R.id.img_delete);
		imgMicro = findViewById(R.id.img_micro);
		frSuggest = findViewById(R.id.fr_suggest);

		imgMicro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startSpeakerGoogle();
			}
		});

		imgDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edtsearch.setText("");
			}
		});
		// adapter is still null until the suggestion data has arrived, so filtering is skipped
		// until then.
		edtsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (adapter != null)
					adapter.getFilter().filter(s.toString());
				// Only one of the two icons shows at a time: delete while there is text, the
				// microphone while the box is empty.
				if (!edtsearch.getText().toString().equals("")) {
					imgDelete.setVisibility(View.VISIBLE);
					imgMicro.setVisibility(View.GONE);
				} else {
					imgDelete.setVisibility(View.GONE);
					imgMicro.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Both a tap and gaining focus open the panel, because a tap on an already focused box
		// fires no focus change.
		edtsearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				frSuggest.setVisibility(View.VISIBLE);
			}
		});
		edtsearch.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					frSuggest.setVisibility(View.VISIBLE);
				}
			}
		});
		// From here on the suggestion panel also follows the soft keyboard through
		// onVisibilityChanged.
		setKeyboardVisibilityListener(this);
		edtsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				// Empty text returns false, so the key falls through to the default editor
				// behaviour and nothing is translated.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					if (!tv.getText().toString().equals("")) {
						// Translates the typed text into Japanese, then closes the keyboard, hides
						// the panel and clears the box.
						Util.translate(HomeActivity.this, tv.getText().toString(), "ja");
						UtilFunction.closeKeyboard(getApplicationContext(), edtsearch);
						frSuggest.setVisibility(View.GONE);
						edtsearch.setText("");

						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Chooses the first fragment from the "EXTRA_POSITION_PHRASE_ENTRY" extra; a missing extra
	 * gives -1 and opens HomeFragment.
	 */
	private void initFragment() {
		int position = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", -1);
		if (position == -1) {
			changeFragment(new HomeFragment());
		} else {
			changeFragment(FavoriteFragment.newInstance(position));
			// Only the Home and Favorite tabs are recoloured here, so the Favorite tab shows as
			// selected for the fragment just opened.
			tabHomeActive.setVisibility(View.INVISIBLE);
			tabFavoriteActive.setVisibility(View.VISIBLE);
			tvTabHome.setTextColor(getResources().getColor(R.color.text_off));
			tvTabFavorite.setTextColor(getResources().getColor(R.color.text_on));
		}
	}

	private void setUpHeader() {
		setSupportActionBar(toolbar);
		// The navigation icon and the ic_menu view both toggle the side menu by passing its
		// current state to changeStatus.
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.changeStatus(helper.getState());
			}
		});

		findViewById(R.id.ic_menu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.changeStatus(helper.getState());
			}
		});

		findViewById(R.id.ic_translate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilFunction.startComboTranslate(HomeActivity.this);
			}
		});
	}

	/**
	 * Creates the menu icon and the helper that opens and closes the side menu, shows the
	 * Vietnamese row only for Vietnamese users, sizes the menu panel and hides remove-ads for pro
	 * users.
	 */
	private void setUpMenu() {
		// getToolbarViewId ties the animated menu icon to this layout's toolbar.
		materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN) {
			@Override
			public int getToolbarViewId() {
				return R.id.toolbar;
			}
		};

		materialMenu.setNeverDrawTouch(false);
		helper = new BaseActivityHelper();
		helper.init(getWindow().getDecorView(), materialMenu);
		if (!UtilLanguage.isVietnamese(this)) {
			findViewById(R.id.menu_vi).setVisibility(View.GONE);
		} else {
			findViewById(R.id.menu_vi).setVisibility(View.VISIBLE);
		}

		// The menu width is a share of the screen width: 55% in landscape, 66% on a portrait
		// tablet and 77% on a portrait phone. A 1080 px wide phone in portrait gets (int)(1080 *
		// 0.77) = 831 px.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		View view = findViewById(R.id.menu);
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
		params.height = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
		if (UtilFunction.isLandScape(this)) {
			params.width = (int) (displayMetrics.widthPixels * 0.55d);
		} else {
			if (UtilFunction.isTablet(this)) {
				params.width = (int) (displayMetrics.widthPixels * 0.66d);
			} else {
				params.width = (int) (displayMetrics.widthPixels * 0.77d);
			}
		}
		view.setLayoutParams(params);
		params.height = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(params);

		if (ReferenceControl.isProActive(this))
			findViewById(R.id.menu_remove_ads).setVisibility(View.GONE);
	}

	// region - Bottom
	View tabHomeActive, tabReadingActive, tabIdiomsActive, tabFavoriteActive;
	TextView tvTabHome, tvTabReading, tvTabIdioms, tvTabFavorite;
	/** One timer for every delayed menu step, so that taps start no new thread each. */
	private final Timer menuTimer = new Timer();

	/**
	 * Each call swaps in a new fragment instance under the tag "fragment", so a tab does not keep
	 * its previous fragment's state.
	 */
	private void changeFragment(Fragment targetFragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * Tab clicks move the indicator and text colour to the tapped tab and load its fragment. Side
	 * menu rows first close the menu, and most then run their action after Def.DUR on menuTimer so
	 * the menu can close before a new screen opens.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.tab_home) {
			tabHomeActive.setVisibility(View.VISIBLE);
			tabReadingActive.setVisibility(View.INVISIBLE);
			tabIdiomsActive.setVisibility(View.INVISIBLE);
			tabFavoriteActive.setVisibility(View.INVISIBLE);

			tvTabHome.setTextColor(getResources().getColor(R.color.text_on));
			tvTabReading.setTextColor(getResources().getColor(R.color.text_off));
			tvTabIdioms.setTextColor(getResources().getColor(R.color.text_off));
			tvTabFavorite.setTextColor(getResources().getColor(R.color.text_off));

			changeFragment(new HomeFragment());
		} else if (i == R.id.tab_reading) {
			tabHomeActive.setVisibility(View.INVISIBLE);
			tabReadingActive.setVisibility(View.VISIBLE);
			tabIdiomsActive.setVisibility(View.INVISIBLE);
			tabFavoriteActive.setVisibility(View.INVISIBLE);

			tvTabHome.setTextColor(getResources().getColor(R.color.text_off));
			tvTabReading.setTextColor(getResources().getColor(R.color.text_on));
			tvTabIdioms.setTextColor(getResources().getColor(R.color.text_off));
			tvTabFavorite.setTextColor(getResources().getColor(R.color.text_off));

			changeFragment(new ReadFragment());
		} else if (i == R.id.tab_idioms) {
			tabHomeActive.setVisibility(View.INVISIBLE);
			tabReadingActive.setVisibility(View.INVISIBLE);
			tabIdiomsActive.setVisibility(View.VISIBLE);
			tabFavoriteActive.setVisibility(View.INVISIBLE);

			tvTabHome.setTextColor(getResources().getColor(R.color.text_off));
			tvTabReading.setTextColor(getResources().getColor(R.color.text_off));
			tvTabIdioms.setTextColor(getResources().getColor(R.color.text_on));
			tvTabFavorite.setTextColor(getResources().getColor(R.color.text_off));

			changeFragment(new IdiomFragment());
		} else if (i == R.id.tab_favorite) {
			tabHomeActive.setVisibility(View.INVISIBLE);
			tabReadingActive.setVisibility(View.INVISIBLE);
			tabIdiomsActive.setVisibility(View.INVISIBLE);
			tabFavoriteActive.setVisibility(View.VISIBLE);

			tvTabHome.setTextColor(getResources().getColor(R.color.text_off));
			tvTabReading.setTextColor(getResources().getColor(R.color.text_off));
			tvTabIdioms.setTextColor(getResources().getColor(R.color.text_off));
			tvTabFavorite.setTextColor(getResources().getColor(R.color.text_on));

			changeFragment(new FavoriteFragment());
		} else if (i == R.id.ln_menu_header) {
			helper.changeStatus(helper.getState());
		} else if (i == R.id.menu_conversation) {
			helper.changeStatus(helper.getState());
			menuTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Intent intent = new Intent(HomeActivity.this, ConversationActivity.class);
					startActivity(intent);
				}
			}, Def.DUR);

		} else if (i == R.id.menu_writing) {
			// The writing screen is opened through handerChangeFragment, so
			// UtilFunction.startJapaneseWriting runs on the main thread rather than on the timer
			// thread.
			helper.changeStatus(helper.getState());
			menuTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					setTypeChangeFragment(Def.TYPE_CHANGE_OPEN_WRITING);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, Def.DUR);


		} else if (i == R.id.menu_introductory) {
			helper.changeStatus(helper.getState());
			menuTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Intent intent = new Intent(HomeActivity.this, IntroductoryActivity.class);
					startActivity(intent);
				}
			}, Def.DUR);


		} else if (i == R.id.menu_vocab) {
			helper.changeStatus(helper.getState());
			menuTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Intent intent = new Intent(HomeActivity.this, VocabActivity.class);
					startActivity(intent);
				}
			}, Def.DUR);


		} else if (i == R.id.menu_grammar) {
			helper.changeStatus(helper.getState());
			menuTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Intent intent = new Intent(HomeActivity.this, GrammarActivity.class);
					startActivity(intent);
				}
			}, Def.DUR);


		} else if (i == R.id.menu_share) {
			helper.changeStatus(helper.getState());
			menuTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					UtilFunction.share(HomeActivity.this, getString(R.string.app_name),
							getString(R.string.learning_japan_des));

				}
			}, Def.DUR);


		} else if (i == R.id.menu_voice_translate) {
			// Voice translate starts at once, with no delay, while the menu closes.
			helper.changeStatus(helper.getState());
			startActivity(new Intent(this, VoiceTranslateActivity.class));

		} else if (i == R.id.menu_setting) {
			helper.changeStatus(helper.getState());
			menuTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
					startActivity(intent);
				}
			}, Def.DUR);


		} else if (i == R.id.menu_rating) {
			helper.changeStatus(helper.getState());
			menuTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					UtilFunction.gotoAppMarket(HomeActivity.this, getPackageName());
				}
			}, Def.DUR);


		} else if (i == R.id.menu_mail) {
			helper.changeStatus(helper.getState());
			menuTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					UtilFunction.sendFeedback(HomeActivity.this, getString(R.string.app_name), getString(R.string.email_deverloper));
				}
			}, Def.DUR);


		} else if (i == R.id.menu_app_awabe) {
			helper.changeStatus(helper.getState());
			menuTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Intent intent = new Intent(HomeActivity.this, AwabeAppActivity.class);
					startActivity(intent);
				}
			}, Def.DUR);


		}
	}
	// endregion

	Handler handerChangeFragment = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			// Runs on the thread that built the activity; any type other than
			// Def.TYPE_CHANGE_OPEN_WRITING is ignored.
			if (getTypeChangeFragment() == Def.TYPE_CHANGE_OPEN_WRITING) {
				UtilFunction.startJapaneseWriting(HomeActivity.this);
			}
			return false;
		}
	});

	/**
	 * Configures the ImageLoader singleton: two worker threads, FIFO queue, a 1 MB LRU memory
	 * cache, disk caching, ARGB_8888 bitmaps and a 500 ms fade-in after a 5 ms delay. The result
	 * is stored in the static imageloader so other screens can use it.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(500))
				.delayBeforeLoading(5)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.handler(new Handler()).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context).threadPoolSize(2).threadPriority(
				Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(1 * 1024 * 1024)).memoryCacheSize(1 * 1024 * 1024).memoryCacheSizePercentage(13)
				.imageDownloader(new BaseImageDownloader(context)).defaultDisplayImageOptions(defaultOptions);


		ImageLoaderConfiguration config = builder.build();

		ImageLoader.getInstance().init(config);
		imageloader = ImageLoader.getInstance();
	}

	/**
	 * Refreshes the promotion data on every start so finish() has a list to choose from.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getAwabeAppDB();
	}

	/**
	 * When online and a storage folder is found, downloads a database file, then calls getAppList
	 * on both success and error, so the app list is asked for even if the download fails.
	 */
	private void getAwabeAppDB() {
		if (!UtilFunction.isOnline(this))
			return;
		// A null folder means no download and no app list request on this start.
		File filedir = UtilStorage.getStorageDirByMinFreeSpace(this, "com.awabe", 2097152L, true);
		if (filedir != null) {
			String _pathImage = filedir.getAbsolutePath();
			// The file name comes from a string resource and is written inside the chosen folder;
			// the progress listener is empty and ignores progress.
			AndroidNetworking.download(getResources().getString(R.string.url_database_awabe_app), _pathImage,
					getResources().getString(R.string.sdcard_awabe_db_new)).setTag("downloadAwabeApp")
					.setPriority(Priority.MEDIUM).build().setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
					}).startDownload(new DownloadListener() {
				@Override
				public void onDownloadComplete() {
					getAppList();
				}

				@Override
				public void onError(ANError anError) {
					getAppList();
				}
			});
		}
	}

	/**
	 * Offline, the activity just closes. Online, a non-pro user with an app returned by
	 * getAppEntryAdmod sees the promotion screen; otherwise a user who has not rated yet sees the
	 * rating screen. super.finish() runs in both online cases.
	 */
	@Override
	public void finish() {
		if (!UtilFunction.isOnline(this)) {
			super.finish();
			return;
		}
		// Returns null while DefAwabeApp.appList has not been filled, which leads to the rating
		// branch.
		AppEntry app = getAppEntryAdmod(this);
		if (app != null && !ReferenceControl.isProActive(this)) {
			Intent intent = new Intent(HomeActivity.this, AdmodAwabeAppActivity.class);
			intent.putExtra("EXTRA_APP_ENTRY", app);
			startActivity(intent);
		} else {
			if (!ReferenceControl.isRatedApp(this)) {
				startActivity(new Intent(this, RatingAwabeAppActivity.class));
			}
		}
		super.finish();
	}

	// region - Google Text to Speech and Google Speech to Text

	public static void speakTTS(String s) {
		// Uses Japanese only if the engine reports it available; isLanguageAvailable returns 0 or
		// more for a supported language and negative codes otherwise. Speech is slowed to 0.7 of
		// normal, and QUEUE_FLUSH drops anything still queued. Errors are logged, not thrown.
		if (isTTSInitialized) {
			if (tts != null) {
				try {
					int result = tts.isLanguageAvailable(Locale.JAPANESE);
					if (result >= 0) {
						tts.setLanguage(Locale.JAPANESE);
					}
					tts.setSpeechRate(0.7F);
					tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception ex) {
					Log.e("TTS", "speakTTS : " + ex.toString());
				}
			}
		}
	}

	/**
	 * Without microphone permission this only requests it with code 10; the grant is not handled
	 * in onRequestPermissionsResult, so the user taps the microphone again to start. Offline it
	 * shows a toast and stops.
	 */
	private void startSpeakerGoogle() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
			return;
		}
		if (!UtilFunction.isOnline(HomeActivity.this)) {
			UtilToast.showMessage(R.string.no_internet_connect_translate, HomeActivity.this);
			return;
		}
		// Free-form recognition in the user's language code with a single result; the extra asks
		// the recognizer to wait 20000 ms of silence before treating input as possibly complete.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, UtilLanguage.getLanguageCode(this));
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, UtilLanguage.getLanguageCode(this));
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 20000);


		// Devices with no recognizer throw ActivityNotFoundException, which leads to
		// UtilFunction.showEnableGoogle.
		try {
			startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
		} catch (ActivityNotFoundException a) {
			UtilFunction.showEnableGoogle(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SPEECH_RECOGNITION_CODE) {
			// A cancelled or empty result is ignored. Otherwise the one result is translated from
			// the user's language code into Japanese, unlike the typed search, which passes only
			// the target "ja".
			if (resultCode == RESULT_OK && null != data) {
				ArrayList<String> text = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (text != null && text.size() > 0) {
					String str = text.get(0);
					Util.translate(this, str, UtilLanguage.getLanguageCode(this), "ja");
				}
			}
		}
	}

	// endregion

	private void getDataSuggest() {
		// Loads every phrase off the main thread through ServerDataController. The reply is saved
		// into BookMarkDB, wrapped in a new SearchAdapter for the suggestion list and given a
		// click handler. A null message leaves the list empty and adapter null.
		ServerDataController controller = new ServerDataController(this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(@NonNull Message msg) {
				WebserviceMess mess = (WebserviceMess) msg.obj;
				if (mess == null)
					return false;
				ArrayList list = (ArrayList) mess.getData();
				new BookMarkDB(HomeActivity.this).setBookmark(list);
				adapter = new SearchAdapter(HomeActivity.this, list);
				ListView listView = findViewById(R.id.listphrase);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getApplicationContext(), SearchDetailActivity.class);
						// The position indexes adapter.getData(), and the chosen entry goes to
						// SearchDetailActivity as "EXTRA_PHRASE_ENTRY" before the keyboard is
						// closed and the box cleared.
						intent.putExtra("EXTRA_PHRASE_ENTRY", adapter.getData().get(position));

						startActivity(intent);
						UtilFunction.closeKeyboard(getApplicationContext(), edtsearch);
						edtsearch.setText("");
					}
				});
				return false;
			}
		}), Def.MESS_ID_GET_ALL_LIST_PHRASE);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Set the {@link OnKeyboardVisibilityListener} on the root view.
	 */
	private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
		// Watches the first child of the content view; each layout pass compares the root height
		// with the visible frame to tell whether the keyboard is open.
		final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			private final int defaultKeyboardHeightDP = 100;
			// Threshold of 100 dp, plus 48 dp on Lollipop and later, so 148 dp there; at a density
			// of 2.0 that is 296 px.
			private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);

			private final Rect rect = new Rect();

			private boolean alreadyOpen;

			@Override
			public void onGlobalLayout() {
				int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
				parentView.getWindowVisibleDisplayFrame(rect);
				// Example: a root height of 1920 px with a visible frame from 0 to 1000 leaves 920
				// px hidden, which is at least 296, so the keyboard counts as shown.
				boolean isShown = parentView.getRootView().getHeight() - (rect.bottom - rect.top) >= estimatedKeyboardHeight;
				// Passes on only real changes, so repeated layouts with the keyboard in the same
				// state do not reopen or close the panel again.
				if (isShown == alreadyOpen) {
					Log.i("Keyboard state", "Ignoring global layout change...");
					return;
				}
				alreadyOpen = isShown;
				onKeyboardVisibilityListener.onVisibilityChanged(isShown);
			}
		});
	}

	/**
	 * Callback called when the keyboard visibility have change.
	 *
	 * @param visible {@code true} if keyboard is visible.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		// The suggestion panel is tied to the keyboard: it opens with the keyboard and hides when
		// the keyboard is dismissed.
		if (visible) {
			frSuggest.setVisibility(View.VISIBLE);
		} else {
			frSuggest.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides any suggestion panel left open when coming back from another screen, such as the
	 * phrase detail.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (frSuggest != null && frSuggest.getVisibility() == View.VISIBLE)
			frSuggest.setVisibility(View.GONE);
	}

	/**
	 * Back closes things in order: first the side menu, then the suggestion panel, and only then
	 * finish(), which may open the promotion or rating screen.
	 */
	@Override
	public void onBackPressed() {
		if (helper.isOpen()) {
			helper.closeMenu();
		} else {
			if (frSuggest.getVisibility() == View.VISIBLE) {
				frSuggest.setVisibility(View.GONE);
			} else
				finish();
		}
	}

	/**
	 * Asks the server for the promoted app list at most until one arrives; a non-empty
	 * DefAwabeApp.appList makes later calls return at once.
	 */
	protected void getAppList() {

		if (DefAwabeApp.appList != null && DefAwabeApp.appList.size() > 0)
			return;
		WebserviceMess serviceMess = new WebserviceMess();
		serviceMess.setMessId(0);
		AwabeAppController controller = new AwabeAppController(HomeActivity.this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(@NonNull Message msg) {
				WebserviceMess mess = (WebserviceMess) msg.obj;

				// The reply replaces the shared list that getAppEntryAdmod and finish() read.
				DefAwabeApp.appList = (ArrayList<AppEntry>) mess.getData();

				return false;
			}
		}), serviceMess);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns the first listed app that is not installed and whose stored int value under its
	 * package name is below 1, or null if none fits or the list is empty.
	 */
	protected AppEntry getAppEntryAdmod(Context context) {
		if (DefAwabeApp.appList != null && DefAwabeApp.appList.size() != 0) {
			for (AppEntry app : DefAwabeApp.appList) {
				if (!UtilFunction.isAppInstall(context, app.getStrpackage()) && ReferenceControl.getIntValue(context, app.getStrpackage()) < 1)
					return app;
			}
		}

		return null;
	}

	/**
	 * Only the notification request is handled: once it is granted, both alarms are scheduled
	 * again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
				Util.setAlarmLearnDaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
				Util.setAlarmLearnWordFav(this);
			}
		}
	}
}
