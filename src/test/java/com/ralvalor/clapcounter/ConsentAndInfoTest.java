package com.ralvalor.clapcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The microphone permission, consent and ads, revoking consent, the info dialog. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndInfoTest {
	/**
	 * Every test assigns this before anything can fail, since close() calls host.close() on it
	 * without a null check.
	 */
	Host host;

	/**
	 * Pauses, stops and destroys the activity, so its recording and drawing threads end before the
	 * next test starts.
	 */
	@After
	public void close() {
		host.close();
	}

	/** The permission dialog pauses the app, and its answer comes before the app resumes. */
	private void answerPermission(int result) {
		// Pausing first mirrors the system permission dialog covering the activity. The request
		// code 2 is the one the launch asked with, as the first test checks. Idling 250 ms
		// afterwards lets the main looper run whatever the answer posted.
		host.controller.pause();
		host.activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {result});
		host.controller.resume();
		Host.idle(250);
	}

	private AdView banner() {
		// Exactly two children means one banner strip after the content. A leftover strip from a
		// replaced banner would fail here. The strip's first child sits at the top, as tall as the
		// top bar, and holds the AdView.
		assertEquals("one banner on the root layout", 2, MainActivity.rootLayout.getChildCount());
		ViewGroup strip = (ViewGroup) MainActivity.rootLayout.getChildAt(1);
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) strip.getChildAt(0).getLayoutParams();
		assertEquals((int) host.activity.topBarHeight, place.height);
		assertEquals(0, place.topMargin);
		return (AdView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
	}

	private static boolean personalized(AdView ad) {
		// A request with no AdMobAdapter extras bundle is personalized. A non-personalized request
		// carries a bundle whose "npa" is "1".
		return ad.request.getNetworkExtrasBundle(AdMobAdapter.class) == null;
	}

	private View text(AlertDialog dialog, String text) {
		ArrayList<View> found = new ArrayList<>();
		// Searches every view in the dialog's window. It returns null when no view shows the text,
		// so tests can assert that a line is absent.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	public void grantedPermissionStartsRecordingAndLetsConsentBeAsked() {
		host = Host.launch(false);
		// Without a prior grant, the launch asks for the microphone with request code 2.
		assertEquals(2, shadowOf(host.activity).getLastRequestedPermission().requestCode);
		Host.idle(1000);
		// A second of looper time is not enough, because consent is only looked up after the
		// permission has been answered.
		assertFalse("consent waits for the answer", MainActivity.consentInfoReady);

		answerPermission(PackageManager.PERMISSION_GRANTED);
		assertTrue(host.activity.hasAudioPermission && host.activity.recording);
		assertTrue(MainActivity.consentInfoReady);
	}

	@Test
	public void deniedPermissionIsToldInAToastAndInTheInfoDialog() {
		host = Host.launch(false);
		answerPermission(PackageManager.PERMISSION_DENIED);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Record Audio has been denied."));
		MainActivity a = host.activity;
		host.tap(a.infoX, a.infoY, a.infoWidth, a.infoHeight);
		assertTrue(text(ShadowAlertDialog.getLatestAlertDialog(), "Audio Permission was not granted") != null);
	}

	@Test
	public void inTheEeaTheConsentFormsAnswerPicksTheBanner() {
		// Created but not resumed, so the form's answer can be chosen before the app asks for it.
		host = Host.create(true, false);
		ConsentForm.answer = ConsentStatus.PERSONALIZED;
		host.resume();
		assertTrue(personalized(banner()));
		// The app sets the maximum ad content rating itself, since Host.create resets the request
		// configuration to an empty one.
		assertEquals("G", MobileAds.getRequestConfiguration().getMaxAdContentRating());
		host.close();

		// A fresh launch gets the default form answer from Host.create, NON_PERSONALIZED, which
		// yields an "npa" extra of "1".
		host = Host.launch(true);
		AdView ad = banner();
		assertEquals("1", ad.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		Host.idle(300);
		// After 300 ms the same banner is still there, so nothing replaces it without a new
		// answer.
		assertEquals(ad, banner());
	}

	@Test
	public void outsideTheEeaABannerIsPersonalizedWithoutFormAndConsentCannotBeRevoked() {
		host = Host.create(true, false);
		// Outside the EEA no form is shown, and the revoke button stays invisible.
		ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).inEeaOrUnknown = false;
		host.resume();
		assertTrue(personalized(banner()));
		assertEquals(View.INVISIBLE, host.settings().findViewById(R.id.revoke).getVisibility());
	}

	@Test
	public void revokingConsentAsksAgainAndReplacesTheBannerFromTheNewAnswer() {
		host = Host.launch(true);
		AdView first = banner();
		View revoke = host.settings().findViewById(R.id.revoke);
		assertEquals(View.VISIBLE, revoke.getVisibility());

		// The answer set before the click is what the repeated form returns, so the replacement
		// banner must be personalized.
		ConsentForm.answer = ConsentStatus.PERSONALIZED;
		revoke.performClick();
		Host.idle(300);
		AdView second = banner();
		assertNotSame(first, second);
		assertTrue(personalized(second));
	}

	@Test
	public void infoDialogLinksToTheStoreAndPrivacyPolicyAndShowsTheGuide() throws IOException {
		host = Host.launch(true);
		MainActivity a = host.activity;
		host.tap(a.infoX, a.infoY, a.infoWidth, a.infoHeight);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(text(info, "Info") != null);
		// The permission was granted at launch, so the warning line must be missing.
		assertNull(text(info, "Audio Permission was not granted"));

		text(info, "more apps").performClick();
		// getNextStartedActivity takes the started intents in order, so each click is checked
		// before the next one.
		assertEquals("market://search?q=pub:ExampleApps", shadowOf(a).getNextStartedActivity().getDataString());
		text(info, "Privacy Policy").performClick();
		assertEquals("http://www.privacy.example/privacy_policy/pp38.html", shadowOf(a).getNextStartedActivity().getDataString());

		// The custom view's first child is a page whose first child holds the lines. The guide
		// WebView is the last of those lines.
		ViewGroup page = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.custom)).getChildAt(0);
		ViewGroup lines = (ViewGroup) page.getChildAt(0);
		WebView guide = (WebView) lines.getChildAt(lines.getChildCount() - 1);
		assertEquals("file:///android_asset/index_clapcounter.html", shadowOf(guide).getLastLoadedUrl());
		// The loaded asset must exist and name the app, not just be the expected URL.
		try (InputStream asset = a.getAssets().open("index_clapcounter.html")) {
			assertTrue(new String(asset.readAllBytes()).contains("Clap Counter"));
		}
	}
}
