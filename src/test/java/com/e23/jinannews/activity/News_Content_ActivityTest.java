/*
 * Robolectric tests of the article screen. open builds News_Content_Activity from an intent
 * carrying url and description. Tests then read the loaded URL from the WebView's shadow, call the
 * WebViewClient and the local_obj JavaScript interface directly, as a loaded page would, and click
 * views in the activity and in the latest dialog. Share tests start the local news site and read
 * the send request that the share call logs under the tag WXAPI. That happens on other threads, so
 * they poll with waitFor.
 */
package com.e23.jinannews.activity;

import static com.e23.jinannews.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.e23.jinannews.R;

import java.util.Arrays;

import newssite.NewsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class News_Content_ActivityTest {

	private News_Content_Activity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), News_Content_Activity.class)
				.putExtra("url", url).putExtra("description", "湖畔景观改造完成");
		return Robolectric.buildActivity(News_Content_Activity.class, intent).setup().get();
	}

	private WebView webview(News_Content_Activity article) {
		return (WebView) article.findViewById(R.id.webview);
	}

	@Test
	public void loadsArticleReadingSharedLinksAsMobileOnesWithImagesOnceLoaded() {
		WebView web = webview(open("http://m.portal.example/jinan/2.html"));
		assertEquals("http://m.portal.example/jinan/2.html?open=jnnewsapp", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so the test calls onPageFinished itself; only after
		// that are network images no longer blocked.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(web.getSettings().getBlockNetworkImage());
		assertEquals("http://m.portal.example/jinan/3.html?open=jnnewsapp",
				shadowOf(webview(open("http://news.portal.example/jinan/3.html"))).getLastLoadedUrl());
	}

	@Test
	public void withoutNetworkShowsRefreshThatRetries() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active default network, opening shows the refresh view and a toast and loads no
		// URL. Once the network is back, a click on refresh hides the view and loads the rewritten
		// URL.
		shadowOf(cm).setDefaultNetworkActive(false);
		News_Content_Activity article = open("http://m.portal.example/jinan/1.html");
		View refresh = article.findViewById(R.id.refresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(webview(article)).getLastLoadedUrl());

		shadowOf(cm).setDefaultNetworkActive(true);
		refresh.performClick();
		assertEquals(View.GONE, refresh.getVisibility());
		assertEquals("http://m.portal.example/jinan/1.html?open=jnnewsapp",
				shadowOf(webview(article)).getLastLoadedUrl());
	}

	@Test
	public void linkOpensNewArticleAndBackCloses() {
		News_Content_Activity article = open("http://m.portal.example/jinan/1.html");
		WebView web = webview(article);
		// Returning true keeps the WebView from following the link; a new article activity is
		// started with the link as its url instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.portal.example/jinan/4.html"));
		Intent next = shadowOf(article).getNextStartedActivity();
		assertEquals(News_Content_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.portal.example/jinan/4.html", next.getStringExtra("url"));
		article.findViewById(R.id.backbotton).performClick();
		assertTrue(article.isFinishing());
	}

	@Test
	public void textSizeIsStoredAppliedOnOkAndUsedByTheNextArticle() {
		News_Content_Activity article = open("http://m.portal.example/jinan/1.html");
		WebSettings settings = webview(article).getSettings();
		article.findViewById(R.id.textsizeset).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A size choice alone changes nothing. After cancel the stored textsize is Middle and the
		// text size is NORMAL. Choosing Small and confirming stores it and sets SMALLER, and the
		// next opened article reads it back from the "appset" preferences.
		dialog.findViewById(R.id.Large).performClick();
		dialog.findViewById(R.id.tscancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Middle", article.getSharedPreferences("appset", 0).getString("textsize", ""));
		assertEquals(WebSettings.TextSize.NORMAL, settings.getTextSize());

		article.findViewById(R.id.textsizeset).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.Small).performClick();
		dialog.findViewById(R.id.tsconfirm).performClick();
		assertEquals(WebSettings.TextSize.SMALLER, settings.getTextSize());
		assertEquals(WebSettings.TextSize.SMALLER,
				webview(open("http://m.portal.example/jinan/2.html")).getSettings().getTextSize());
	}

	/**
	 * The HTML given to showSource holds the image under test first and c.png second, so each
	 * share uses the chosen image. The dialog must close after any choice.
	 */
	private News_Content_Activity shareFrom(String image, int choice) throws Exception {
		NewsSite.start();
		News_Content_Activity article = open("http://m.portal.example/jinan/2.html");
		((News_Content_Activity.InJavaScriptLocalObj) shadowOf(webview(article)).getJavascriptInterface("local_obj"))
				.showSource("<p>text</p><img src=\"" + image + "\"><img src=\"http://m.newsportal.example/img/c.png\">");
		article.findViewById(R.id.share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(choice).performClick();
		assertFalse(dialog.isShowing());
		return article;
	}

	@Test
	public void sharesFirstArticleImageToFriendAndMoments() throws Exception {
		shareFrom("http://m.newsportal.example/img/b.png", R.id.weixinlayout);
		shareFrom("http://m.newsportal.example/img/b.png", R.id.wxpyqlayout);
		// Each share completes on its own thread, so the two log lines can arrive in either order.
		// They are identical up to the scene digit, so sorting them puts scene 0 first.
		waitFor(() -> ShadowLog.getLogsForTag("WXAPI").size() == 2);
		String[] sent = { ShadowLog.getLogsForTag("WXAPI").get(0).msg, ShadowLog.getLogsForTag("WXAPI").get(1).msg };
		Arrays.sort(sent);
		for (int scene = 0; scene < 2; scene++) {
			// Scene 0 is the friend scene and scene 1 the timeline. Both carry the article's URL
			// and description and a thumbnail of more than zero bytes.
			assertTrue(sent[scene], sent[scene].startsWith("sendReq scene=" + scene + " url=http://m.portal.example/jinan/2.html "));
			assertTrue(sent[scene], sent[scene].contains(" description=湖畔景观改造完成 thumb="));
			assertFalse(sent[scene], sent[scene].endsWith("thumb=0 bytes"));
		}
	}

	@Test
	public void squareOrUnreadableImageStillShares() throws Exception {
		// Both the d.png image and an HTML page given in the image's place must still lead to a
		// send request.
		shareFrom("http://m.newsportal.example/img/d.png", R.id.weixinlayout);
		shareFrom("http://m.portal.example/jinan/1.html", R.id.wxpyqlayout);
		waitFor(() -> ShadowLog.getLogsForTag("WXAPI").size() == 2);
	}

	@Test
	public void failedDownloadSendsNothingAndCancelCloses() throws Exception {
		// When the image cannot be downloaded, a toast reports the failure and no send request is
		// logged. fxcancel only has to close the dialog, which shareFrom checks.
		shareFrom("http://m.newsportal.example/img/missing.png", R.id.weixinlayout);
		waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowLog.getLogsForTag("WXAPI").isEmpty());

		shareFrom("http://m.newsportal.example/img/b.png", R.id.fxcancel);
	}
}
