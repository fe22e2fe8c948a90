package com.ralvalor.clapcounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnTouchListener {

	// which store links the info dialog opens
	boolean     openMarketLink           = true;
	boolean     openAmazonLink           = false;

	// if false hide all ad stuff and do not try to use adMob
	boolean     adsEnabled               = true;
	/**
	 * Consent codes used throughout: -1 not yet known, 0 unknown so the consent form must be
	 * shown, 1 personalized ads, 2 non-personalized ads.
	 */
	static int     consentStatus=-1;
	static boolean inEeaRegion=true;
	/**
	 * Static fields outlive a single activity instance in the same process, so onCreate resets the
	 * ad flags each time the activity is created.
	 */
	static boolean consentInfoReady=false,adViewReady=false,adViewAttached=false,adsInitialized=false;
	boolean    useTestAds              = false;
	static boolean	adsPersonalized=false,adsNonPersonalized=false;
	static FrameLayout rootLayout;

	float           screenWidth,screenHeight,screenDensity;	// dimensions and density of screen

	// audio recording
	long             sampleCount;
	int             minBufferSize,bufferSize,readSize;		// buffers
	short []        audioBuffer;							// local buffer
	boolean         hasAudioPermission=false,permissionReady=false;			// set true if we have permission to record audio
	Thread          recordThread;							// thread used to record audio

	// detect what buttons are being pressed
	boolean         thresholdLeftPressed,thresholdRightPressed,leftPressed,rightPressed,infoPressed,zeroPressed,settingsPressed,resetLeftPressed,resetRightPressed,waitLeftPressed,waitRightPressed;
	long            thresholdLeftPressTime,thresholdRightPressTime,leftPressTime,rightPressTime,infoPressTime,zeroPressTime,settingsPressTime,resetLeftPressTime,resetRightPressTime,waitLeftPressTime,waitRightPressTime;

	// positions of buttons
	float     bgTop,bgLeft,bgWidth,bgHeight,labelBigSize,speedX,speedY,speedTextSize,thresholdX,thresholdY,resetX,resetY,waitX,waitY,labelTextSize,valueTextSize,settingsWidth,settingsHeight,settingsX,settingsY,infoWidth,infoHeight,infoX,infoY,zeroWidth,zeroHeight,zeroX,zeroY,pauseWidth,pauseHeight,pauseX,pauseY,leftWidth,leftHeight,leftX,leftY,rightWidth,rightHeight,rightX,rightY,splashX,splashY,splashWidth,splashHeight;
	// small left and right buttons
	float    smallLeftWidth,smallLeftHeight,thresholdLeftX,resetLeftX,waitLeftX,thresholdLeftY,resetLeftY,waitLeftY,thresholdPlusX,resetPlusX,waitPlusX,thresholdPlusY,resetPlusY,waitPlusY,smallRightWidth,smallRightHeight;
	// counter display and statistics text
	float    digitWidth,digitHeight,counterX,counterY,elapsedX,countsX,elapsedY,countsY,elapsedYAlt;
	// bitmap images
	Bitmap  splashBitmap,digit0Bitmap,digit1Bitmap,digit2Bitmap,digit3Bitmap,digit4Bitmap,digit5Bitmap,digit6Bitmap,digit7Bitmap,digit8Bitmap,digit9Bitmap,digitBlankBitmap,backgroundBitmap,infoBitmap,infoPressedBitmap,settingsBitmap,settingsPressedBitmap,zeroBitmap,zeroPressedBitmap,pauseBitmap,pausePressedBitmap,leftBitmap,leftPressedBitmap,rightBitmap,rightPressedBitmap,smallLeftBitmap,smallRightBitmap,smallLeftPressedBitmap,smallRightPressedBitmap;

	// draw buffer
	Canvas          canvas;
	// handler used to poll until the audio recorder is ready
	Handler         handler;

	DrawSurface         drawView;
	// set in onTouch() to be the location within the graph for a active click/touch
	float               touchX1,touchY1,touchX2,touchY2;

	// paint's for counter
	// countsLabelPaint is paint for "Counts/min"
	// countsValuePaint is paint for value of count/min
	Paint               countsLabelPaint,countsValuePaint;
	Paint               elapsedLabelPaint,elapsedValuePaint;

	// size unit for graph text and margins
	float               unitSize;

	// start times and frame timing
	long                startTime,startMs,nowMs, lastFrameMs;

	// placement of the ad banner
	float               topMarginPx,bottomInset,layoutWidth,topBarHeight;
	boolean             keepScreenOn;
	private ConsentForm consentForm;
	Boolean             loadingDone=false;
	int                 loadStep=0,maxLoadSteps=34;				// used for loading bitmap in other thread

	Thread              loadThread;

	// set to true if we want to perform DC filtering
	boolean             dcFilter=true;

	// DC offset estimated by DC filter
	float               dcOffset=0;

	// current speed index
	int                 speedIndex=6;

	// text for speed to show in button
	String[]            speedLabels= new String[] {"0.5 Hz","1 Hz","2 Hz","5 Hz","10 Hz","20 Hz","50 Hz","100 Hz","225 Hz","450 Hz"};

	/**
	 * Samples per RMS window at 44100 Hz, index-matched to speedLabels: 44100 / 882 = 50 windows
	 * per second ("50 Hz"), and 44100 / 88200 = 0.5 Hz. Both arrays must stay the same length, and
	 * speedIndex must stay within 0..9.
	 */
	int[]               speedWindowSizes= new int[] {88200,44100,22050,8820,4410,2205,882,441,196,98};

	// number of samples to read each cycle that makes up RMS window
	int                 windowSize=882;

	// showxxxx should be true if we want to show statistic
	boolean             showCountsPerMin=true;

	// true while the recording thread should keep reading audio
	boolean             recording=false;

	// audio recorder object we use to record audio
	AudioRecord         audioRecord=null;

	// number of "claps" counted, and the count when recording started
	long                clapCount,countAtStart;

	// number of "counts" detected per minute
	float               countsPerMin;

	SharedPreferences prefs;
	Toast toast;
	Boolean resumed=false;

	boolean             pendingReset;

	float               dbOffset;                  // user offset added to the level in dB

	// number of samples skipped after start
	int                 warmupSamples=1000;

	/**
	 * resetLevel is always triggerThreshold minus this value. Wherever either one changes,
	 * resetLevel has to be recomputed, because processAudio only reads resetLevel.
	 */
	float               resetDistance=4;             // distance below the trigger threshold the level must drop before another clap

	int                 currentWindowSize=882; 			// number of samples required to make a window

	int                 windowSampleCount;         				// number of samples read for in the current window

	double              sumSquares;                				// sum of squares of samples in current window

	double              meanSquare;              // mean of sum of squares. Used to compute RMS in level measurement
	double              rms;                     // RMS signal level of the last mic sample window

	float               levelDb;                  				// level of the last window in dB
	float               triggerThreshold=90;         				// SPL level that we must exceed to trigger clap
	boolean             clapLatched;             // we found a "clap" and waiting for reset logic to allow another clap to start

	/**
	 * Advances once per completed window, even while paused, so a reset wait can run out during a
	 * pause.
	 */
	long                windowIndex;       // number of windows measured
	long                lastClapWindow;    // window index of the last clap

	// level the reading must drop below before another clap
	float               resetLevel=87;

	// number of readings to wait after a clap before another can latch
	int                 resetReadings=8;

	boolean             resetCountReached,resetDistanceReached,splashLoaded;
	int                 splashDuration=800;
	boolean             showingSplash=true;
	// use to see if we need to copy value to clip board
	boolean copyPending;
	String  clipboardText="";
	float   pressX, pressY;

	// used to detect what is pressed
	boolean[]pointerDown=new boolean[20] ;                        // set to true when pointer is down
	/**
	 * All pointer arrays are indexed by pointer id, and their size of 20 matches the cap on
	 * pointerCount in onTouch.
	 */
	int[]pointerIndex = new int[20];                     // set to index of pointer
	boolean[]pointerInGraph = new boolean[20];                    // set to true if pointer is in the graph
	int[] pointerGroup = new int[20];

	int     activePointers;

	float   elapsedSeconds;
	long    pauseStart,pausedTotal;

	// graph stuff

	boolean autoScale=true;
	float   graphMinDb=0;
	float	graphMaxDb=120;
	float   graphX;
	float   graphY;
	float	graphWidth;
	float   graphHeight;
	float   plotLeft;
	float   plotTop;
	float   plotWidth;
	float   plotHeight;
	float   plotBottom;

	// history arrays of level values, clap starts and latch state
	static final int maxHistory = 200;
	/**
	 * Ring buffers of maxHistory entries. historyHead is the next slot to write and historyCount
	 * counts every write, so only min(historyCount, maxHistory) entries are valid. At index 6 (20
	 * ms windows), 200 entries span 4 s; at 0.5 Hz they span 400 s.
	 */
	float   levelHistory[]=new float[maxHistory];         // level of the latest buffer of data
	boolean clapHistory[]=new boolean[maxHistory];        // if this sample started a clap
	boolean activeHistory[]=new boolean[maxHistory];      // if the latch was active at this sample
	int     historyHead,historyCount;
	boolean drawingGraph,writingHistory;

	// paint used to draw
	Paint   triggerLinePaint,resetLinePaint,disabledOverlayPaint,speedTextPaint,valueTextPaint;
	Paint   activeLinePaint,clapDotPaint,graphBorderPaint,graphFramePaint,graphBgPaint;
	Paint   graphPanelPaint,gridPaint,axisTextPaint,dbTextPaint,dbBarPaint,traceGreenPaint,traceWhitePaint;
	Path    dbPath;
	float   noiseFloorDb=-35;                       // reference subtracted from the raw level in dB
	boolean paused=false;

	//*********************************************************************
	// poll until the permission request is answered, then request consent info

	final Handler uiHandler = new Handler();

	/**
	 * Polls every 250 ms until the permission dialog is answered, then asks for consent info and
	 * starts polling for its result. onPause removes both loops.
	 */
	Runnable pauseLoopRunnable = new Runnable() {
		@Override public void run() {
			if (permissionReady) {
				requestConsentUpdate();
				uiHandler.post(consentWaitRunnable);
			}
			else {
				uiHandler.postDelayed(pauseLoopRunnable, 250);
			}
		}
	};
	//*********************************************************************
	// looping poll till consentInfoReady == true;

	Runnable consentWaitRunnable = new Runnable() {
		// If the consent update fails, consentInfoReady stays false and this keeps polling every
		// 250 ms until onPause removes it.
		@Override public void run() {
			if (consentInfoReady) {
				handleUnknownConsent();
			}
			else {
				uiHandler.postDelayed(consentWaitRunnable, 250);
			}
		}
	};

	//*********************************************************************
	// looping poll to see if we need to load an ad

	Runnable adWaitRunnable = new Runnable() {
		@Override public void run() {

			if (!adViewReady) {

				addAdBanner();

			}

			if (adViewReady && !adViewAttached) {
				rootLayout.addView(adLayout);
				adViewAttached = true;
			}

		}
	};

	RelativeLayout adLayout;
	//*********************************************************************
	// copies the counter value to the clipboard after a long press on the counter

	final Handler      clipboardHandler = new Handler();

	/**
	 * Runs on the UI thread 1000 ms after a press on the counter, unless the press was cancelled
	 * first.
	 */
	Runnable           copyRunnable     = new Runnable() {
		@Override
		public void run() {

			clipboardText = "Clap Count = " + String.valueOf(clapCount);
			if (clipboardText.length() < 1) clipboardText = " ";
			// paste to clipboard
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("Counter Value", clipboardText));

			Toast toastLocal = Toast.makeText(MainActivity.this,
			                            "\"" + clipboardText + "\" copied to clipboard",
			                            Toast.LENGTH_SHORT);

			toastLocal.setGravity(Gravity.CENTER, 0, 0);
			toastLocal.show();
		}
	};

	//************************************************************
	private Runnable recordWaitRunnable = new Runnable() {
		@Override
		public void run() {

			// The recording flag stops a second post from starting a second reader thread.
			if (!recording) {
				// make sure we are initialized yet
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					handler.postDelayed(this, 250);
				}
				else {
					audioRecord.startRecording();
					recording = true;
					startRecording();
					// Counts per minute and the elapsed time are measured from here, so claps
					// counted and time paused before a pause or restart do not change them.
					pausedTotal=0;
					pauseStart=startTime = System.currentTimeMillis();
					countAtStart=clapCount;
				}
			}

		}
	};
	//************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When a launcher MAIN intent reaches an instance that is not the task root, another
		// instance already exists in this task. This duplicate closes instead of starting a second
		// recorder.
		if(!isTaskRoot()) {
			Intent intent = getIntent();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
				finish();
				return;
			}
		}



		// if we should show ads, set everything up.
		adViewReady = false;
		// Reset along with adViewReady. Since they are static, a recreated activity would
		// otherwise think a banner from the previous instance is still attached to the new
		// rootLayout.
		adViewAttached = false;
		if (adsEnabled) {
			adsPersonalized=false;adsNonPersonalized=false;
			consentStatus=-1;inEeaRegion=true; consentInfoReady = false;
		}

		// called only once when app first created

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		screenDensity = getResources().getDisplayMetrics().densityDpi;
		screenWidth  = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;

		startMs = System.currentTimeMillis();

		for (int i=0;i<maxHistory;i++) {
			levelHistory[i] = 0;
			clapHistory[i]  = false;
			activeHistory[i] = false;
		}

		// Must run before the speed lookup below, since windowSize depends on the stored
		// speedIndex.
		loadPreferences();

		// now that we have loaded speed index into memory
		windowSize=speedWindowSizes[speedIndex];
		// Both window sizes start equal, so the first window uses the stored speed. resetLevel is
		// then derived, for example 90 - 4 = 86 dB with the defaults.
		currentWindowSize=windowSize;

		// setup reset level
		resetLevel = triggerThreshold - resetDistance;

		// if we need to, stay awake
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// check for permission to record audio using internal mic
		hasAudioPermission=false;
		permissionReady=false;
		// Before Android 6.0 the permission is granted at install, so there is no runtime request
		// and no wait.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			hasAudioPermission=true;
			permissionReady=true;
		}
		else {
			if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				// Request code 2 is one of the two codes onRequestPermissionsResult accepts.
				// permissionReady stays false until the user answers, which holds back the consent
				// request.
				requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO},2);
			}
			else {
				hasAudioPermission=true;
				permissionReady=true;
			}
		}

		loadingDone=false;loadStep=0;
		// Layout, paints and bitmaps load on a separate thread. The draw thread shows the splash
		// until loadingDone is set.
		startLoadingThread();

		// we use a 32K buffer
		bufferSize          = 32768;
		// getMinBufferSize returns bytes, or a negative error code. The 4096 floor also replaces
		// an error code.
		minBufferSize       = AudioRecord.getMinBufferSize(44100,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize < 4096) minBufferSize = 4096;
		// bufferSize is 32768 bytes unless the device minimum is larger.
		if (minBufferSize > bufferSize) bufferSize = minBufferSize;

		// Bytes to 16-bit samples: 32768 / 2 = 16384 shorts.
		readSize            = bufferSize / 2;   // max size to read from

		audioBuffer         = new short[readSize];
		recording=false;

		lastFrameMs=System.currentTimeMillis();
		drawView=new DrawSurface(this);
		drawView.setOnTouchListener(this);
		rootLayout = new FrameLayout(this);
		rootLayout.addView(drawView);
		// Comes after requestWindowFeature above, which Android requires to be called before
		// content is set.
		setContentView(rootLayout);

	}
	//**********************************************************************************

	private void requestConsentUpdate() {
		ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[] {"pub-0000000000000000"}, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				consentInfoReady = true;

				if (ConsentInformation.getInstance(getBaseContext()).e()) {
					// user is in EEA
					inEeaRegion = true;
					// Inside the EEA, an UNKNOWN status maps to 0, which makes
					// handleUnknownConsent show the form.
					switch (consentStatus) {
						case UNKNOWN:
							MainActivity.consentStatus = 0;
							break;
						case NON_PERSONALIZED:
							MainActivity.consentStatus = 2;
							break;
						case PERSONALIZED:
							MainActivity.consentStatus = 1;
							break;
					}
				}
				else {
					inEeaRegion = false;
					// Outside the EEA, UNKNOWN maps to 1, so personalized ads load without a form.
					switch (consentStatus) {
						case UNKNOWN:
							MainActivity.consentStatus = 1;
							break;
						case NON_PERSONALIZED:
							MainActivity.consentStatus = 2;
							break;
						case PERSONALIZED:
							MainActivity.consentStatus = 1;
							break;
					}
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
			}

		}
		                                             );
	}

	private void showConsentForm() {
		URL privacyUrl = null;
		try {
			privacyUrl = new URL("http://www.privacy.example/privacy_policy/pp38.html");
		}
		catch (MalformedURLException e) {
		}
		consentForm = new ConsentForm.Builder(this, privacyUrl)
						.withListener(new ConsentFormListener() {
							@Override
							public void a() {
								if (!isFinishing()) {
									try {
										consentForm.b();
									}
									catch (WindowManager.BadTokenException e) {
										e.printStackTrace();
									}
								}

							}

							@Override
							public void onConsentFormClosed(ConsentStatus        consentStatus, Boolean             userPrefersAdFree) {
								// Any result other than PERSONALIZED, including an ad-free
								// preference, is treated as non-personalized, and ads load either
								// way.
								if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
									MainActivity.consentStatus = 1;
									loadAdsForConsent();
								}
								else {
									MainActivity.consentStatus = 2;
									loadAdsForConsent();
								}
							}

							@Override
							public void onConsentFormError(String errorDescription) {
								// With status 0 in the EEA, loadAdsForConsent loads nothing, so no
								// banner appears until consent is asked again.
								MainActivity.consentStatus = 0;
							}

							@Override
							public void b() {
							}
						}
						).a().b().c();
		consentForm.a();
		try {
			Thread.sleep(10);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status 0 shows the form, which loads ads itself when closed. Any other status loads ads
	 * directly.
	 */
	private void handleUnknownConsent() {
		if (consentStatus == 0) {
			showConsentForm();
		}
		else {
			loadAdsForConsent();
		}
	}

	private void loadAdsForConsent() {

		// In the EEA with status 0 or -1, no ad is requested at all.
		if (inEeaRegion) {
			if (consentStatus == 1) {
				adsPersonalized = true;
				initAds();
			}
			else
				if (consentStatus == 2) { // user prefers non personalized ads
					adsNonPersonalized = true;
					initAds();
				}
		}
		else { // Not in EEA
			adsPersonalized = true;
			initAds();
		}
	}

	private void initAds() {

		// Caps ad content at rating G for every request made after this point.
		RequestConfiguration configuration =
                        MobileAds.getRequestConfiguration().toBuilder()
                                        .setMaxAdContentRating("G")
                                        .build();
		MobileAds.setRequestConfiguration(configuration);

		if (adsInitialized) {
			uiHandler.postDelayed(adWaitRunnable, 250);
		}

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

				adsInitialized = true;

				if (!adViewReady) {

					addAdBanner();

				}

				if (adViewReady && !adViewAttached) {
					rootLayout.addView(adLayout);
					adViewAttached = true;
				}

			}
		});

	}

	private void addAdBanner() {

		if (MainActivity.adsInitialized && adsEnabled) {
			adLayout = new RelativeLayout(this);
			// The banner is screen-wide and topBarHeight tall, the same strip computeLayout
			// reserves above the background. It therefore relies on computeLayout having run.
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int)screenWidth,(int)topBarHeight);
			rp.leftMargin = 0;
			rp.topMargin = (int) topMarginPx;

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			if (adsEnabled) {
				AdView adView = new AdView(this);
				adView.setAdSize(AdSize.a);
				if (useTestAds) {
					adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
					Bundle   extras   = new Bundle();
					// The AdMob "npa" extra set to "1" requests non-personalized ads.
					extras.putString("npa", "1");

					AdRequest adRequest = new AdRequest.Builder()
									.addNetworkExtrasBundle(AdMobAdapter.class, extras)
									.build();

					adView.loadAd(adRequest);
					layout.addView(adView);

				}
				else if (adsNonPersonalized) {
					Bundle   extras   = new Bundle();
					extras.putString("npa", "1");

					AdRequest adRequest = new AdRequest.Builder()
									.addNetworkExtrasBundle(AdMobAdapter.class, extras)
									.build();

					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.loadAd(adRequest);
					layout.addView(adView);
				}
				else if (adsPersonalized) {
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.loadAd(new AdRequest.Builder().build());
					layout.addView(adView);
				}
			}

			adLayout.addView(layout, rp);
			adViewReady = true;

		}

	}

	// Called when user approves or denies permissions
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

		// Code 2 comes from onCreate. Without any result entries, neither flag changes and the
		// consent chain keeps waiting.
		if ((requestCode == 3) || (requestCode == 2)) {
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					hasAudioPermission=true;
					permissionReady=true;
				}
				else {
					hasAudioPermission=false;
					permissionReady=true;
					if (toast != null) toast.cancel();
					toast = Toast.makeText(this,
					                       "Record Audio has been denied.  You can change the granted permissions for this app in the Android settings.",
					                       Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	//*******************************************************************************
	//*******************************************************************************

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false; // so that touch / click does nothing

		// Removing these first stops consent polling from running while the activity is not in the
		// foreground.
		uiHandler.removeCallbacks(consentWaitRunnable);
		// savePreferences uses prefs, which onCreate sets, so it is always available here.
		uiHandler.removeCallbacks(pauseLoopRunnable);

		savePreferences();
		// stop the handler that starts the thread that
		// starts recording
		handler.removeCallbacks(recordWaitRunnable);

		// stop the draw thread
		drawView.stopDrawing();

		// stop recording, if we are
		if (audioRecord    != null) {
			// stop() is only valid on an initialized recorder.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}
		}
		// let processing thread know we are not recording and stop it.
		recording  = false;
		// The reader thread must leave its loop before release() below, so that read() is never
		// called on a released recorder.
		if (recordThread != null) {
			try {
				recordThread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (audioRecord    != null) {
			audioRecord.release();
		}
	}
	//********************************************************************************
	@Override
	protected void onResume() {
		super.onResume();

		// if showing ads and we haven't got consent info yet
		if (adsEnabled && !consentInfoReady) {
			// Restarts the permission and consent chain that onPause cancelled, unless consent
			// info has already arrived.
			uiHandler.post(pauseLoopRunnable);
		}

		thresholdLeftPressed=thresholdRightPressed=leftPressed=rightPressed=infoPressed=zeroPressed=settingsPressed=resetLeftPressed=resetRightPressed=waitLeftPressed=waitRightPressed=false;
		// Clears touch state left over from before the pause, so no pointer appears to still be
		// held.
		for (int i=0;i<20;i++) pointerDown[i] = false;

		dcOffset=0;
		sampleCount=0;

		// A new recorder is needed on every resume because onPause released the previous one.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,44100,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

		// Create a handler to poll till audio record object is ready
		handler = new Handler();
		// recordWaitRunnable retries every 250 ms until the recorder reports STATE_INITIALIZED,
		// then starts the reader thread.
		handler.postDelayed(recordWaitRunnable, 150);
		drawView.startDrawing();

		resumed = true;
	}
	//**********************************************************************************
	// when we click
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Touches are ignored between onPause and the end of onResume.
		if (!resumed) return true;

		int pointerCount = event.getPointerCount() ,id;
		float x,y;
		// Only the first 20 pointers fit the tracking arrays.
		if (pointerCount > 20) pointerCount = 20;

		// update pointers that are held in the graph region
		for (id = 0;id < pointerCount;id++) {
			// A pointer held in the graph updates touch point 1 or 2. When it leaves the graph,
			// every graph pointer is released together.
			if (pointerDown[id]) {
				x   = event.getX(pointerIndex[id]);
				y   = event.getY(pointerIndex[id]);

				if (pointerInGraph[id]) {
					if (y > graphY && y < graphY + graphHeight && x > graphX && x < graphX + graphWidth) {
						if (pointerGroup[id]==1) {
							touchX1=x;touchY1=y;
						}
						else {
							touchX2=x;touchY2=y;
						}
					}
					else {
						// pointer left the graph, so release it
						pointerDown[id] = false;
						activePointers = 0;
						// release all other pointers in the graph
						for (int j=0;j<20;j++) {
							if (pointerDown[j]) {
								if (pointerInGraph[j])
									pointerDown[j] = false;
							}
						}
					}
				}
			}
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:

				x=event.getX(event.getActionIndex());
				y=event.getY(event.getActionIndex());

				// A second finger only records its index. Buttons react only in ACTION_DOWN, that
				// is, to the first finger.
				if (!pointerDown[event.getPointerId(event.getActionIndex())]) {
					pointerDown[event.getPointerId(event.getActionIndex())] = false;
					pointerInGraph[event.getPointerId(event.getActionIndex())] = false;
					pointerIndex[event.getPointerId(event.getActionIndex())] = event.getActionIndex();
				}

				break;

			case MotionEvent.ACTION_DOWN:
				x = event.getX(event.getActionIndex());
				y = event.getY(event.getActionIndex());

				pointerDown[event.getPointerId(event.getActionIndex())] = false;
				pointerInGraph[event.getPointerId(event.getActionIndex())] = false;
				pointerIndex[event.getPointerId(event.getActionIndex())] = event.getActionIndex();

				// see if any buttons were pressed
				if (x > settingsX && x < settingsX + settingsWidth && y > settingsY && y < settingsY + settingsHeight) {
					// Each button region is tested separately. The press time drives how long the
					// draw thread shows the highlighted bitmap.
					settingsPressTime   = System.currentTimeMillis();
					settingsPressed     = true;
					showSettingsDialog();
				}
				if (x > infoX && x < infoX + infoWidth && y > infoY && y < infoY + infoHeight) {
					infoPressTime   = System.currentTimeMillis();
					infoPressed = true;
					showInfoDialog();
				}
				if (x > zeroX && x < zeroX + zeroWidth && y > zeroY && y < zeroY + zeroHeight) {
					zeroPressTime   = System.currentTimeMillis();
					zeroPressed = true;
					resetCounter();
				}
				// pausedTotal accumulates paused time so the elapsed time excludes it. For
				// example, a pause from 10 s to 15 s adds 5000 ms, and the clock resumes at 10 s.
				if (x > pauseX && x < pauseX + pauseWidth && y > pauseY && y < pauseY + pauseHeight) {
					paused=!paused;
					if (paused)
						pauseStart=System.currentTimeMillis();
					else
						pausedTotal+=System.currentTimeMillis()-pauseStart;
				}
				// The guard keeps speedIndex within 0..9, matching speedWindowSizes. The new
				// windowSize is used from the next window on.
				if (x > leftX && x < leftX + leftWidth && y > leftY && y < leftY + leftHeight && speedIndex>0) {
					leftPressTime   = System.currentTimeMillis();
					leftPressed = true;
					speedIndex--;
					windowSize=speedWindowSizes[speedIndex];
				}
				if (x > rightX && x < rightX + rightWidth && y > rightY && y < rightY + rightHeight && speedIndex < 9) {
					rightPressTime   = System.currentTimeMillis();
					rightPressed = true;
					speedIndex++;
					windowSize = speedWindowSizes[speedIndex];
				}
				// The threshold may be fractional after dialog input. The guard allows one step
				// and the clamp catches overshoot, so -199.5 becomes -200.5 and is then clamped to
				// -200.
				if (x > thresholdLeftX && x < thresholdLeftX + smallLeftWidth && y > thresholdLeftY && y < thresholdLeftY + smallLeftHeight && triggerThreshold > -200) {
					thresholdLeftPressTime   = System.currentTimeMillis();
					thresholdLeftPressed = true;
					triggerThreshold-=1;
					// set lowest limit
					if (triggerThreshold < -200) triggerThreshold = -200;

					// set the reset level
					resetLevel = triggerThreshold - resetDistance;
				}
				if (x > thresholdPlusX && x < thresholdPlusX + smallRightWidth && y > thresholdPlusY && y < thresholdPlusY + smallRightHeight && triggerThreshold < 300) {
					thresholdRightPressTime   = System.currentTimeMillis();
					thresholdRightPressed = true;
					triggerThreshold += 1;
					if (triggerThreshold > 300) triggerThreshold = 300;
					resetLevel = triggerThreshold - resetDistance;                 // set the reset level
				}
				// Same clamping for the reset distance, within 0..250. For example, 0.5 minus 1
				// gives 0.
				if (x > resetLeftX && x < resetLeftX + smallLeftWidth && y > resetLeftY && y < resetLeftY + smallLeftHeight && resetDistance > 0) {
					resetLeftPressTime   = System.currentTimeMillis();
					resetLeftPressed = true;
					resetDistance -= 1;
					if (resetDistance < 0) resetDistance = 0;                // set lowest limit
					resetLevel = triggerThreshold - resetDistance;                 // set the reset level
				}
				if (x > resetPlusX && x < resetPlusX + smallRightWidth && y > resetPlusY && y < resetPlusY + smallRightHeight && resetDistance < 250) {
					resetRightPressTime   = System.currentTimeMillis();
					resetRightPressed = true;
					resetDistance += 1;
					if (resetDistance > 250) resetDistance = 250;
					resetLevel = triggerThreshold - resetDistance;                 // set the reset level
				}
				// resetReadings is an int and moves in whole steps, so the guards alone keep it
				// within 0..100000.
				if (x > waitLeftX && x < waitLeftX + smallLeftWidth && y > waitLeftY && y < waitLeftY + smallLeftHeight && resetReadings>0) {
					waitLeftPressTime   = System.currentTimeMillis();
					waitLeftPressed = true;
					resetReadings-=1;
				}
				if (x > waitPlusX && x < waitPlusX + smallRightWidth && y > waitPlusY && y < waitPlusY + smallRightHeight && resetReadings<100000) {
					waitRightPressTime   = System.currentTimeMillis();
					waitRightPressed = true;
					resetReadings = resetReadings+1;
				}

				// a long press on the counter copies its value to the clipboard
				if (y >= counterY && y < counterY + digitHeight && x >= counterX - digitWidth*8 && x < counterX ) {
					// A hold of 1000 ms on the eight-digit counter area copies the count. Lifting,
					// cancelling or moving the finger removes the pending copy.
					copyPending = true;
					pressX           = x;
					pressY           = y;
					clipboardHandler.postDelayed(copyRunnable, 1000);
				}

				break;
			case MotionEvent.ACTION_UP:

				// cancel a pending copy
				if (copyPending) {
					copyPending=false;
					// remove tasks that wait to execute in the future
					clipboardHandler.removeCallbacks(copyRunnable);
				}

				// release this pointer, and all graph pointers if it was in the graph
				if (pointerDown[event.getPointerId(event.getActionIndex())]) {
					if (pointerInGraph[event.getPointerId(event.getActionIndex())]) {
						activePointers = 0;
						for (int i=0;i<20;i++) {
							if (pointerDown[i]) {
								if (pointerInGraph[i])
									pointerDown[i] = false;
							}
						}
					}
					pointerDown[event.getPointerId(event.getActionIndex())] = false;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:

				// cancel a pending copy
				if (copyPending) {
					copyPending=false;
					// remove tasks that wait to execute in the future
					clipboardHandler.removeCallbacks(copyRunnable);
				}
				// release this pointer, and all graph pointers if it was in the graph
				if (pointerDown[event.getPointerId(event.getActionIndex())]) {
					if (pointerInGraph[event.getPointerId(event.getActionIndex())]) {
						activePointers = 0;
						for (int i=0;i<20;i++) {
							if (pointerDown[i]) {
								if (pointerInGraph[i])
									pointerDown[i] = false;
							}
						}
					}
					pointerDown[event.getPointerId(event.getActionIndex())] = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:

				x=event.getX(event.getActionIndex());
				y=event.getY(event.getActionIndex());

				// moving too far cancels a pending copy
				if (copyPending) {
					// The move tolerance is 3% of screen width, for example 32.4 px on a 1080 px
					// screen.
					float d=screenWidth * 0.03f;
					if (Math.abs(x -pressX) >= d ||
					    Math.abs(y -pressY) >= d ) {
						copyPending = false;
						clipboardHandler.removeCallbacks(copyRunnable);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// cancel a pending copy
				if (copyPending) {
					copyPending=false;
					// remove tasks that wait to execute in the future
					clipboardHandler.removeCallbacks(copyRunnable);
				}

				// release this pointer, and all graph pointers if it was in the graph
				if (pointerDown[event.getPointerId(event.getActionIndex())]) {
					if (pointerInGraph[event.getPointerId(event.getActionIndex())]) {
						activePointers = 0;
						for (int i=0;i<20;i++) {
							if (pointerDown[i]) {
								if (pointerInGraph[i])
									pointerDown[i] = false;
							}
						}
					}
					pointerDown[event.getPointerId(event.getActionIndex())] = false;
				}
				break;
			default:
				break;
		}

		return true;
	}

	//**********************************************************************************
	private void resetCounter() {

		clapCount = 0;
		countAtStart = 0;
		// If paused during a reset, pauseStart is moved to now, so unpausing adds only the time
		// paused since the reset.
		pauseStart=startTime = System.currentTimeMillis();
		pausedTotal=0;

		for (int i=0;i<maxHistory;i++) {
			levelHistory[i] = 0;
			clapHistory[i]  = false;
			activeHistory[i] = false;
		}

		// reset pointer to start of buffer
		historyHead=0;historyCount=0;

		// Discards the partial window, so the next level is computed from fresh samples of the
		// current windowSize.
		windowSampleCount = 0;
		sumSquares = 0;                                 // set sum of squares for the moving window to zero

		// set to default value
		currentWindowSize=windowSize;

	}
		//*********************************************************************
		// pop up a dialog box that allows user to change settings

		public void showSettingsDialog() {
			// inflate the settings layout
			LayoutInflater li = LayoutInflater.from(this);
			View           promptsView = li.inflate(R.layout.settings,null);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			// set the layout on the dialog builder
			dialogBuilder.setView(promptsView);

			final CheckBox cbStayAwake   = promptsView.findViewById(R.id.checkBoxStayAwake);
			final CheckBox cbDisplayCountsPerMinute   = promptsView.findViewById(R.id.checkBoxCountsPerMin);

			final Button btnAreYouSure=promptsView.findViewById(R.id.button1);
			final Button btnEditCounterValues=promptsView.findViewById(R.id.button3);
			final Button btnDetectionSettings=promptsView.findViewById(R.id.button3b);
			final Button btnCopyToClipboard=promptsView.findViewById(R.id.button4);
			final Button btnDbOffsetValue= promptsView.findViewById(R.id.button5);
			final Button btnRevokeConsent= promptsView.findViewById(R.id.revoke);

			// Withdrawing consent is only offered in the EEA, after consent info has arrived.
			if (adsEnabled) { // do or undo the visibility of the revoke btn
				if (consentInfoReady && inEeaRegion) {
					btnRevokeConsent.setVisibility(View.VISIBLE); // show the button
				}
				else {
					btnRevokeConsent.setVisibility(View.INVISIBLE); // dont show the button
				}
			}

			// set checkbox
			cbStayAwake.setChecked(keepScreenOn);
			cbDisplayCountsPerMinute.setChecked(showCountsPerMin);

			// turn off sound effect for checkboxes
			cbStayAwake.setSoundEffectsEnabled(false);
			cbDisplayCountsPerMinute.setSoundEffectsEnabled(false);

			btnAreYouSure.setSoundEffectsEnabled(false);
			btnRevokeConsent.setSoundEffectsEnabled(false);
			btnEditCounterValues.setSoundEffectsEnabled(false);
			btnDetectionSettings.setSoundEffectsEnabled(false);
			btnCopyToClipboard.setSoundEffectsEnabled(false);
			btnDbOffsetValue.setSoundEffectsEnabled(false);

			// set dialog message
			dialogBuilder.setPositiveButton("Done",
			                                new DialogInterface.OnClickListener() {
				                                public void onClick(DialogInterface dialog,int id) {
					                                keepScreenOn = cbStayAwake.isChecked();
					                                showCountsPerMin=cbDisplayCountsPerMinute.isChecked();
					                                savePreferences();
				                                }
			                                }
			                               );

			// create alert dialog and show it.
			AlertDialog alertDialog = dialogBuilder.create();
			alertDialog.show();

			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(alertDialog.getWindow().getAttributes());

			// The dialog covers 95% of the screen in each direction.
			lp.width  = (int) (screenWidth * 0.95f);
			lp.height = (int) (screenHeight * 0.95f);

			lp.x=0;lp.y=0;lp.gravity=Gravity.CENTER;

			alertDialog.getWindow().setAttributes(lp);

			btnAreYouSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// inflate the confirmation layout
					LayoutInflater li          = LayoutInflater.from(MainActivity.this);
					View           promptsView = li.inflate(R.layout.are_you_sure_all,null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

					// set the layout on the dialog builder
					alertDialogBuilder.setView(promptsView);

					// Set dialog message
					alertDialogBuilder
						.setNegativeButton("Cancel",
						                   new DialogInterface.OnClickListener() {
							                   public void onClick(DialogInterface dialog,int id) {
								                   dialog.cancel();
							                   }
						                   }
						                  ).setPositiveButton("Yes",
						                                      new DialogInterface.OnClickListener() {
							                                      public void onClick(DialogInterface dialog,int id) {
							                                      	// reset values to org values
							                                      	clapCount = 0;
							                                      	// Restores the same values as the field
							                                      	// initializers. resetLevel becomes 90 - 4 = 86 dB.
							                                      	speedIndex = 6;
							                                      	windowSize = speedWindowSizes[speedIndex];
								                                      if (!keepScreenOn) { // turn ON keep screen on
									                                      keepScreenOn=true;
									                                      cbStayAwake.setChecked(true);
								                                      }
							                                              resetDistance = 4;resetReadings = 8;triggerThreshold = 90;dbOffset = 0;
							                                              // set the reset level
							                                              resetLevel = triggerThreshold - resetDistance;
							                                              showCountsPerMin = true;
							                                              cbDisplayCountsPerMinute.setChecked(true);

							                                      	// reset counter and graph
							                                              resetCounter();

						                                      }
					                                              }
					                                             );

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
					alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);

				}
			});

			btnRevokeConsent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// if the Ad layout was loaded
					if (adViewReady) {
						// if we added the Ad layout to root view
						if (adViewAttached) {
							// The banner is removed before consent is asked again, so no ad stays
							// on screen under a withdrawn consent.
							rootLayout.removeView(adLayout); // remove ads
							adViewAttached = false;
						}
						adViewReady = false;
						adLayout = null;
					}

					// Status 0 makes handleUnknownConsent show the consent form again, and the
					// banner follows only its new answer.
					consentStatus = 0;
					adsPersonalized=false;adsNonPersonalized=false;
					handleUnknownConsent();
				}
			});

			btnEditCounterValues.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// inflate the counter value layout
					LayoutInflater li          = LayoutInflater.from(MainActivity.this);
					View           promptsView = li.inflate(R.layout.edit_counter_values,null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

					// set the layout on the dialog builder
					alertDialogBuilder.setView(promptsView);

					final EditText vText     = promptsView.findViewById(R.id.editText1);
					vText.setText(String.valueOf(clapCount));

					// set dialog message
					alertDialogBuilder
						.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int id) {dialog.cancel();}})
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								int foundOk=1;
								int result = (int) clapCount;
								try {
									String s = vText.getText().toString();
									// Integer.valueOf throws for text above 2147483647, hence the
									// "too high?" message.
									result = Integer.valueOf(s);
								}
								catch (NumberFormatException e) {
									e.printStackTrace();
									Toast toast = Toast.makeText(MainActivity.this,
									                       "Could not covert to a number! (too high?)",
									                       Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									foundOk=0;
								}
								if (foundOk==1) {
									if (result<0) {
										Toast toast = Toast.makeText(MainActivity.this,
										                       "Counter Value can not be negative!",
										                       Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										foundOk=0;
									}
									// 90,000,000 still fits within the eight digits the counter
									// draws.
									if (result>90000000) {
										Toast toast = Toast.makeText(MainActivity.this,
										                       "Counter Value too high!",
										                       Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										foundOk=0;
									}
									if (foundOk==1) {
										clapCount = result;
									}
								}
							}
						});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
					alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
				}
			});

			btnDetectionSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// inflate the detection values layout
					LayoutInflater li          = LayoutInflater.from(MainActivity.this);
					View           promptsView = li.inflate(R.layout.edit_detection_values,null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

					// set the layout on the dialog builder
					alertDialogBuilder.setView(promptsView);

					final  EditText trigger     = promptsView.findViewById(R.id.editText1);
					final  EditText resetDistanceValue     = promptsView.findViewById(R.id.editText2);
					final  EditText resetAfterReadings       = promptsView.findViewById(R.id.editText3);
					trigger.setText(String.valueOf(triggerThreshold));
					resetDistanceValue.setText(String.valueOf(resetDistance));
					resetAfterReadings.setText(String.valueOf(resetReadings));

					// set dialog message
					alertDialogBuilder
						.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int id) {dialog.cancel();}})
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {

								float resultTriggerThreshold=0,resultResetDistance=0;

								// Check for valid threshold value
								int foundOk=0;

								try {
									String s = trigger.getText().toString();
									resultTriggerThreshold = Float.valueOf(s);
									foundOk=1;
								}
								catch (NumberFormatException e) {
									e.printStackTrace();
									Toast toast = Toast.makeText(MainActivity.this,
									                       "Could not covert Clap count threshold to a number!",
									                       Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								if (foundOk==1) {
									// Each field is validated and applied on its own, so one bad
									// entry does not block the others. The limits match those of
									// the arrow buttons.
									if (resultTriggerThreshold>300 || resultTriggerThreshold<-200) {
										Toast toast = Toast.makeText(MainActivity.this,
										                       "Clap count threshold must be between -200 and 300",
										                       Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										foundOk=0;
									}
									if (foundOk==1) {
										triggerThreshold = resultTriggerThreshold;
										resetLevel = triggerThreshold - resetDistance;
									}
								}

								// Check for valid reset distance
								foundOk=0;


								try {
									String s = resetDistanceValue.getText().toString();
									resultResetDistance = Float.valueOf(s);
									foundOk=1;
								}
								catch (NumberFormatException e) {
									e.printStackTrace();
									Toast toast = Toast.makeText(MainActivity.this,
									                       "Could not covert trigger reset distance to a number!",
									                       Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								if (foundOk==1) {
									if (resultResetDistance>250 || resultResetDistance<0) {
										Toast toast = Toast.makeText(MainActivity.this,
										                       "Trigger reset distance must be between 0 and 250",
										                       Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										foundOk=0;
									}

									if (foundOk==1) {
										resetDistance = resultResetDistance;
										// The threshold above is applied first, so this uses the
										// new threshold.
										resetLevel = triggerThreshold - resetDistance;                 // set the reset level
									}
								}

								// Check for valid reset wait
								foundOk=0;
								// This fallback is never used, because the value is applied only
								// after a successful parse.
								int result = (int)clapCount;

								try {
									String s = resetAfterReadings.getText().toString();
									result = Integer.valueOf(s);
									foundOk=1;
								}
								catch (NumberFormatException e) {
									e.printStackTrace();
									Toast toast = Toast.makeText(MainActivity.this,
									                       "Could not covert trigger reset wait to a number! ",
									                       Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								if (foundOk==1) {
									if (result<0) {
										Toast toast = Toast.makeText(MainActivity.this,
										                       "Trigger reset wait value can not be negative!",
										                       Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										foundOk=0;
									}
									if (result>100000) {
										Toast toast = Toast.makeText(MainActivity.this,
										                       "Trigger reset wait value too high!",
										                       Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										foundOk=0;
									}
									if (foundOk==1) {
										resetReadings=result;
									}
								}

							}
						});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
					alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);

				}
			});

			btnCopyToClipboard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clipboardText = "Clap Count = " + String.valueOf(clapCount);
					if (clipboardText.length() < 1) clipboardText = " ";
					// paste to clipboard
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText("Counter Value", clipboardText));

					Toast toast = Toast.makeText(MainActivity.this,
					                       "\"" + clipboardText + "\" copied to clipboard",
					                       Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});

			btnDbOffsetValue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// inflate the dB offset layout
					LayoutInflater li          = LayoutInflater.from(MainActivity.this);
					View           promptsView = li.inflate(R.layout.edit_db_offset_value,null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

					// set the layout on the dialog builder
					alertDialogBuilder.setView(promptsView);

					final EditText vText     = promptsView.findViewById(R.id.editText1);
					vText.setText(String.valueOf(dbOffset));

					// set dialog message
					alertDialogBuilder
						.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int id) {dialog.cancel();}})
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								int foundOk=1;
								float result = 0;
								try {
									String s = vText.getText().toString();
									result = Float.valueOf(s);
								}
								catch (NumberFormatException e) {
									e.printStackTrace();
									Toast toast = Toast.makeText(MainActivity.this,
									                       "Could not covert to a number! (too high?)",
									                       Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									foundOk=0;
								}
								if (foundOk==1) {
									// Limits the offset to ±100 dB. It is added to every level
									// from the next window on.
									if (result>100 || result<-100) {
										Toast toast = Toast.makeText(MainActivity.this,
										                       "dB Offset must be between -100 and 100",
										                       Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										foundOk=0;
									}
									if (foundOk==1) {
										// Shows a toast only when the value actually changes.
										if (dbOffset!=result) {
											Toast toast = Toast.makeText(MainActivity.this,
											                       "dB Offset adjused to " + String.valueOf(result),
											                       Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
											dbOffset = result;
										}
									}
								}
							}
						});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
					alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
				}
			});

			// change counts per minute if that is clicked
			cbDisplayCountsPerMinute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					showCountsPerMin = isChecked;
				}
			});

			// change keep screen on status
			cbStayAwake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					keepScreenOn = isChecked; // save new state
					if (keepScreenOn) {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					else {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			});
		}

		public void showInfoDialog() {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
			ScrollView infoScrollView = new ScrollView(MainActivity.this);
			LinearLayout   content   = new LinearLayout(MainActivity.this);
			final TextView header     = new TextView(MainActivity.this);
			final TextView guide       = new TextView(MainActivity.this);

			content.setOrientation(LinearLayout.VERTICAL);

			LinearLayout titleRow   = new LinearLayout(MainActivity.this);
			titleRow.setOrientation(LinearLayout.HORIZONTAL);

			// set Title
			header.setText("Info");
			header.setTextSize(20);
			header.setPadding(4,12,4,2);
			titleRow.addView(header);

			final TextView linkLabel   = new TextView(MainActivity.this);
			linkLabel.setText("    Tap here for more apps from Example Apps");
			linkLabel.setTextColor(Color.rgb(30,170,250));
			linkLabel.setTextSize(12);

			linkLabel.setPadding(4,12,4,8);
			titleRow.addView(linkLabel);

			// set on tap listener for this so we can launch store

			linkLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					linkLabel.setTextColor(Color.rgb(120,100,220));
					if (openMarketLink) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://search?q=pub:ExampleApps"));
						startActivity(i);
					}
					if (openAmazonLink) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?asin=B00PPPPODI&showAll=1"));
						startActivity(i);
					}

				}
			});

			content.addView(titleRow);

			final TextView privacyPolicy   = new TextView(MainActivity.this);
			privacyPolicy.setText("Tap here for Privacy Policy");
			privacyPolicy.setTextColor(Color.rgb(30,170,250));
			privacyPolicy.setTextSize(12);
			privacyPolicy.setPadding(4,22,4,26);

			// set on tap listener for this so we can open the privacy policy

			privacyPolicy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					privacyPolicy.setTextColor(Color.rgb(30,170,250));

					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.privacy.example/privacy_policy/pp38.html"));
					startActivity(i);
				}
			});

			content.addView(privacyPolicy);

			// if we do not have permission to record audio, make that eminently obvious!
			if (!hasAudioPermission) {
				final TextView info   = new TextView(MainActivity.this);
				info.setText("Audio Permission was not granted.  App requires this permission to function.  You can change permissions for apps in the android settings on your device.");
				info.setTextColor(Color.rgb(190,170,100));
				info.setTextSize(12);
				info.setPadding(4,22,4,26);
				content.addView(info);
			}

			guide.setText("A brief guide to this app follows:");
			guide.setTextSize(12);
			guide.setPadding(4,8,4,8);
			final WebView guidePage = new WebView(MainActivity.this);

			content.addView(guide);
			content.addView(guidePage);
			infoScrollView.addView(content);
			guidePage.loadUrl("file:///android_asset/index_clapcounter.html");

			dialogBuilder.setView(infoScrollView);

			AlertDialog alertDialog = dialogBuilder.create();

			alertDialog.show();

		}

	//******************************************************************************
	// audio recording that is done in thread

	private void startRecording() {
		// Thread that reads audio and processes it
		recordThread = new Thread(new Runnable() {
			@Override public void run() {

				int read;
				while (recording) {
					// Reads 256 samples (about 5.8 ms at 44100 Hz) per call, so only the first 256
					// entries of audioBuffer are used. The loop ends once recording turns false.
					read=audioRecord.read(audioBuffer,0,256);
					processAudio(read);
				}
			}
		});

		// This loop and the draw thread share fields such as clapCount and the history arrays with
		// the UI thread, with no locking.
		recordThread.setPriority(Thread.MAX_PRIORITY);
		recordThread.start();
	}

	// process the samples read from the recorder
	private void processAudio(int read) {

		float val;
		int i;


		for (i=0;i<read;i++) {

			val=audioBuffer[i];                           // read sample from audio buffer

			// The first warmupSamples samples (1000, about 23 ms) are dropped before filtering and
			// windowing.
			if (warmupSamples>0) {                       // if still getting ready
				warmupSamples--;
				continue;
			}

			// see if we should filter it
			if (dcFilter) {
				// One-pole low-pass with weight 0.001 tracks the DC bias, with a time constant of
				// about 1000 samples (about 23 ms at 44100 Hz). Subtracting it keeps a constant
				// offset from inflating the RMS.
				dcOffset=0.999f*dcOffset+0.001f*val;        // filter so we get DC offset
				val=val-dcOffset;                   // and remove it
			}

			sumSquares=sumSquares+(val*val);               // accumulate in sum of squares
			windowSampleCount++;                              // count these samples

			// when we have the correct number of samples, calculate the RMS level of the window in dB

			if (windowSampleCount >= currentWindowSize) {      // if done
				// Dividing by currentWindowSize is correct only because the window ends exactly
				// when windowSampleCount reaches it. currentWindowSize changes only at a window
				// boundary.
				meanSquare = sumSquares / currentWindowSize;         // compute average value of the points squared
				rms        = Math.sqrt(meanSquare);
				// Level in dB = 20*log10(rms) minus noiseFloorDb (-35), plus dbOffset. For
				// example, rms 1000 gives 60 + 35 = 95 dB, which is above the default 90 and
				// triggers. Full-scale 16-bit audio tops out near 125 dB. An rms of 0 gives
				// -Infinity, which never exceeds the threshold.
				levelDb    = (float) (20 * Math.log10(rms) - noiseFloorDb) + dbOffset;
				windowIndex+=1;

				// While paused, levels are still computed and windowIndex still advances, but
				// there is no detection, no counting and no history write, so the graph freezes.
				if (!paused) {

					// After a clap, the latch releases only when two conditions hold. More than
					// resetReadings windows must have passed: with 8, a clap at window 100 can
					// release at window 109 at the earliest. The level must also have dropped
					// below resetLevel at least once since the clap.
					if (clapLatched) { // if we found a clap and are checking when we can pick up another one
						if (windowIndex - lastClapWindow > resetReadings) {
							resetCountReached = true;
						}

						if (levelDb < resetLevel) {// if below reset at level
							resetDistanceReached = true;
						}

						// resetDistanceReached is sticky, so the dip below resetLevel may happen
						// before the wait ends. Once released, the block below runs in the same
						// window, so that window can already start a new clap.
						if (resetCountReached && resetDistanceReached) {
							clapLatched = false; // restart checking for clap
						}
						else
							activeHistory[historyHead] = true;
					}

					if (!clapLatched) { // if not waiting for reset in the detection process
						// A strict comparison, so a level exactly equal to the threshold does not
						// count.
						if (levelDb > triggerThreshold) {  // see if we should trigger.
							clapCount++;
							clapLatched = true; // set latch to say we need to reset
							clapHistory[historyHead] = true; // remember we started a clap
							activeHistory[historyHead] = true;
							lastClapWindow = windowIndex;
							resetCountReached = false;
							resetDistanceReached = false;
						}
						else { // not over threshold

							clapHistory[historyHead] = false;
							activeHistory[historyHead] = false;

						}
					}
					else { // still latched so this is not a new clap

						clapHistory[historyHead] = false;

					}

					// store in local history arrays
					writingHistory = true;
					// The newest entry goes at historyHead, and then the head wraps to 0 after
					// maxHistory - 1. The draw thread reads the same arrays and waits while
					// writingHistory is set.
					levelHistory[historyHead] = levelDb;
					historyHead++;
					historyCount++;
					if (historyHead >= maxHistory) historyHead = 0;
					writingHistory = false;

				}  // paused


				// done with previous window and reset for next time
				windowSampleCount = 0;  // Start sampling new window
				sumSquares        = 0;  // Start new window.
				// A speed change made on the UI thread takes effect only here. This keeps a window
				// from being averaged with a size it was not collected under.
				currentWindowSize = windowSize;
			}

		}

		sampleCount+=read;
	}


	//*********************************************************************************
	// start the thread to load graphics in background

	private void startLoadingThread() {

		loadThread = new Thread(new Runnable() {


			@Override public void run() {

				// The order matters. createPaints uses the text sizes and unitSize from
				// computeLayout, and loadBitmaps scales every image to the sizes computed there.
				loadStep++;
				computeLayout();

				loadStep++;
				createPaints();

				loadStep++;
				loadBitmaps();

				// Set last, so the draw thread never leaves the splash while any bitmap is still
				// null.
				loadingDone=true;
			}
		});
		loadThread.start();
	}
	//*********************************************************************************
	private void computeLayout() {
		// these are set for all devices
		topMarginPx=0;
		bottomInset=0;
		// topBarHeight below keeps a 320:50 banner ratio at full width plus 2 px. For example, a
		// 1080 px width gives ceil(168.75) + 2 = 171 px.
		layoutWidth=screenWidth;

		// height reserved for the ad banner
		topBarHeight=(float) Math.ceil(screenWidth/320.f*50.f)+2;

		// height left below the banner
		float heightBelowBanner = screenHeight-topBarHeight,h;

		// if we have to pillar box to fit height of BG
		h = heightBelowBanner / 1600.f;

		// The background is a 960x1600 design, fitted into the space below the banner. For
		// example, at 1080x1920 the space is 1749 px high, and 1749/1600 = 1.093 is less than
		// 1080/960 = 1.125. The image is then 1049 px wide, centred with a left edge of about 15
		// px.
		if (h < screenWidth / 960.f) {
			bgTop = topBarHeight;
			bgHeight    = heightBelowBanner;

			bgWidth    = h * 960.f;
			bgLeft   = (screenWidth - bgWidth) * 0.5f;
		}
		// if we have to letter box to fit width of BG
		else {
			bgLeft     = 0;
			bgWidth   = screenWidth;

			bgHeight   = screenWidth / 960.f * 1600.f;
			bgTop    = (heightBelowBanner - bgHeight) * 0.5f + topBarHeight;
		}

		// compute graph position
		graphX=(int)(bgLeft+0.15208334f*bgWidth);
		// The graph fractions are design pixels: 0.152 x 960 = 146 and 0.698 x 960 = 670 wide, and
		// 0.31 x 1600 = 496 and 0.34 x 1600 = 544 high.
		graphY=(int)(bgTop+0.31f*bgHeight);
		graphWidth=(int)(0.6979167f*bgWidth);
		graphHeight=(int)(0.34f*bgHeight);

		// 11 dp in pixels, for example 480 dpi gives 480/160 x 11 = 33 px.
		unitSize=(int)(screenDensity/160*11);

		// The plot leaves 2.5 units on the left for dB labels, 0.5 on the right, 1 at the top and
		// 2 at the bottom for the "Time" label.
		plotLeft = graphX + 2.5f * unitSize;
		plotWidth = graphWidth - 3.0f * unitSize;
		plotTop = graphY + 1.0f * unitSize;
		plotHeight = graphHeight -3.0f * unitSize;
		plotBottom = plotTop + plotHeight;

		dbPath = new Path();

		// elapsed time
		elapsedX=bgLeft + bgWidth /960.f*480.f;
		elapsedY=bgTop+bgHeight/1600.f*412.f;
		labelTextSize = bgHeight/1600.f*35.f;

		// counts/minute
		countsX=bgLeft + bgWidth /960.f*480.f;
		countsY=bgTop+bgHeight/1600.f*462.f;
		labelBigSize=bgHeight/1600.f*35.f;

		elapsedYAlt=(elapsedY+countsY)*.5f;

		// speed
		speedX=bgLeft + bgWidth /960.f*400.f;
		speedY=bgTop+bgHeight/1600.f*1150.f;
		speedTextSize=bgHeight/1600.f*34.f;

		// threshold
		thresholdX=bgLeft + bgWidth /960.f*562.f;
		thresholdY=bgTop+bgHeight/1600.f*1280.f;

		// reset
		resetX=bgLeft + bgWidth /960.f*562.f;
		resetY=bgTop+bgHeight/1600.f*1370.f;

		// wait
		waitX=bgLeft + bgWidth /960.f*562.f;
		waitY=bgTop+bgHeight/1600.f*1460.f;

		valueTextSize=bgHeight/1600.f*30.f;

		// settings button
		settingsWidth=(int) (bgWidth /960.f*100.f);
		settingsHeight=settingsWidth;
		settingsY=bgTop+bgHeight/1600.f*70.f;
		settingsX=bgLeft + bgWidth /960.f*104.f;

		// info button
		infoWidth=(int) (bgWidth /960.f*100.f);
		infoHeight=infoWidth;
		infoY=bgTop+bgHeight/1600.f*70.f;
		infoX=bgLeft + bgWidth /960.f*758.f;

		// zero counter button
		zeroWidth=(int) (bgWidth /960.f*150.f);
		zeroHeight=(int) (bgHeight /1600.f*100.f);
		zeroY=bgTop+bgHeight/1600.f*370.f;
		zeroX=bgLeft + bgWidth /960.f*122.f;

		// pause trace button
		pauseWidth=(int) (bgWidth /960.f*150.f);
		pauseHeight=(int) (bgHeight /1600.f*100.f);
		pauseY=bgTop+bgHeight/1600.f*370.f;
		pauseX=bgLeft + bgWidth /960.f*690.f;

		// left arrow
		leftWidth=(int) (bgWidth /960.f*158.f);
		leftHeight=(int) (bgHeight /1600.f*90.f);
		leftY=bgTop+bgHeight/1600.f*1094.f;
		leftX=bgLeft + bgWidth /960.f*498.f;

		// right arrow
		rightWidth=(int) (bgWidth /960.f*156.f);
		rightHeight=(int) (bgHeight /1600.f*90.f);
		rightY=bgTop+bgHeight/1600.f*1094.f;
		rightX=bgLeft + bgWidth /960.f*656.f;

		// small left arrow
		smallLeftWidth=(int) (bgWidth /960.f*120.f);
		smallLeftHeight=(int) (bgHeight /1600.f*80.f);

		thresholdLeftY=bgTop+bgHeight/1600.f*1230.f;
		thresholdLeftX=bgLeft + bgWidth /960.f*575.f;

		resetLeftY=bgTop+bgHeight/1600.f*1320.f;
		resetLeftX=bgLeft + bgWidth /960.f*575.f;

		waitLeftY=bgTop+bgHeight/1600.f*1410.f;
		waitLeftX=bgLeft + bgWidth /960.f*575.f;

		// small right arrow
		smallRightWidth=(int) (bgWidth /960.f*120.f);
		smallRightHeight=(int) (bgHeight /1600.f*80.f);

		thresholdPlusY=bgTop+bgHeight/1600.f*1230.f;
		thresholdPlusX=bgLeft + bgWidth /960.f*695.f;

		resetPlusY=bgTop+bgHeight/1600.f*1320.f;
		resetPlusX=bgLeft + bgWidth /960.f*695.f;

		waitPlusY=bgTop+bgHeight/1600.f*1410.f;
		waitPlusX=bgLeft + bgWidth /960.f*695.f;

		splashX=0.25f*screenWidth;
		splashWidth=0.5f*screenWidth;

		splashY=0.3f*screenWidth;
		splashHeight=0.5f*screenWidth;

		// 8 digit counter origin
		digitWidth = (int)(bgWidth/960.f*78.f);
		// The digit images are 120:200, so a 78 px width gives a 130 px height.
		digitHeight = (int)(digitWidth/120.f*200.f);
		counterX=(int)(bgLeft + bgWidth /960.f*800.f);
		// counterX is the right edge of the counter at design x 800. The eight 78-unit digits
		// extend left to design x 176. The row is centred vertically on design y 280.
		counterY=(int)(bgTop + bgHeight/1600.f*280-0.5f*digitHeight);
	}
	//*********************************************************************************
	private void createPaints() {

		// clap counter labels
		countsLabelPaint=new Paint();
		countsLabelPaint.setColor(Color.rgb(200,200,200));
		countsLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		countsLabelPaint.setTextSize(labelBigSize);
		countsLabelPaint.setShadowLayer(2.0f,2.0f,2.0f,Color.rgb(100,100,100));

		// elapsed counter
		elapsedLabelPaint=new Paint();
		elapsedLabelPaint.setColor(Color.rgb(200,200,200));
		elapsedLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		elapsedLabelPaint.setTextSize(labelTextSize);
		elapsedLabelPaint.setShadowLayer(2.0f,2.0f,2.0f,Color.rgb(100,100,100));


		// clap counter value
		countsValuePaint=new Paint();
		countsValuePaint.setColor(Color.rgb(200,200,170));
		countsValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		countsValuePaint.setTextSize(labelBigSize);
		countsValuePaint.setShadowLayer(2.0f,2.0f,2.0f,Color.rgb(50,50,50));

		// elapsed counter value
		elapsedValuePaint=new Paint();
		elapsedValuePaint.setColor(Color.rgb(180,200,180));
		elapsedValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		elapsedValuePaint.setTextSize(labelTextSize);
		elapsedValuePaint.setShadowLayer(2.0f,2.0f,2.0f,Color.rgb(50,50,50));


		// trigger threshold line
		triggerLinePaint=new Paint();
		triggerLinePaint.setColor(Color.rgb(255,215,55));
		triggerLinePaint.setStyle(Paint.Style.STROKE);
		triggerLinePaint.setStrokeWidth(2);

		// reset level line
		resetLinePaint=new Paint();
		resetLinePaint.setColor(Color.rgb(205,155,105));
		resetLinePaint.setStyle(Paint.Style.STROKE);
		resetLinePaint.setStrokeWidth(1);

		// overlay over disabled buttons
		disabledOverlayPaint=new Paint();
		disabledOverlayPaint.setColor(Color.argb(110,255,255,255));

		speedTextPaint=new Paint();
		speedTextPaint.setColor(Color.rgb(33,87,52));
		speedTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		speedTextPaint.setTextSize(speedTextSize);
		speedTextPaint.setStrokeWidth(1);

		valueTextPaint=new Paint();
		valueTextPaint.setColor(Color.rgb(33,87,52));
		valueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valueTextPaint.setTextSize(valueTextSize);
		valueTextPaint.setStrokeWidth(1);

		// trace color
		traceWhitePaint=new Paint();
		traceWhitePaint.setColor(Color.rgb(255,255,255));
		traceWhitePaint.setStyle(Paint.Style.STROKE);
		traceWhitePaint.setStrokeWidth(2);

		activeLinePaint=new Paint();
		activeLinePaint.setColor(Color.rgb(55,170,200));
		activeLinePaint.setStyle(Paint.Style.STROKE);
		activeLinePaint.setStrokeWidth(2);

		clapDotPaint=new Paint();
		clapDotPaint.setColor(Color.rgb(255,50,55));
		clapDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		clapDotPaint.setStrokeWidth(2);

		graphBgPaint=new Paint();
		graphBgPaint.setColor(Color.argb(255,0,0,0));
		graphBgPaint.setStrokeWidth(1);
		graphBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		graphBorderPaint=new Paint();
		graphBorderPaint.setColor(Color.rgb(140,140,140));
		graphBorderPaint.setStrokeWidth(1);
		graphBorderPaint.setStyle(Paint.Style.STROKE);

		graphFramePaint=new Paint();
		graphFramePaint.setColor(Color.argb(120,120,140,120));
		graphFramePaint.setStrokeWidth(3);
		graphFramePaint.setStyle(Paint.Style.STROKE);

		// used to draw the fading bar beside the dB label
		dbBarPaint=new Paint();
		dbBarPaint.setColor(Color.rgb(0,0,0));
		dbBarPaint.setStrokeWidth(1);
		dbBarPaint.setStyle(Paint.Style.STROKE);

		traceGreenPaint=new Paint();
		traceGreenPaint.setColor(Color.rgb(0,250,200));
		traceGreenPaint.setStrokeWidth(1);
		traceGreenPaint.setStyle(Paint.Style.STROKE);

		gridPaint=new Paint();
		gridPaint.setColor(Color.argb(120,120,180,140));
		gridPaint.setStrokeWidth(1);
		gridPaint.setStyle(Paint.Style.STROKE);

		graphPanelPaint=new Paint();
		graphPanelPaint.setColor(Color.rgb(120,180,140));
		graphPanelPaint.setStrokeWidth(1);
		graphPanelPaint.setStyle(Paint.Style.STROKE);

		// used to draw axis text labels
		axisTextPaint=new Paint();
		axisTextPaint.setColor(Color.rgb(120, 165, 155));
		axisTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		axisTextPaint.setTextSize(unitSize);

		// used to draw axis text labels
		dbTextPaint=new Paint();
		dbTextPaint.setColor(Color.rgb(  0, 210, 170));
		dbTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		dbTextPaint.setTextSize(unitSize);
	}

	//*******************************************************************************
	// load bitmaps from resources into memory

	public void loadBitmaps() {
		BitmapFactory.Options opt;

		opt   = new BitmapFactory.Options();
		// inScaled=false decodes the resource pixels without density scaling. Each bitmap is then
		// scaled once to its layout size.
		opt.inScaled=false;opt.inSampleSize=1;opt.inTargetDensity= 320;

		splashBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.splash,opt),(int) splashWidth,(int) splashHeight,true);
		loadStep++;
		// Set only after splashBitmap exists, because the draw thread draws it as soon as this
		// flag is true.
		splashLoaded=true;

		digitBlankBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;
		digit0Bitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n0,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;
		digit1Bitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n1,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;
		digit2Bitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n2,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;
		digit3Bitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n3,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;
		digit4Bitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n4,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;
		digit5Bitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n5,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;
		digit6Bitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n6,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;
		digit7Bitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n7,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;
		digit8Bitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n8,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;
		digit9Bitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.n9,opt),(int) digitWidth,(int) digitHeight,true);
		loadStep++;

		backgroundBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.background,opt),(int) bgWidth,(int) bgHeight,true);
		loadStep++;
		settingsBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.settings,opt),(int) settingsWidth,(int) settingsHeight,true);
		loadStep++;
		settingsPressedBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.settings_hl,opt),(int) settingsWidth,(int) settingsHeight,true);
		loadStep++;
		infoBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.info1,opt),(int) infoWidth,(int) infoHeight,true);
		loadStep++;
		infoPressedBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.info1_hl,opt),(int) infoWidth,(int) infoHeight,true);
		loadStep++;
		zeroBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.zero,opt),(int) zeroWidth,(int) zeroHeight,true);
		loadStep++;
		zeroPressedBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.zero_hl,opt),(int) zeroWidth,(int) zeroHeight,true);
		loadStep++;
		pauseBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.pause,opt),(int) pauseWidth,(int) pauseHeight,true);
		loadStep++;
		pausePressedBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.pause_hl,opt),(int) pauseWidth,(int) pauseHeight,true);
		loadStep++;
		leftBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.left,opt),(int) leftWidth,(int) leftHeight,true);
		loadStep++;
		leftPressedBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.left_hl,opt),(int) leftWidth,(int) leftHeight,true);
		loadStep++;
		rightBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.right,opt),(int) rightWidth,(int) rightHeight,true);
		loadStep++;
		rightPressedBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.right_hl,opt),(int) rightWidth,(int) rightHeight,true);
		loadStep++;

		smallLeftBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.sleft,opt),(int) smallLeftWidth,(int) smallLeftHeight,true);
		loadStep++;
		smallLeftPressedBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.sleft_hl,opt),(int) smallLeftWidth,(int) smallLeftHeight,true);
		loadStep++;

		smallRightBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.sright,opt),(int) smallRightWidth,(int) smallRightHeight,true);
		loadStep++;
		smallRightPressedBitmap=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.sright_hl,opt),(int) smallRightWidth,(int) smallRightHeight,true);
		loadStep++;

	}
	//*********************************************************************************
	// persisted preferences are loaded / saved through calls to
	// load/save preferences

	private void loadPreferences() {
		// These key strings are what is stored on the device. Renaming one loses the saved value.
		prefs=getSharedPreferences("prefs",MODE_PRIVATE);
		SharedPreferences.Editor  editor = prefs.edit();
		if (!prefs.contains("stayAwake")) editor.putBoolean("stayAwake", keepScreenOn);
		if (!prefs.contains("ShowCountsPerMin")) editor.putBoolean("ShowCountsPerMin", showCountsPerMin);
		if (!prefs.contains("CounterCount")) editor.putLong("CounterCount", clapCount);
		if (!prefs.contains("Speed")) editor.putInt("Speed", speedIndex);
		if (!prefs.contains("dBOffset")) editor.putFloat("dBOffset", dbOffset);
		if (!prefs.contains("triggerSPL")) editor.putFloat("triggerSPL", triggerThreshold);
		if (!prefs.contains("deTriggerDistance")) editor.putFloat("deTriggerDistance", resetDistance);
		if (!prefs.contains("deTriggerReadings")) editor.putInt("deTriggerReadings", resetReadings);
		// Missing keys are first written with the current field values. From then on every key
		// exists, and the reads below return stored values.
		editor.commit();

		keepScreenOn=prefs.getBoolean("stayAwake", keepScreenOn);
		showCountsPerMin=prefs.getBoolean("ShowCountsPerMin", showCountsPerMin);
		clapCount=prefs.getLong("CounterCount", clapCount);
		speedIndex=prefs.getInt("Speed", speedIndex);
		dbOffset=prefs.getFloat("dBOffset", dbOffset);
		triggerThreshold=prefs.getFloat("triggerSPL", triggerThreshold);
		resetDistance=prefs.getFloat("deTriggerDistance", resetDistance);
		resetReadings=prefs.getInt("deTriggerReadings", resetReadings);
	}
	/**
	 * Called from onPause and from the settings dialog. commit() writes synchronously before
	 * returning.
	 */
	private void savePreferences() {
		SharedPreferences.Editor  editor = prefs.edit();
		editor.putBoolean("stayAwake", keepScreenOn);
		editor.putBoolean("ShowCountsPerMin", showCountsPerMin);
		editor.putLong("CounterCount", clapCount);
		editor.putInt("Speed", speedIndex);
		editor.putFloat("dBOffset", dbOffset);
		editor.putFloat("triggerSPL", triggerThreshold);
		editor.putFloat("deTriggerDistance", resetDistance);
		editor.putInt("deTriggerReadings", resetReadings);
		editor.commit();
	}
	//*********************************************************************************

	// inner class to handle drawing on a surface view in its own thread

	//********************************************************************************
	public class DrawSurface extends SurfaceView implements Runnable {

		Thread  drawThread             = null;
		boolean drawing                = false;
		SurfaceHolder holder ;

		public DrawSurface(Context context) {
			super(context);
			holder = getHolder();
		}

		// this is called on Pause.  Stop thread.
		public void stopDrawing() {
			// Ends the render loop, then waits for the thread so no frame is drawn after onPause.
			drawing = false;
			try {
				drawThread.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		// when we resume, this is called
		public void startDrawing() {
			// A fresh thread is created on each resume, because a Thread cannot be started twice.
			drawing = true; // set flag to keep drawing
			drawThread = new Thread(this);	//create thread to draw in background
			drawThread.start();
		}

		// already running in thread, just start loop to render graphics
		@Override
		public void run() {
			int     i,k;
			float   x,y;

			float           triggerY,detriggerY;

			Paint loadingPaint;
			Paint titlePaint;
			Paint ringPaint;
			float minSide,splashTextSize;

			float h,h2,dbRange,tickHeight,maxDb,minDb,tickSpacing;
			int l;

			float ringDegrees=0;

			float labelX,labelY;
			float x1,y1,x2,y2;

			// loop displaying status as background decodes
			while (drawing) {
				// view may not be ready when we start. If it is not, try back later
				if (!holder.getSurface().isValid()) {
					// Skips drawing until the surface is valid.
					continue;
				}

				nowMs = System.currentTimeMillis();

				// do not redraw too quickly if we do not need to
				if (lastFrameMs-nowMs < 10) {
					try {
						Thread.sleep(10);
					}
					catch (InterruptedException e) {
					}
					nowMs = System.currentTimeMillis();
				}

				// show splash screen during loading
				if (showingSplash) {
					// paint for Loading label
					loadingPaint=new Paint();
					loadingPaint.setColor(Color.argb(255,250,250,250) );
					// The splash is sized from the shorter screen side, so it fits in both
					// orientations.
					minSide = screenWidth < screenHeight ? screenWidth : screenHeight;

					splashTextSize=0.07f*minSide;
					loadingPaint.setTextSize(splashTextSize);
					loadingPaint.setStrokeWidth(2);

					// paint for the progress ring
					ringPaint=new Paint();
					ringPaint.setColor(Color.argb(255,119,186,133));
					ringPaint.setStrokeWidth(5);

					// paint for the title
					titlePaint=new Paint();
					titlePaint.setColor(Color.argb(255,250,250,250) );
					titlePaint.setTextSize(splashTextSize);
					titlePaint.setStrokeWidth(2);
					titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);


					// lock canvas
					canvas = holder.lockCanvas();
					if (canvas!=null) {
						// paint background

						canvas.drawRGB(0,0,0);

						if (splashLoaded) {
							canvas.drawBitmap(splashBitmap,splashX,splashY,null);
						}

						// draw percentage loading
						ringDegrees=loadStep * 360.f / maxLoadSteps;


						// The ring is limited both by load progress (loadStep of maxLoadSteps) and
						// by time. It grows at most 360 degrees per splashDuration, for example
						// 180 degrees after 400 ms.
						float a=(nowMs-startMs) * 360.f / splashDuration;
						if (a < ringDegrees)
							ringDegrees=a;


						// only fill in ring as initialization proceeds
						if (ringDegrees>360) ringDegrees=360;
						// draw ring
						for (i=0;i<ringDegrees;i++) {
							// make it fade in
							int alpha=(int)(50.f + 150*(float)i/360.f);
							// brighten the early part once past 120 degrees
							if (ringDegrees>120 && i<  ((ringDegrees-120)* 1.5f)) {
								alpha=(int)(104.f + 150*(float)i/360.f);
							}
							ringPaint.setAlpha(alpha);

							// i is in degrees (i/180 x PI radians). Each tick runs from radius 0.2
							// to 0.14 of minSide, around a centre at 70% of the screen height.
							x=(float) (0.2f*minSide* Math.cos((float) (((float) i/180) * Math.PI)));
							y=(float) (0.2f*minSide* Math.sin((float) (((float) i/180) * Math.PI)));
							canvas.drawLine(screenWidth*0.5f+x,screenHeight*0.7f+y,screenWidth*0.5f+x*0.7f,screenHeight*0.7f+y*0.7f,ringPaint);

						}

						// place Loading label
						labelX = screenWidth/2-loadingPaint.measureText("Loading")/2;
						labelY = screenHeight*0.685f;

						canvas.drawText("Loading",labelX,labelY+minSide*0.04f,loadingPaint);

						// place title label
						labelX = screenWidth/2-titlePaint.measureText("Clap Counter")/2;
						labelY = screenHeight*0.1f;

						canvas.drawText("Clap Counter",labelX,labelY+minSide*0.04f,titlePaint);


						// show it for at least splashDuration ms and till load is done
						if (nowMs - startMs > splashDuration && loadingDone) {
							// The splash stays until both at least splashDuration ms have passed
							// and loading is done.
							showingSplash=false;
						}

						// unlock canvas
						holder.unlockCanvasAndPost(canvas);

					}
					continue;
				}

                canvas = holder.lockCanvas();
                if (canvas!=null) {

					// paint background

					canvas.drawRGB(0,0,0);

					canvas.drawBitmap(backgroundBitmap, bgLeft, bgTop, null);

					if (!paused) {
						// Not updated while paused, so the shown time freezes. pausedTotal removes
						// earlier pauses.
						elapsedSeconds=(System.currentTimeMillis()-startTime-pausedTotal)*(1.f/1000.f);
					}

					// Elapsed time
					String s,s1;
					// Shows one decimal below 20 s and whole seconds after that.
					if (elapsedSeconds <20) {
						s=String.format(Locale.getDefault(), "%.1f", elapsedSeconds);
						s1="  "+s+" s";
					}
					else {
						s=String.valueOf((int) Math.floor(elapsedSeconds));
						s1="  "+s+" s";
					}

					// Centres the label and value together on elapsedX. w0 is half their combined
					// width, and the value starts right after the label.
					float  w0  = elapsedLabelPaint.measureText("Elapsed time = ")*0.5f+elapsedValuePaint.measureText(s1)*0.5f;
					float w = elapsedLabelPaint.measureText("Elapsed time = ");

					if (showCountsPerMin) {
						canvas.drawText("Elapsed time = ",elapsedX-w0,elapsedY,elapsedLabelPaint);
						canvas.drawText(s1,elapsedX-w0+w,elapsedY,elapsedValuePaint);
					}
					else {
						canvas.drawText("Elapsed time = ",elapsedX-w0,elapsedYAlt,elapsedLabelPaint);
						canvas.drawText(s1,elapsedX-w0+w,elapsedYAlt,elapsedValuePaint);
					}
					if (showCountsPerMin) {
						// The rate is per minute since startTime. For example, 30 claps in 45 s
						// gives 30 / 0.75 = 40.00. Zero elapsed time shows 0 instead of dividing
						// by zero.
						if (elapsedSeconds==0) countsPerMin=0;
						else {
							countsPerMin= (clapCount - countAtStart) / (elapsedSeconds/60);
						}

						s=String.format(Locale.getDefault(), "%.2f", countsPerMin);
						s1="  "+s;

						w0  = countsLabelPaint.measureText("Counts/min = ")*0.5f+countsValuePaint.measureText(s1)*0.5f;
						w = countsLabelPaint.measureText("Counts/min = ");

						canvas.drawText("Counts/min = ",countsX-w0,countsY,countsLabelPaint);
						canvas.drawText(s1,countsX-w0+w,countsY,countsValuePaint);
					}

					if (autoScale) {
						// Sentinels, overwritten by the first history value.
						maxDb = -1000;
						minDb = 1000;
						i=historyHead-1;
						if (i<0) i+=maxHistory;
						k= historyCount<maxHistory ? historyCount : maxHistory;

						// scan all history values and find range
						while (k>0) {// loop
							if (levelHistory[i] > maxDb)  maxDb = levelHistory[i];
							if (levelHistory[i] < minDb)  minDb = levelHistory[i];

							// wrap-around
							if (--i<0) i+=maxHistory;
							k--;
						}

						// Rounds the history range outward to multiples of 10 dB, for example
						// 63..97 becomes 60..100.
						minDb=(int)(Math.floor( minDb*0.10f) * 10);
						maxDb=(int)(Math.ceil( maxDb*0.10f) * 10);

						// adjust the graph range towards the history range
						if (graphMinDb > minDb) graphMinDb = minDb - 10;

						// The range widens with a 10 dB margin when data leave it, and shrinks
						// only when the margin exceeds 15 dB, so small swings do not rescale the
						// graph. For example, with the top at 120 and data up to 100, the top
						// drops to 100; a later 104 reading raises it to 120.
						if (graphMinDb<minDb-15) graphMinDb=minDb;

						if ( graphMaxDb> maxDb+15) graphMaxDb= maxDb;

						if ( graphMaxDb< maxDb) graphMaxDb= maxDb+10;

					}


					// After autoscaling, the range is kept within -500..500 dB and a span of
					// 10..500 dB.
					if (graphMaxDb>500) graphMaxDb=500;
					if (graphMinDb<-500) graphMinDb=-500;

					// keep the range between 10 and 500 dB
					dbRange=graphMaxDb-graphMinDb;
					if (dbRange>500) {
						graphMinDb=graphMaxDb-500;
						dbRange=graphMaxDb-graphMinDb;
					}
					if (dbRange < 10) {
						graphMinDb=graphMaxDb-10;
						dbRange=graphMaxDb-graphMinDb;
					}

					// clear graph area
					canvas.drawRect(graphX-1,graphY-1,graphX+graphWidth,graphY+graphHeight,graphBgPaint);

					// draw frame box around graph
					canvas.drawRect(graphX-1,graphY-1,graphX+graphWidth,graphY+graphHeight,graphFramePaint);

					// draw frame box around graph
					canvas.drawRect(graphX-1,graphY-1,graphX+graphWidth,graphY+graphHeight,graphBorderPaint);

					// draw border of plot area
					canvas.drawRect(plotLeft,plotTop,plotLeft+plotWidth,plotBottom,graphPanelPaint);


					// The tick step grows in 10 dB steps to keep about 12 or fewer gridlines. A
					// range of 120 gives 10, 121..240 gives 20, and 500 gives 50.
					tickSpacing=(float) (Math.ceil(dbRange/120) * 10);
					tickHeight=plotHeight  * tickSpacing /dbRange;


					// The first label is the first multiple of the tick step at or above
					// graphMinDb, for example 0 for a minimum of -7 and a step of 10.
					h=(float)Math.ceil(graphMinDb/tickSpacing);
					h=(int)(h*tickSpacing);
					h2=plotBottom-plotHeight*((h-graphMinDb)/dbRange);

					while (h<=graphMaxDb) {

						// draw label
						s=String.valueOf((int) h);

						w  = axisTextPaint.measureText(s);
						canvas.drawText(s,plotLeft-w-5,h2+unitSize*0.35f,axisTextPaint);

						// loop up
						h=h+(int)tickSpacing;

						// draw horizontal gridline
						canvas.drawLine(plotLeft,h2,plotLeft+plotWidth,h2,gridPaint);
						h2=h2-tickHeight;
					}



					w0 = dbTextPaint.measureText("dB")*0.5f;

					k = (int) (plotTop + plotHeight*0.5f);

					// draw fading bar
					i=(int)(graphX+unitSize*0.5f);
					h=(int)(graphX+unitSize*1.5f);
					float dbX=graphX+unitSize;

					int c=0;
					// About unitSize one-pixel lines. For example, 33 lines give cStep 7, with
					// alpha rising from 0 at the right to 224 at the left.
					int cStep = (int)Math.floor( 255.0f / (h - i) );

					// use thin vertical lines of rising alpha
					while (h>i) { // draw from RHS to LHS

						dbBarPaint.setAlpha(c);
						canvas.drawLine(h,k-w0-2,h,k+w0+2,dbBarPaint);

						// step down the line
						h=h-1;
						c+=cStep;

					}

					// draw dB text in vertical letters
					dbPath.reset();
					// The path runs bottom to top, so "dB" reads upward beside the axis.
					dbPath.moveTo(dbX ,k+w0);
					dbPath.lineTo( dbX,k-w0*1.1f);

					canvas.drawTextOnPath("dB",dbPath,0.0f,0.0f,dbTextPaint);

					float w2=axisTextPaint.measureText("Time ➠ ");
					canvas.drawText("Time ➠ ",plotLeft+plotWidth-w2,plotBottom+unitSize*1.4f,dbTextPaint);

					// find graph position of horizontal trigger lines
					triggerY=plotBottom-plotHeight*((triggerThreshold-graphMinDb)/dbRange);
                    // Both lines are drawn only when they fall inside the plot, so off-scale
                    // levels leave no line outside it.
                    detriggerY=plotBottom-plotHeight*((resetLevel-graphMinDb)/dbRange);

                    // draw trigger line and reset line
					if (triggerY>=plotTop && triggerY<=plotBottom) {
						// draw trigger level for clap
						canvas.drawLine(plotLeft,triggerY,plotLeft+plotWidth,triggerY,triggerLinePaint);
					}

					if (detriggerY>=plotTop && detriggerY<=plotBottom) {
						// draw reset level for clap
						canvas.drawLine(plotLeft,detriggerY,plotLeft+plotWidth,detriggerY,resetLinePaint);
					}
					// wait while the audio thread is writing history
					while (writingHistory) {
						try {
							Thread.sleep(1);
						}
						catch (InterruptedException ignored) {
						}
					}

					// Set while the history arrays are read.
					drawingGraph=true;
					// draw each of last maxHistory points
					x=plotWidth/(maxHistory+2.f);

					// Draws from the newest entry backwards, right to left, with plotWidth / 202
					// px per entry. Until the buffer is full, the trace starts at historyCount
					// steps from the left and grows rightward.
					i = historyHead-1; if (i<0) i+=maxHistory;
					l = maxHistory;

					x1=plotLeft+plotWidth-x;
					y1=plotBottom-plotHeight*((levelHistory[i]-graphMinDb)/dbRange);
					// start off with correct color so we do not change it for first point
					boolean lastActive;
					lastActive = activeHistory[i];
					if (y1 <= plotTop) y1 = plotTop;
					if (y1 > plotBottom) y1 = plotBottom;
					if (historyCount<maxHistory) {
						l=historyCount;
						x1=plotLeft+l*x;
					}

					l--;
					while (l>0) { // loop
						x2=x1-x;
						y2=plotBottom-plotHeight*((levelHistory[i]-graphMinDb)/dbRange);
						if (y2<=plotTop) y2= plotTop;
						if (y2>plotBottom) y2= plotBottom;

						if (lastActive && activeHistory[i])
							canvas.drawLine(x1,y1,x2,y2,activeLinePaint);
						else
							canvas.drawLine(x1,y1,x2,y2,traceWhitePaint);
						// A red dot marks each window where a clap started. Segments where the
						// latch was active on both ends are drawn blue.
						if (clapHistory[i]) {
							canvas.drawCircle(x2,y2,5,clapDotPaint);
						}

						lastActive = activeHistory[i];
						y1=y2;x1=x2;
						// wrap-around
						if (--i<0) i+=maxHistory;
						l--;
					}
					drawingGraph=false;

					// draw 8 digits
					drawCounterDigits(clapCount, counterX, counterY, 8);

					// if setting pressed
					if (settingsPressed) {
						canvas.drawBitmap(settingsPressedBitmap,settingsX,settingsY,null);
						// Settings and info stay highlighted for 1250 ms, and the other buttons
						// for 250 ms.
						if (System.currentTimeMillis()-settingsPressTime>1250) settingsPressed=false;
					}
					else
						canvas.drawBitmap(settingsBitmap,settingsX,settingsY,null);

					// if info pressed
					if (infoPressed) {
						canvas.drawBitmap(infoPressedBitmap,infoX,infoY,null);
						if (System.currentTimeMillis()-infoPressTime>1250) infoPressed=false;
					}
					else
						canvas.drawBitmap(infoBitmap,infoX,infoY,null);

					// if zero pressed
					if (zeroPressed) {
						canvas.drawBitmap(zeroPressedBitmap,zeroX,zeroY,null);
						if (System.currentTimeMillis()-zeroPressTime>250) zeroPressed=false;
					}
					else
						canvas.drawBitmap(zeroBitmap,zeroX,zeroY,null);

					// if paused
					if (paused) {
						canvas.drawBitmap(pausePressedBitmap,pauseX,pauseY,null);
					}
					else
						canvas.drawBitmap(pauseBitmap,pauseX,pauseY,null);

					// if left pressed
					if (leftPressed) {
						// if selected
						if (speedIndex>0)
							canvas.drawBitmap(leftPressedBitmap,leftX,leftY,null);
						else
							canvas.drawBitmap(leftPressedBitmap,leftX,leftY,disabledOverlayPaint);

						// if it has been long enough, reset leftPressed
						if (System.currentTimeMillis()-leftPressTime>250) leftPressed=false;
					}
					else {
						if (speedIndex > 0)
							canvas.drawBitmap(leftBitmap,leftX,leftY,null);
						else
							canvas.drawBitmap(leftBitmap,leftX,leftY,disabledOverlayPaint);
					}

					// if right pressed
					if (rightPressed) {
						if (speedIndex < 9)
							canvas.drawBitmap(rightPressedBitmap,rightX,rightY,null);
						else
							canvas.drawBitmap(rightPressedBitmap,rightX,rightY,disabledOverlayPaint);

						if (System.currentTimeMillis()-rightPressTime>250) rightPressed=false;
					}
					else
						if (speedIndex < 9)
							canvas.drawBitmap(rightBitmap,rightX,rightY,null);
						else
							canvas.drawBitmap(rightBitmap,rightX,rightY,disabledOverlayPaint);

					// trigger left
					if (thresholdLeftPressed) {

						// if at a limit already then disable
						if (triggerThreshold<=-200)
							canvas.drawBitmap(smallLeftPressedBitmap,thresholdLeftX,thresholdLeftY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallLeftPressedBitmap,thresholdLeftX,thresholdLeftY,null);

						if (System.currentTimeMillis()-thresholdLeftPressTime>250) thresholdLeftPressed=false;
					}
					else
						// if at a limit then draw disabled
						if (triggerThreshold<=-200)
							canvas.drawBitmap(smallLeftBitmap,thresholdLeftX,thresholdLeftY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallLeftBitmap,thresholdLeftX,thresholdLeftY,null);

					// trigger right
					if (thresholdRightPressed) {
						if (triggerThreshold>=300)
							canvas.drawBitmap(smallRightPressedBitmap,thresholdPlusX,thresholdPlusY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallRightPressedBitmap,thresholdPlusX,thresholdPlusY,null);

						if (System.currentTimeMillis()-thresholdRightPressTime>250) thresholdRightPressed=false;
					}
					else
						if (triggerThreshold>=300)
							canvas.drawBitmap(smallRightBitmap,thresholdPlusX,thresholdPlusY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallRightBitmap,thresholdPlusX,thresholdPlusY,null);

					// reset left
					if (resetLeftPressed) {
						if (resetDistance<=0)
							canvas.drawBitmap(smallLeftPressedBitmap,resetLeftX,resetLeftY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallLeftPressedBitmap,resetLeftX,resetLeftY,null);

						if (System.currentTimeMillis()-resetLeftPressTime>250) resetLeftPressed=false;
					}
					else
						if (resetDistance<=0)
							canvas.drawBitmap(smallLeftBitmap,resetLeftX,resetLeftY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallLeftBitmap,resetLeftX,resetLeftY,null);

					// reset right
					if (resetRightPressed) {
						if (resetDistance>=250)
							canvas.drawBitmap(smallRightPressedBitmap,resetPlusX,resetPlusY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallRightPressedBitmap,resetPlusX,resetPlusY,null);

						if (System.currentTimeMillis()-resetRightPressTime>250) resetRightPressed=false;
					}
					else
						if (resetDistance>=250)
							canvas.drawBitmap(smallRightBitmap,resetPlusX,resetPlusY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallRightBitmap,resetPlusX,resetPlusY,null);

					// wait left
					if (waitLeftPressed) {
						if (resetReadings<=0)
							canvas.drawBitmap(smallLeftPressedBitmap,waitLeftX,waitLeftY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallLeftPressedBitmap,waitLeftX,waitLeftY,null);

						if (System.currentTimeMillis()-waitLeftPressTime>250) waitLeftPressed=false;
					}
					else
						if (resetReadings<=0)
							canvas.drawBitmap(smallLeftBitmap,waitLeftX,waitLeftY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallLeftBitmap,waitLeftX,waitLeftY,null);

					// wait right
					if (waitRightPressed) {
						if (resetReadings>=100000)
							canvas.drawBitmap(smallRightPressedBitmap,waitPlusX,waitPlusY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallRightPressedBitmap,waitPlusX,waitPlusY,null);

						if (System.currentTimeMillis()-waitRightPressTime>250) waitRightPressed=false;
					}
					else
						if (resetReadings>=100000)
							canvas.drawBitmap(smallRightBitmap,waitPlusX,waitPlusY,disabledOverlayPaint);
						else
							canvas.drawBitmap(smallRightBitmap,waitPlusX,waitPlusY,null);

					// speed text
					s=speedLabels[speedIndex];
					w0 = speedTextPaint.measureText(s)*0.5f;
					canvas.drawText(s,speedX-w0,speedY,speedTextPaint);

					// show trigger level
					if (triggerThreshold%1==0)
						s=String.valueOf((int) triggerThreshold)+" dB";
					else
						s=String.format(Locale.getDefault(), "%.1f", triggerThreshold)+" dB";

					// Whole-dB values are shown without a decimal, for example "90 dB". Fractional
					// ones show one decimal, for example "89.5 dB".
					w = valueTextPaint.measureText(s);
					canvas.drawText(s,thresholdX-w,thresholdY,valueTextPaint);

					// show reset distance
					if (resetDistance%1==0)
						s=String.valueOf((int) resetDistance)+" dB";
					else
						s=String.format(Locale.getDefault(), "%.1f", resetDistance)+" dB";
					w = valueTextPaint.measureText(s);
					canvas.drawText(s,resetX-w,resetY,valueTextPaint);

					// show waits
					if (resetReadings==1)
						s=String.valueOf(resetReadings)+" reading";
					else
						s=String.valueOf(resetReadings)+" readings";

					w = valueTextPaint.measureText(s);
					canvas.drawText(s,waitX-w,waitY,valueTextPaint);

					lastFrameMs=nowMs;
					holder.unlockCanvasAndPost(canvas);


				}
			}
		}
		//*****************************************************************
		// draws n as a row of digits that ends at x, working right to left.
		// Leading zeros are drawn blank.

		private void drawCounterDigits(long n,float x,float y,int digits) {
			int digitValue,digit;
			long m;

			// Digits are drawn right to left from x. For example, 305 draws 5, 0, 3, then five
			// blanks. A count of 0 shows a single 0. Values of 10^8 or more show only the lowest
			// eight digits.
			digit=0;
			while (digit<digits) {

				// move back to next digit
				x=x-digitWidth;

				// when we reach zero, then we need to show leading spaces
				if (n==0) {

					// showing the first digit so we show 0
					if (digit==0) {
						digitValue = 0; // if at first digit
					}
					// leading digit so show a blank
					else {
						digitValue = -1;
					}
				}
				else {
					// get digit value for this one
					digitValue = (int) (n % 10);
					m = n-digitValue;

					// Removing the last digit before dividing keeps the division exact, for
					// example (305 - 5) / 10 = 30.
					if (m!=0) m = m / 10;

					n = m;
				}

				// switch based on digit to draw
				if (digitValue==-1) {
					canvas.drawBitmap(digitBlankBitmap,x,y,null);
				}
				else {
					if (digitValue==0) {
						canvas.drawBitmap(digit0Bitmap,x,y,null);
					}
					else if (digitValue==1) {
						canvas.drawBitmap(digit1Bitmap,x,y,null);
					}
					else if (digitValue==2) {
						canvas.drawBitmap(digit2Bitmap,x,y,null);
					}
					else if (digitValue==3) {
						canvas.drawBitmap(digit3Bitmap,x,y,null);
					}
					else if (digitValue==4) {
						canvas.drawBitmap(digit4Bitmap,x,y,null);
					}
					else if (digitValue==5) {
						canvas.drawBitmap(digit5Bitmap,x,y,null);
					}
					else if (digitValue==6) {
						canvas.drawBitmap(digit6Bitmap,x,y,null);
					}
					else if (digitValue==7) {
						canvas.drawBitmap(digit7Bitmap,x,y,null);
					}
					else if (digitValue==8) {
						canvas.drawBitmap(digit8Bitmap,x,y,null);
					}
					else if (digitValue==9) {
						canvas.drawBitmap(digit9Bitmap,x,y,null);
					}
				}

				digit++;
			}
		}
	}
}
