/*
 * Shows one news article in a WebView, lets the reader change its text size, and shares it to a
 * WeChat chat or the WeChat timeline. onCreate reads the "url" and "description" extras,
 * configures the WebView and wires the buttons, and onStart loads the page once a network is up.
 * When a page finishes, injected JavaScript hands the content HTML to showSource, and the first
 * image URL found there becomes the share thumbnail. Sharing downloads that thumbnail into the
 * album folder, builds a WeChat web-page message from it in doshare, then deletes the file. The
 * text size is kept under "textsize" in the "appset" preferences, which the size dialog reads and
 * writes.
 */
package com.e23.jinannews.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.baidu.mobstat.SendStrategyEnum;
import com.e23.jinannews.Constants;
import com.e23.jinannews.MainActivity;
import com.e23.jinannews.R;
import com.e23.jinannews.utils.ChangeTextsizeDialog;
import com.e23.jinannews.utils.Fx_Dialog;
import com.e23.jinannews.utils.PictureUtil;
import com.e23.jinannews.utils.Util;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class News_Content_Activity extends Activity implements Drawable.Callback {
	private WebView webview;
	private WebSettings webSettings;
	/**
	 * Address actually loaded: the intent URL with the mobile host and the "?open=jnnewsapp"
	 * suffix, also used as the page id for statistics.
	 */
	private String url;
	private ProgressBar pb;
	private TextView refresh;
	private Context context;
	private ImageView backimg,share,textsizeset;
	private FrontiaStatistics stat;
	private String description;
	/**
	 * Last text size read from preferences; while the size dialog is open it holds the value from
	 * before opening, which cancel writes back.
	 */
	private String tssetstr;
	private SharedPreferences tspreferences;
	
	//分享部分
	 final int RIGHT = 0;  
     final int LEFT = 1;  
	private IWXAPI api;
    public static final String APP_ID = "YOUR_WX_APP_ID";// 应用id	
	private Fx_Dialog fxdialog;
	private RelativeLayout weixinlayout,wxpyqlayout;	
	private boolean openmainactivity = false;
	/**
	 * Share thumbnail URL, taken from the first article image, or set to the app logo URL if still
	 * empty when share is tapped.
	 */
	private String fxthumb = "";
	/**
	 * Link put into WeChat shares: the intent URL after the host swap but without the query
	 * suffix.
	 */
	private String fxurl;
	private ChangeTextsizeDialog ctd;
	private TextView fxcancel;
   
	/**
	 * Set when the first load starts, so that onStart, which runs again every time the activity
	 * comes back to the foreground, doesn't reload the page.
	 */
	private boolean webviewloaded = false;
	
	//用来存放新闻中的图片的url
    private ArrayList<String> Imgs = new ArrayList<String>();
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);
		context = this;
		
		//百度统计初始化
		stat = Frontia.getStatistics();
		stat.setReportId("YOUR_REPORT_ID");
		stat.setAppDistributionChannel(Constants.Config.CHANNEL);
	    stat.start(SendStrategyEnum.SET_TIME_INTERVAL, 0, 10, false);
		
		Intent intent = getIntent();
		// The caller must supply a "url" extra; without one, indexOf below throws.
		url = intent.getStringExtra("url");
		//处理分享的新闻
		if(url.indexOf("news.portal.example")>-1){
			url = url.replace("news.portal.example", "m.portal.example");
		}
		// Captured before the suffix is appended, so shared links don't carry the in-app marker.
		fxurl = url;
		
		//?open=jnnewsapp
		url += "?open=jnnewsapp";
		if(intent.getStringExtra("description")==null){
			description = "";
		}else{
			description = intent.getStringExtra("description");
		}
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		refresh = (TextView) findViewById(R.id.refresh);
		refresh.setOnClickListener(refreshlistener);
		webview = (WebView) findViewById(R.id.webview);
		webSettings = webview.getSettings();
		
		//对内容字体大小进行设置
		tspreferences = getSharedPreferences("appset", MODE_PRIVATE);
		// Saved names map to WebView sizes: Large to LARGEST, Big to LARGER, Middle to NORMAL,
		// Small to SMALLER; any other value leaves the WebView default.
		tssetstr = tspreferences.getString("textsize", "Middle");
		if(tssetstr.equals("Large")){
			webSettings.setTextSize(WebSettings.TextSize.LARGEST);
		}
		if(tssetstr.equals("Big")){
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
		}
		if(tssetstr.equals("Middle")){
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		}
		if(tssetstr.equals("Small")){
			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		}

		webSettings.setUseWideViewPort(true);// 关键点
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		// Exposes InJavaScriptLocalObj to page scripts as window.local_obj, which onPageFinished
		// calls.
		webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		webSettings.setUseWideViewPort(true);// 关键点
		webSettings.setSupportZoom(true);
		// Every load goes to the network rather than the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		//允许加载图片
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDomStorageEnabled(true);

        // Network images stay blocked until onPageFinished lifts the block, so the text appears
        // before pictures load.
        webSettings.setBlockNetworkImage(true);//阻塞图片加载
        
        //不保存表单数据
        webSettings.setSaveFormData(false);
        //不保存密码
        webSettings.setSavePassword(false);
		
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				// The bar is hidden once progress reaches 100 and nothing here makes it visible
				// again.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				webSettings.setBlockNetworkImage(false);
				// Sends the innerHTML of the element with id "content" to showSource; on a page
				// without that element the script fails and showSource isn't called, leaving the
				// thumbnail unset.
				view.loadUrl("javascript:window.local_obj.showSource(''+document.getElementById('content').innerHTML+'');");
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link tapped inside the page opens in a new instance of this activity;
				// returning true stops this WebView from loading it itself.
				Intent mIntent = new Intent(News_Content_Activity.this,
						News_Content_Activity.class);
				mIntent.putExtra("url", url);
				startActivity(mIntent);
				return true;
			}
		});
		webview.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back steps through this WebView's history while it has one; otherwise the key
				// falls through and the activity's own back handling applies.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& webview.canGoBack()) {
						webview.goBack(); // goBack()表示返回WebView的上一页面
						return true;
					}
				}
				return false;
			}
		});

		backimg = (ImageView) findViewById(R.id.backbotton);
		backimg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// No article image was found, so the app logo is shared instead.
				if(fxthumb.equals("")){
					fxthumb = "http://m.portal.example/app/applogo.png";
				}
				fxdialog = new Fx_Dialog(News_Content_Activity.this);
				fxdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
				fxdialog.setCanceledOnTouchOutside(true);
				fxdialog.show();
				
				// Both share targets dismiss the dialog and start the thumbnail download through
				// downloadpic with their own action name.
				View v1 = fxdialog.getCustomView();
				weixinlayout = (RelativeLayout)v1.findViewById(R.id.weixinlayout);
				weixinlayout.setOnClickListener(weixinlistener);
				
				wxpyqlayout = (RelativeLayout)v1.findViewById(R.id.wxpyqlayout);
				wxpyqlayout.setOnClickListener(wxpyqlistener);
				
				fxcancel = (TextView)v1.findViewById(R.id.fxcancel);
				fxcancel.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						fxdialog.dismiss();						
					}
				});
			}
		});
		textsizeset = (ImageView)findViewById(R.id.textsizeset);
		textsizeset.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Rereads the saved size so the matching radio button starts checked and cancel
				// has the old value to restore.
				tspreferences = getSharedPreferences("appset", MODE_PRIVATE);
				tssetstr = tspreferences.getString("textsize", "Middle");
				ctd = new ChangeTextsizeDialog(News_Content_Activity.this);
				ctd.requestWindowFeature(Window.FEATURE_NO_TITLE);  
				ctd.setCanceledOnTouchOutside(true);
				ctd.show();				
				
				View v1 = ctd.getCustomView();
				RadioGroup tsradiogroup = (RadioGroup)v1.findViewById(R.id.tsradiogroup);
				// The listener is attached before a button is checked, so checking the saved
				// button commits that same value again through tslistener.
				tsradiogroup.setOnCheckedChangeListener(tslistener);
				RadioButton Large = (RadioButton)v1.findViewById(R.id.Large);
				if(tssetstr.equals("Large")){
					Large.setChecked(true);
				}
				RadioButton Big = (RadioButton)v1.findViewById(R.id.Big);
				if(tssetstr.equals("Big")){
					Big.setChecked(true);					
				}
				RadioButton Middle = (RadioButton)v1.findViewById(R.id.Middle);
				if(tssetstr.equals("Middle")){
					Middle.setChecked(true);					
				}
				RadioButton Small = (RadioButton)v1.findViewById(R.id.Small);
				if(tssetstr.equals("Small")){
					Small.setChecked(true);					
				}
				TextView tscancel = (TextView)v1.findViewById(R.id.tscancel);
				tscancel.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						// tslistener has already committed every choice made in the dialog; cancel
						// overwrites them with the size saved before the dialog opened.
						tspreferences.edit().putString("textsize", tssetstr).commit();
						ctd.dismiss();
					}
				});
				
				TextView tsconfirm = (TextView)v1.findViewById(R.id.tsconfirm);
				tsconfirm.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						// Confirm applies whatever tslistener committed last, using the same
						// name-to-size mapping as onCreate.
						tssetstr = tspreferences.getString("textsize", "Middle");
						if(tssetstr.equals("Large")){
							webSettings.setTextSize(WebSettings.TextSize.LARGEST);
						}
						if(tssetstr.equals("Big")){
							webSettings.setTextSize(WebSettings.TextSize.LARGER);
						}
						if(tssetstr.equals("Middle")){
							webSettings.setTextSize(WebSettings.TextSize.NORMAL);
						}
						if(tssetstr.equals("Small")){
							webSettings.setTextSize(WebSettings.TextSize.SMALLER);
						}
						ctd.dismiss();
					}
				});
			}
		});
	}

	@Override
	protected void onStart() {		
		super.onStart();
		//判断网络状态
		if(isNetworkAvailable(getApplicationContext())){
			// When offline, the page is hidden and the refresh text shown instead; loading then
			// waits for a tap on that text.
			if(!webviewloaded){
				
				webview.loadUrl(url);
				webviewloaded = true;
			}			
		}else{
			webview.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			Toast.makeText(context, "网络不给力", Toast.LENGTH_LONG).show();
		}		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With openmainactivity set, back opens MainActivity and finishes this activity; the event
		// still goes on to the superclass.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (openmainactivity == true)) {
			Intent i = new Intent();
			i.setClass(News_Content_Activity.this, MainActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 判断网络
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any network reports CONNECTED; a missing manager or network list
		// counts as offline.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private OnClickListener refreshlistener = new OnClickListener() {
		
		public void onClick(View v) {		
			// Retries the load from the refresh text; if still offline it keeps the error view and
			// shows the toast again.
			if(isNetworkAvailable(v.getContext())){
				refresh.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				webview.loadUrl(url);			
			}else{
				webview.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				Toast.makeText(context, "网络不给力", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * WeChat chat share: closes the dialog and downloads the thumbnail with action "weixin".
	 */
	private OnClickListener weixinlistener = new OnClickListener() {
		
		public void onClick(View v) {
			fxdialog.dismiss();
			downloadpic("weixin");
		}
	};
	
	/**
	 * WeChat timeline share: the same path with action "wxpyq".
	 */
	private OnClickListener wxpyqlistener = new OnClickListener() {
		
		public void onClick(View v) {
			fxdialog.dismiss();
			downloadpic("wxpyq");
		}
	};
	
	private void downloadpic(final String action){
		// Six characters drawn from 36 give a name such as "k3x9ab.jpg", so repeated shares rarely
		// reuse a file name.
		final String downpicname = getRandomString(6) + ".jpg";
		
		FinalHttp fh = new FinalHttp();	
		
		PictureUtil.getAlbumDir();
		
		fh.download(fxthumb, PictureUtil.getAlbumPath() + downpicname, new AjaxCallBack<File>() {
	           @Override
	            public void onStart() {
	                super.onStart();
	            }

	            @Override
	            public void onSuccess(File t) {
	                super.onSuccess(t);
	                // doshare decodes the downloaded file from disk, so it has to run before the
	                // file is deleted.
	                doshare(downpicname,action);
	                t.delete();
	            }

	            @Override
	            public void onFailure(Throwable t, int errorNo, String strMsg) {
	                super.onFailure(t, errorNo, strMsg);	    
	            	// On a failed download nothing is shared; the user only sees the toast.
	            	Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
	            }
	        });
	}
		
	/**
	 * Builds a web-page message from fxurl, the page title, the description extra and a 150 by 150
	 * thumbnail, then sends it to WeChat; "weixin" targets a chat, "wxpyq" the timeline, and any
	 * other action sends nothing.
	 */
	private void doshare(String picname,String action){
		if(action.equals("weixin")){
			api = WXAPIFactory.createWXAPI(News_Content_Activity.this, APP_ID);
			api.registerApp(APP_ID);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = fxurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = webview.getTitle();
			msg.description = description;
			if(!picname.equals("")){
				Bitmap bmp = BitmapFactory.decodeFile(PictureUtil.getAlbumPath()+picname);
				// A file that can't be decoded is replaced by the bundled logo.
				if(bmp == null){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.fxapplogo);
				}
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
				// createScaledBitmap returns the source itself when it is already 150 by 150, so
				// the source is recycled only when a new copy was made, e.g. a 300 by 200 image.
				if(thumbBmp != bmp){
					bmp.recycle();
				}
				msg.thumbData = Util.bmpToByteArray2(thumbBmp, true);
			}else{
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.fxapplogo);
				msg.thumbData = Util.bmpToByteArray(thumb, true);
			}		
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The id is "webpage" followed by the current millisecond count, so each request gets
			// its own transaction.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			
			api.sendReq(req);
		}
		
		// Identical to the chat branch except for the scene, which posts to the timeline.
		if(action.equals("wxpyq")){
			api = WXAPIFactory.createWXAPI(News_Content_Activity.this, APP_ID);
			api.registerApp(APP_ID);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = fxurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = webview.getTitle();
			msg.description = description;
			if(!picname.equals("")){
				Bitmap bmp = BitmapFactory.decodeFile(PictureUtil.getAlbumPath()+picname);
				if(bmp == null){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.fxapplogo);
				}
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
				if(thumbBmp != bmp){
					bmp.recycle();
				}
				msg.thumbData = Util.bmpToByteArray2(thumbBmp, true);
			}else{
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.fxapplogo);
				msg.thumbData = Util.bmpToByteArray(thumb, true);
			}			

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			
			api.sendReq(req);
		}
	}
	
    private String buildTransaction(final String type) {  
        // With a null type only the millisecond count is returned.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}
    
    @SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {			
		super.onDestroy();
		webview.destroy();
	}
	
	//若不加此段则会出错
	public void invalidateDrawable(Drawable who) {}
    
	/**
	 * These callbacks, like invalidateDrawable above, do nothing, so a drawable calling back into
	 * this activity is neither redrawn nor scheduled.
	 */
	public void scheduleDrawable(Drawable who, Runnable what, long when) {}
    
	public void unscheduleDrawable(Drawable who, Runnable what) {}

	/**
	 * Builds a string of the given length from lowercase letters and digits, picking each
	 * character independently; a length of 0 gives an empty string.
	 */
	public static String getRandomString(int length){ 
	    String base = "abcdefghijklmnopqrstuvwxyz0123456789";   
	    Random random = new Random();   
	    StringBuffer sb = new StringBuffer();   
	    for (int i = 0; i < length; i++) {   
	        int number = random.nextInt(base.length());   
	        sb.append(base.charAt(number));   
	    }   
	    return sb.toString();
	} 
	
	/**
	 * Commits each radio choice to preferences straight away, before confirm or cancel is pressed;
	 * an unknown button id is stored as "Middle".
	 */
	private OnCheckedChangeListener tslistener = new OnCheckedChangeListener() {
		
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			tspreferences = getSharedPreferences("appset", MODE_PRIVATE);
			Editor edit = tspreferences.edit();
			switch (group.getCheckedRadioButtonId()){
			case R.id.Large:
				edit.putString("textsize", "Large");
				break;
			case R.id.Big:
				edit.putString("textsize", "Big");
				break;
			case R.id.Middle:
				edit.putString("textsize", "Middle");
				break;
			case R.id.Small:
				edit.putString("textsize", "Small");
				break;
				default:
					edit.putString("textsize", "Middle");
			}
			edit.commit();
		}
	};
	
	final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(String html) {
            // Jsoup.parse gets no base URL here, so absUrl returns an empty string for a relative
            // src and only absolute image URLs come through.
            Document doc = Jsoup.parse(html);
            Elements s = doc.select("img");
 
            for (Element e : s) {

                   // Entries are appended on every call and not cleared here, so the thumbnail
                   // stays the first image of the first page reported.
                   Imgs.add(e.absUrl("src"));

            }
            if(Imgs.size()>0){
            	fxthumb = Imgs.get(0);
            }
        }
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		XGPushManager.onActivityStoped(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();  
		webview.onResume();
		// Paired with pageviewEnd in onPause under the same url, suffix included.
		stat.pageviewStart(this, url);
	}
	
	@Override
	public void onPause() {
		super.onPause();  
		stat.pageviewEnd(this, url);
	}
	
}
