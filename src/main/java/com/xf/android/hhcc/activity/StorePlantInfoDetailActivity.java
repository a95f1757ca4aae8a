/*
 * Shows one plant's store detail page in a WebView and lets the user favourite it and share it.
 * onCreate reads the plant map from the intent, wires the views, the WebView clients and the
 * Q_Object JavaScript bridge, and sets up the QQ and Weibo SDKs. onPostCreate then starts
 * MainTask, which builds pageUrl, loads it and prefetches the two share images. The page calls
 * back through WebAppInterface to share to WeChat, Weibo, QQ or Qzone using the plant's title,
 * category and viewtime, but only while isAppPage accepts the current URL. Favourite state lives
 * in isFav: CheckFavStatusTask fetches it, showFavAlert and SetFavStatusTask toggle it, and a
 * change since the first check makes goBack set result 11 when leaving.
 */
package com.xf.android.hhcc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.xf.android.hhcc.R;
import com.xf.android.hhcc.tool.AccessTokenKeeper;
import com.xf.utils.CommonUtil;
import com.xf.utils.FileUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.sourceforge.simcpux.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Also handles Weibo share responses: onCreate and onNewIntent hand returning intents to
 * mWeiboShareAPI, which reports back through onResponse.
 */
public class StorePlantInfoDetailActivity extends DbActivity implements
		IWeiboHandler.Response {
	/**
	 * Spinner shown from onPageStarted until onPageFinished or onReceivedError hides it.
	 */
	private LinearLayout webLoading;
	/**
	 * Overlay that, after a failed load, shows the retry message and becomes clickable to reload
	 * the page.
	 */
	private LinearLayout webViewLoadingContainer;
	TextView titleBarName;
	private LinearLayout webLayout;
	private WebView webView;
	ImageButton backBtn;
	LinearLayout favLayout;
	ImageButton favBtn;
	TextView favTxt;

	private WebAppInterface webAppInterface;
	private TextView loadingMsg;

	/**
	 * Request code that ties the chooser launched from the WebChromeClient to its branch in
	 * onActivityResult.
	 */
	private final static int FILECHOOSER_RESULTCODE = 100;
	/**
	 * Pending file-input callback from the page; set when a chooser opens and cleared once it has
	 * received its single result.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	/**
	 * Sent as the 'token' form part in both favourite requests.
	 */
	private static final String TOKEN = "YOUR_API_TOKEN";
	/**
	 * Connection timeout in milliseconds for the favourite HTTP clients; it bounds only
	 * establishing the connection, not reading the response.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;

	/**
	 * Cleared by onReceivedError and set again only by the retry overlay's click handler;
	 * onPageFinished reads it to choose between hiding and showing the retry overlay.
	 */
	private boolean loadSuccessFlag = true;
	/**
	 * Latest known favourite state from the server; written on the AsyncTask background threads
	 * and read on the UI thread in onProgressUpdate and onPostExecute.
	 */
	private boolean isFav = false;
	/**
	 * Favourite state from the first status check; goBack compares it with isFav, so leaving after
	 * a change sets result 11.
	 */
	private boolean isFav_old = false;

	/**
	 * Detail page URL built in MainTask; goBack treats it as home and returns to it with
	 * '#sell_id' appended.
	 */
	private String pageUrl = null;
	/**
	 * Volatile because onPageStarted writes it on the UI thread while WebAppInterface methods read
	 * it on the WebView's JavaScript bridge thread.
	 */
	private volatile String currentPageUrl = null;

	TextView t1;
	TextView t2;
	TextView t3;
	TextView t4;

	/**
	 * Serializable map passed as the 'plant' extra; its id, title, category, viewtime and picture
	 * keys feed the page URL, the analytics page name and every share.
	 */
	private HashMap<String,Object> plant;
	private String itemId;

	/**
	 * Full plant picture used for Weibo, scaled to 640x640 when sent; falls back to app_logo if
	 * loading fails or yields no bitmap.
	 */
	private Bitmap shareImage;
	/**
	 * Thumbnail picture used for WeChat, scaled to 72x72 when sent; set only by the image loader
	 * callbacks in MainTask.
	 */
	private Bitmap shareImage_thumbnail;
	
	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	/** 微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	AsyncTask<Object, Integer, String> checkFavStatusTask;
	AsyncTask<Object, Integer, String> setFavStatusTask;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off automatic per-activity duration tracking so onResume and onPause can report
		// the plant title as the page name instead.
		MobclickAgent.openActivityDurationTrack(false);
		setContentView(R.layout.plant_detail_t1);
		
		Intent intent = getIntent();
		// The launching intent must carry the 'plant' extra; without any extras getExtras()
		// returns null and onCreate fails before any view is set up.
		plant = (HashMap<String,Object>)intent.getExtras().getSerializable("plant");
		itemId = (String)plant.get("id");
		
		actionBar = getSupportActionBar();
		// The layout draws its own title bar with backBtn, so the support action bar is hidden.
		actionBar.hide();
		
		//初始化腾讯接口
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		
		favBtn = (ImageButton)findViewById(R.id.favBtn);
		favLayout = (LinearLayout)findViewById(R.id.favLayout);
		favTxt = (TextView)findViewById(R.id.favTxt);
		
		t1 = (TextView)findViewById(R.id.t1);
		t2 = (TextView)findViewById(R.id.t2);
		t3 = (TextView)findViewById(R.id.t3);
		t4 = (TextView)findViewById(R.id.t4);

		webLoading = (LinearLayout) findViewById(R.id.webLoading);
		webViewLoadingContainer = (LinearLayout) findViewById(R.id.webViewLoadingContainer);
		webLayout = (LinearLayout) findViewById(R.id.webLayout);
		webView = (WebView) findViewById(R.id.webView);
		loadingMsg = (TextView) findViewById(R.id.loadingMsg);
		
		infoTool = this.getInfoTool();
		// The tag holds the favourite state the button currently shows, as a Boolean; showFavAlert
		// and both tasks read and write it, so it must be set before any click.
		favBtn.setTag(false);
		Log.d("#",baseApp.isLogged+":"+(baseApp.loginUser == null));
		// Favouriting needs the logged-in user's 'ids', so the control is shown and the status
		// check runs only for a logged-in user.
		if(baseApp.isLogged&&baseApp.loginUser!=null){
			favLayout.setVisibility(View.VISIBLE);
			favLayout.setClickable(true);
			checkFavStatusTask = new CheckFavStatusTask()
					.execute();
		}
		

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same test as goBack but without the canGoBack step: on the detail page (ignoring
				// '#sell_id') it finishes, otherwise it drops history and returns straight to the
				// detail page.
				if(getUrl(webView.getUrl()).equals(pageUrl)){
					if(isFav!=isFav_old){
						setResult(11);
					}
					
					StorePlantInfoDetailActivity.super.goBack();
				}else{	
					webView.clearHistory();
					webView.loadUrl(pageUrl+"#sell_id");
				}
			}
		});
		
		favLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				   showFavAlert();
			}
			
		});

		MyWebViewClient webViewClient = new MyWebViewClient();// 网页个性化处理类
		webView.setWebViewClient(webViewClient);
		
		// The openFileChooser overloads match the different signatures the WebView may call for a
		// file input; each stores the callback and starts a chooser whose result onActivityResult
		// delivers.
		webView.setWebChromeClient(new WebChromeClient() {
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}

			// This variant accepts any MIME type, while the other two limit the chooser to images.
			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),
						StorePlantInfoDetailActivity.FILECHOOSER_RESULTCODE);

			}

		});
		
		webView.setDownloadListener(new MyDownloadListener());
		
		webAppInterface = new WebAppInterface(this);// android本地同网页双向交互接口实现类
		// Pages call the bridge as Q_Object methods; each method first checks isAppPage, so only
		// pages on the app's own host can trigger dialogs or shares.
		webView.addJavascriptInterface(webAppInterface, "Q_Object");

		WebSettings webSettings = webView.getSettings();// 获取webview本地配置对象
		webSettings.setJavaScriptEnabled(true);// 设置支持Js执行
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Retry handler: it resets loadSuccessFlag before reloading, because onPageFinished
		// decides from that flag whether to hide or show this overlay again.
		webViewLoadingContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSuccessFlag = true;
				loadingMsg.setText(R.string.alert_info_loading);
				webView.reload();
			}
		});
		// Stays unclickable until a failed load makes it clickable in onPageFinished.
		webViewLoadingContainer.setClickable(false);
		//创建微博认证类的实例
		mWeiboAuth = new AuthInfo(this, APP_KEY, REDIRECT_URL,
				SCOPE);
		// The SSO handler completes only when it receives activity results, which onActivityResult
		// forwards to it.
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		// Token saved by an earlier authorisation; share_sina_weibo skips the login step while it
		// is still valid.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		//创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();
		
		if (savedInstanceState != null) {
		    // 如果微博分享 SDK 被异常销毁，在此处恢复 IWeiboShareAPI 对象实例
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		
	}

	// 监听返回上一个页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed and routed through goBack so web history and the result code
		// are handled; all other keys keep their default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Started after onCreate has finished, so the WebView and its clients are fully wired
		// before the first load.
		new MainTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Result of the page's file chooser. A cancel or a missing intent still delivers null, so
		// the page's file input isn't left waiting, and the callback is then dropped so a later
		// result can't reach it.
		if (requestCode == FILECHOOSER_RESULTCODE) {

			if (null == mUploadMessage)
				return;

			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
		
		// Every result, including the chooser's, is offered to the Weibo SSO handler, which runs
		// AuthListener after single sign-on completes.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }
		
		otherPageFlag = true;
		adFlag = false;
	}

	@Override
	public void onPause() {
		
		super.onPause();
		
		// Ends the analytics page opened in onResume under the same title, so each page start has
		// a matching end.
		MobclickAgent.onPageEnd((String)plant.get("title"));
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart((String)plant.get("title"));
		Log.d("###", "#"+plant.get("title"));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is detached from webLayout and its cache cleared before destroy(), which is
		// meant for a view that is no longer in the hierarchy.
		if (webView != null){
			webLayout.removeView(webView);
			webView.removeAllViews();
			webView.clearCache(true);
			webView.destroy();
		}
		
		super.onDestroy();
	}

	@Override
	public void goBack(){

		// Three cases. On the detail page itself (fragment stripped) the activity exits, setting
		// result 11 if the favourite changed. With web history it steps back. Otherwise it reloads
		// the detail page with '#sell_id'. Example: after following a related-product link with no
		// history left, back loads pageUrl#sell_id, and a second back then exits.
		if(getUrl(webView.getUrl()).equals(pageUrl)){
			if(isFav!=isFav_old){
				setResult(11);
			}
			super.goBack();
		}
		else if(webView.canGoBack()){
			webView.goBack();
		}else{	
			webView.clearHistory();
			webView.loadUrl(pageUrl+"#sell_id");
		}
	}
	
	/**
	 * Removes every '#sell_id' so the form pageUrl+'#sell_id' compares equal to pageUrl; url must
	 * not be null, or replaceAll throws.
	 */
	public String getUrl(String url){
		return (url.replaceAll("#sell_id", ""));
	}

	private boolean isAppPage() {
		String url = currentPageUrl;
		if (url == null) {
			return false;
		}
		String host = getString(R.string.url_upload_default) + "/";
		return url.startsWith("http://" + host) || url.startsWith("https://" + host);
	}

	/**
	 * The WebView does not save downloads; the URL is handed to any app that can view it, with
	 * request code 22.
	 */
	public class MyDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivityForResult(intent, 22);
		}
	}

	/**
	 * All loading happens in onPreExecute on the UI thread; doInBackground does no work and only
	 * returns 'success'.
	 */
	private class MainTask extends AsyncTask<Object, Integer, String> {
		@Override
		protected void onPreExecute() {
			final String tencentFlag;
			
			// Channels equal to 'tencent', ignoring case, get tencentFlag=1 and all others get 0;
			// the flag only travels in the page URL.
			if ("tencent".equals(baseApp.publish_channel.toLowerCase(Locale.CHINESE))) {
				tencentFlag  = "1";
			}else{
				tencentFlag  = "0";
			}
			
			String page;

			if (baseApp.publish_channel.equals("Test")) {
				page ="hhccplant0002_appdetail.action";
			}else{
				page ="hhccplant0002_appdetail.action";
			}
			
			pageUrl = "http://" + getString(R.string.url_upload_default)+"/"+page+"?itemId="+itemId+"&tencentFlag="+tencentFlag;
			webView.loadUrl(pageUrl);
			// The wait dialog covers the start of loading and is closed in onPostExecute, not when
			// the page finishes.
			StorePlantInfoDetailActivity.this.makeWaitDialog();
			String imageName = (String)plant.get("picture");
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Two independent loads: the 'thumbnail_' copy for the WeChat share and the full image
			// for Weibo. A failure or a null bitmap falls back to app_logo, while a cancelled load
			// leaves the field as it was.
			imageLoader.loadImage("http://" + getString(R.string.url_upload_default)+"/UploadFiles/thumbnail_"+imageName, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					};
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						shareImage_thumbnail =BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
				    	if(loadedImage != null){
				    		shareImage_thumbnail = loadedImage;
				    	}else{
				    		shareImage_thumbnail =BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			imageLoader.loadImage("http://" + getString(R.string.url_upload_default)+"/UploadFiles/"+imageName, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				};
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					shareImage =BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					
			    	if(loadedImage != null){
			    		shareImage = loadedImage;
			    	}else{
			    		shareImage =BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
					}

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
			
		}

		@Override
		protected String doInBackground(Object... params) {
			
				return "success";
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			StorePlantInfoDetailActivity.this.unWait();
			if(!"success".equals(result)){
				goBack();
			}
		}
	}
	

	/**
	 * Optimistically flips the tagged state and icon, then asks the server for the matching
	 * status: '1' to favourite, '0' to remove. SetFavStatusTask.onProgressUpdate later repaints
	 * the button from the server's answer, so this first look is always replaced.
	 */
	public void showFavAlert() {
		if(favLayout.isClickable()){
			String status;
			if(!(Boolean)favBtn.getTag()){
				
				favBtn.setTag(true);
				status = "1";
				favBtn.setImageResource(R.drawable.heart_press_icon);
				favTxt.setTextColor(getResources().getColor(R.color.fav_color_press));
			}else{
				favBtn.setTag(false);
				status = "0";
				favBtn.setImageResource(R.drawable.heart_normal_icon);
				favTxt.setTextColor(getResources().getColor(R.color.fav_color_normal));
			}
			setFavStatusTask = new SetFavStatusTask().execute(status);
			
		}
	}

	/**
	 * Posts token, userId, plantId and status as a multipart form and turns the reply into isFav.
	 * publishProgress then repaints the button on the UI thread, and onPostExecute reports success
	 * or shows an alert.
	 */
	private class SetFavStatusTask extends AsyncTask<Object, Integer, String> {
		private static final int PROGRESS_SET_FIELD = 1001;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {
			String result="error";
			
			JSONObject respJson;
			HttpResponse upResponse;
			HttpPost upHttpPost = null;
			boolean useHttps = false;
			DefaultHttpClient upHttpclient = null;

			try {
				String userId = (String)baseApp.loginUser.get("ids");
				String plantId = (String)plant.get("id");
				String status = (String)params[0];
			
				upHttpPost = new HttpPost(
						"http://" + getString(R.string.url_upload_default)+"/s_setplantfavstatus.action");
				if (!useHttps) {
					upHttpclient = new DefaultHttpClient();
					upHttpclient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							CONNECTION_TIMEOUT);
				}
				MultipartEntity mulentity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				mulentity.addPart("token", new StringBody(
						TOKEN, Charset.forName("UTF-8")));
				mulentity.addPart("userId", new StringBody(
						userId, Charset.forName("UTF-8")));
				mulentity.addPart("plantId", new StringBody(
						plantId, Charset.forName("UTF-8")));
				mulentity.addPart("status", new StringBody(
						status, Charset.forName("UTF-8")));

				upHttpPost.setEntity(mulentity);

				// 运行并返回结果
				upResponse = upHttpclient.execute(upHttpPost);
				// Only a 200 reply is read; any other status leaves result 'error' and isFav
				// untouched.
				if (upResponse.getStatusLine().getStatusCode() == 200) {
					byte[] respBytes = EntityUtils
							.toByteArray(upResponse.getEntity());
					upResponse.getEntity().consumeContent();

					String respStr;
					// A leading UTF-8 byte order mark that matches FileUtil.UTF8BOM is skipped, so
					// parsing starts at the JSON text.
					if (respBytes.length >= 3 && respBytes[0] == FileUtil.UTF8BOM[0]
							&& respBytes[1] == FileUtil.UTF8BOM[1]
							&& respBytes[2] == FileUtil.UTF8BOM[2]) {
						respStr = new String(respBytes, 3, respBytes.length - 3,
								"UTF-8");
					} else {
						respStr = new String(respBytes, "UTF-8");
					}

					Log.d("##", "#" + respStr);
					
					result = "success";
					
					respJson = JSONObject.parseObject(respStr);

					String resultStr = respJson
							.getString("result");
					String statusStr = respJson
							.getString("status");
					
					favLayout.setClickable(true);

					// A reply result of '1' makes the server's state authoritative, and isFav
					// becomes status=='1'. Any other result sets isFav to the opposite of the
					// optimistic tag, which is the state before the click. Example: the tag is
					// false, a click sets it true and sends '1', and a reply with result '0' gives
					// isFav=false, so the heart is repainted as normal.
					if ("1".equals(resultStr)) {
						if("1".equals(statusStr)){
							isFav = true;
						}else{
							isFav = false;
						}
						
						result = "success";

					}else{
						isFav = !(Boolean)favBtn.getTag();
						result = "error";
					}
				}
				upResponse.getEntity().consumeContent();
			} catch (Exception e1) {
				e1.printStackTrace();
				// Any exception, including a parse failure, reports 'error' and leaves isFav at
				// its previous value, which the repaint then shows.
				result = "error";
			} finally {
				// 释放资源
				if (upHttpPost != null) {
					// Runs on every path: abort releases the request, and shutting down the
					// connection manager closes the client created for this call.
					upHttpPost.abort();
				}
				if (upHttpclient != null) {
					upHttpclient.getConnectionManager().shutdown();
				}

			}
			
			// Published after the finally block on every path, so the button is always repainted
			// from isFav on the UI thread.
			publishProgress(PROGRESS_SET_FIELD);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int current = values[0].intValue();
			if (current == PROGRESS_SET_FIELD) {

				if (isFav) {
					favBtn.setTag(true);
					favBtn.setImageResource(R.drawable.heart_press_icon);
					favTxt.setTextColor(getResources().getColor(R.color.fav_color_press));
				}else{
					favBtn.setTag(false);
					favBtn.setImageResource(R.drawable.heart_normal_icon);
					favTxt.setTextColor(getResources().getColor(R.color.fav_color_normal));
				}

			}

		}

		@Override
		protected void onPostExecute(String result) {
			// An 'error' result shows an alert; otherwise the toast follows isFav, saying either
			// that the plant was favourited or that the favourite was removed.
			if("error".equals(result)){
				StorePlantInfoDetailActivity.this.makeAlertDialog(R.string.alert_can_not_change_fav_status);
			}else{
				if(isFav)
					StorePlantInfoDetailActivity.this.show("收藏成功!");
				else
					StorePlantInfoDetailActivity.this.show("取消收藏成功!");
			}

		}
	}

	/**
	 * Reads the saved favourite state once, at start. It always returns 'success'; on any failure
	 * or a non-'1' result isFav stays at its default false, and the button shows the plant as not
	 * favourited.
	 */
	private class CheckFavStatusTask extends AsyncTask<Object, Integer, String> {
		private static final int PROGRESS_SET_FIELD = 1001;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject respJson;
			HttpResponse upResponse;
			HttpPost upHttpPost = null;
			boolean useHttps = false;
			DefaultHttpClient upHttpclient = null;

			try {
				String userId = (String)baseApp.loginUser.get("ids");
				String plantId = (String)plant.get("id");
			
				upHttpPost = new HttpPost(
						"http://" + getString(R.string.url_upload_default)+"/s_checkplantfavstatus.action");
				if (!useHttps) {
					upHttpclient = new DefaultHttpClient();
					upHttpclient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							CONNECTION_TIMEOUT);
				}
				MultipartEntity mulentity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				mulentity.addPart("token", new StringBody(
						TOKEN, Charset.forName("UTF-8")));
				mulentity.addPart("userId", new StringBody(
						userId, Charset.forName("UTF-8")));
				mulentity.addPart("plantId", new StringBody(
						plantId, Charset.forName("UTF-8")));

				upHttpPost.setEntity(mulentity);

				// 运行并返回结果
				upResponse = upHttpclient.execute(upHttpPost);
				if (upResponse.getStatusLine().getStatusCode() == 200) {
					byte[] respBytes = EntityUtils
							.toByteArray(upResponse.getEntity());
					upResponse.getEntity().consumeContent();

					String respStr;
					if (respBytes.length >= 3 && respBytes[0] == FileUtil.UTF8BOM[0]
							&& respBytes[1] == FileUtil.UTF8BOM[1]
							&& respBytes[2] == FileUtil.UTF8BOM[2]) {
						respStr = new String(respBytes, 3, respBytes.length - 3,
								"UTF-8");
					} else {
						respStr = new String(respBytes, "UTF-8");
					}

					Log.d("##", "#" + respStr);

					respJson = JSONObject.parseObject(respStr);

					String resultStr = respJson
							.getString("result");
					String statusStr = respJson
							.getString("status");

					// Only a result of '1' updates isFav; otherwise the current value stands.
					if ("1".equals(resultStr)) {
						if("1".equals(statusStr)){
							isFav = true;
						}else{
							isFav = false;
						}

					}
				}
				upResponse.getEntity().consumeContent();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// 释放资源
				if (upHttpPost != null) {
					upHttpPost.abort();
				}
				if (upHttpclient != null) {
					upHttpclient.getConnectionManager().shutdown();
				}

			}
			publishProgress(PROGRESS_SET_FIELD);
			return "success";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int current = values[0].intValue();
			if (current == PROGRESS_SET_FIELD) {
				// Records the baseline that goBack compares against, then copies the state into
				// the button tag so the first click toggles from the server's value.
				isFav_old = isFav;
				Log.d("--", isFav+"");
				favBtn.setTag(isFav);
				if (isFav) {
					favBtn.setImageResource(R.drawable.heart_press_icon);
					favTxt.setTextColor(getResources().getColor(R.color.fav_color_press));
				}else{
					favBtn.setImageResource(R.drawable.heart_normal_icon);
					favTxt.setTextColor(getResources().getColor(R.color.fav_color_normal));
				}

			}

		}

		@Override
		protected void onPostExecute(String result) {
			
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean flag = false;
			
			// The mobile home URLs are rewritten to the detail page with '#sell_id', so such a
			// link returns to the detail page inside the WebView through the final branch.
			if(url.equals("http://m.taobao.com/")||url.equals("https://m.taobao.com/")){
				url = pageUrl+"#sell_id";
			}
			// URLs starting with 'taobao' or 'tmall' open an external app via ACTION_VIEW. If
			// starting the intent throws, for example when no app handles it, flag stays false and
			// the default WebViewClient handling decides.
			if (url.toLowerCase(Locale.CHINESE).startsWith("taobao")) {
				try {
					// 打开淘宝客户端
					Intent mIntent = new Intent();
					mIntent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					mIntent.setData(content_url);
					startActivityForResult(mIntent, 22);
					flag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!flag) {
					flag = super.shouldOverrideUrlLoading(view, url);
				}
			} else if (url.toLowerCase(Locale.CHINESE).startsWith("tmall")) {
				try {
					// 打开天猫客户端
					Intent mIntent = new Intent();
					mIntent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					mIntent.setData(content_url);
					startActivity(mIntent);
					flag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!flag) {
					flag = super.shouldOverrideUrlLoading(view, url);
				}
			
			} else {
				// 用webview打开网页
				view.loadUrl(url);
				// Reported as handled because the URL, including a rewritten home URL, was loaded
				// explicitly just above.
				flag = true;
			}

			return flag;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recorded before the page's scripts run, so isAppPage judges bridge calls by the page
			// now loading. History is also cleared at every page start, which leaves goBack little
			// to step back through, so it falls back to reloading pageUrl#sell_id.
			currentPageUrl = url;
			webView.clearHistory();
			showWebLoading();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideWebLoading();

			// loadSuccessFlag is false only between an onReceivedError and a retry click; in that
			// window the overlay stays visible and clickable.
			if (loadSuccessFlag) {
				webViewLoadingContainer.setVisibility(View.GONE);
				webViewLoadingContainer.setClickable(false);
				loadingMsg.setText(R.string.alert_info_loading);
			} else {
				//加载网页失败则显示点击重新加载提示
				webViewLoadingContainer.setVisibility(View.VISIBLE);
				webViewLoadingContainer.setClickable(true);
				loadingMsg.setText(R.string.alert_info_click_to_load);
				StorePlantInfoDetailActivity.this
						.show(R.string.alert_info_load_error);
			}
			
			// URLs containing 'hhcc' count as the plant detail page: the favourite control returns
			// for a logged-in user and the title reads 详细信息 ('detail information'). Any other page
			// hides the control and shows 相关商品 ('related products').
			if(url.contains("hhcc")){
				if(baseApp.isLogged&&baseApp.loginUser!=null){
					favLayout.setVisibility(View.VISIBLE);
				}
				t1.setText("详");
				t2.setText("细");
				t3.setText("信");
				t4.setText("息");
				
			}else{
				favLayout.setVisibility(View.GONE);
				t1.setText("相");
				t2.setText("关");
				t3.setText("商");
				t4.setText("品");
			}

			super.onPageFinished(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url){
			// Exceptions from resource loads are logged and swallowed, so one bad resource can't
			// break the callback.
			try{
				 super.onLoadResource(view, url);
			}
					catch(Exception e){
				 e.printStackTrace();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			hideWebLoading();
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Set after the default handling; onPageFinished later reads it to show the retry
			// overlay.
			loadSuccessFlag = false;
		}
	}
	
	/**
	 * Builds a plain-text WeChat message tagged 'text' by CommonUtil.buildTransaction; groupFlag
	 * true posts it to the timeline scene, and false sends it to a chat session.
	 */
	public void sendWxTextMsg(String msgContent,String msgDescription,boolean groupFlag) {
		// init text obj
		WXTextObject textObj = new WXTextObject();
		textObj.text = msgContent;

		// init msg
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = msgDescription;

		// init
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = CommonUtil.buildTransaction("text");
		req.message = msg;
		req.scene = groupFlag? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;

		// send
		baseApp.getWxOpenApi().sendReq(req);
	}

	private void showWebLoading() {
		webLoading.setVisibility(View.VISIBLE);
	}

	private void hideWebLoading() {
		webLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Sends a webpage link to WeChat with the plant title and 'category\nviewtime' as its
	 * description, picking timeline or session from groupFlag as sendWxTextMsg does. Example: the
	 * title 'Rose' gives '【Rose】这个植物好漂亮' ('this plant is beautiful').
	 */
	public void sendWxWebpageMsg(String url,boolean groupFlag) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        
        String title = (String)plant.get("title");
    	String category = (String)plant.get("category");
    	String viewtime = (String)plant.get("viewtime");

        msg.title = "【"+title+"】这个植物好漂亮";
        msg.description = category+"\n"+viewtime;

        // shareImage_thumbnail must already be set by MainTask's image loader callback; the scaled
        // 72x72 copy is what gets converted to bytes.
        Bitmap thumb = Bitmap.createScaledBitmap(shareImage_thumbnail, 72, 72, true);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = CommonUtil.buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = groupFlag? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        baseApp.getWxOpenApi().sendReq(req);
    }

	/**
	 * These methods run on the WebView's JavaScript bridge thread, not the UI thread; each returns
	 * silently unless isAppPage accepts the current page.
	 */
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Show a toast from the web page */
		@JavascriptInterface
		public void showToast(String toast) {
			if (!isAppPage()) {
				return;
			}
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void alert(String toast) {
			if (!isAppPage()) {
				return;
			}
			StorePlantInfoDetailActivity.this.makeAlertDialog(toast);
		}

		@JavascriptInterface
		public void about() {
			if (!isAppPage()) {
				return;
			}
			StorePlantInfoDetailActivity.this.makeAboutDialog();
		}
		
		@JavascriptInterface
		public void share_wechat_group() {
			if (!isAppPage()) {
				return;
			}
			// The group variant posts to the timeline and share_wechat_friend sends to a chat;
			// both link to plant_share.action for this itemId.
			StorePlantInfoDetailActivity.this.sendWxWebpageMsg("http://" + getString(R.string.url_upload_default)+"/plant_share.action?itemId="+itemId,true);
		}

		@JavascriptInterface
		public void share_wechat_friend() {
			if (!isAppPage()) {
				return;
			}
			StorePlantInfoDetailActivity.this.sendWxWebpageMsg("http://" + getString(R.string.url_upload_default)+"/plant_share.action?itemId="+itemId,false);
		}
		
		@JavascriptInterface
		public void share_sina_weibo() {
			if (!isAppPage()) {
				return;
			}
			try {
				// A valid stored token shares at once. Otherwise authorisation, which shows UI, is
				// posted to the UI thread, and AuthListener.onComplete shares once it succeeds.
				if (mAccessToken.isSessionValid()) {
					sendMessage(true, true, true);
                } else {
                	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mSsoHandler.authorize(new AuthListener());
						}
					});
                    
                }
			} catch (WeiboShareException e) {
				e.printStackTrace();
				Toast.makeText(StorePlantInfoDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
		@JavascriptInterface
		public void share_qq_friend() {
			if (!isAppPage()) {
				return;
			}
			
			String title = (String)plant.get("title");
	    	String category = (String)plant.get("category");
	    	String viewtime = (String)plant.get("viewtime");
	    	String imageName = (String)plant.get("picture");
			
			// The QQ bundle carries the title, summary, target link and the thumbnail's URL, so QQ
			// fetches the image itself rather than using shareImage_thumbnail.
			final Bundle pQQShareBundle = new Bundle();
			pQQShareBundle.putInt("req_type", 1);
			pQQShareBundle.putString("title", "【"+title+"】这个植物好漂亮");
			pQQShareBundle.putString("summary", category+"\n"+viewtime);
			pQQShareBundle.putString("targetUrl", "http://" + getString(R.string.url_upload_default)+"/plant_share.action?itemId="+itemId);
			pQQShareBundle.putString("imageUrl", "http://" + getString(R.string.url_upload_default)+"/UploadFiles/thumbnail_"+imageName);
			pQQShareBundle.putString("appName", "花之谷");
			pQQShareBundle.putInt("cflag", 0x02);
			mTencent.shareToQQ(StorePlantInfoDetailActivity.this, pQQShareBundle, qqShareListener);  // 分享接口
		}
		
		@JavascriptInterface
		public void share_qzone() {
			if (!isAppPage()) {
				return;
			}
			String title = (String)plant.get("title");
	    	String category = (String)plant.get("category");
	    	String viewtime = (String)plant.get("viewtime");
	    	String imageName = (String)plant.get("picture");
			
			final Bundle pQzoneShareBundle = new Bundle();
			pQzoneShareBundle.putInt("req_type", 1);
			pQzoneShareBundle.putString("title", "【"+title+"】这个植物好漂亮");
			pQzoneShareBundle.putString("summary", category+"\n"+viewtime);
			pQzoneShareBundle.putString("targetUrl", "http://" + getString(R.string.url_upload_default)+"/plant_share.action?itemId="+itemId);
			// Qzone takes its image URLs as a list, so the single thumbnail URL is wrapped in one.
			ArrayList<String> imageUrlList = new ArrayList<String>();
			imageUrlList.add("http://" + getString(R.string.url_upload_default)+"/UploadFiles/thumbnail_"+imageName);
			pQzoneShareBundle.putStringArrayList("imageUrl", imageUrlList);
			mTencent.shareToQzone(StorePlantInfoDetailActivity.this, pQzoneShareBundle, qqShareListener);  // 分享接口
		}
		
	}
	
	/** 
     * 微博认证授权回调类。 
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后， 
     *    该回调才会被执行。 
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。 
     * 授权成功后保存 Token 并发起分享。 
     */  
    class AuthListener implements WeiboAuthListener {  
          
        @Override  
        public void onComplete(Bundle values) {  
            // 从 Bundle 中解析 Token  
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);  
            // Only a valid token is saved and followed by a share; an invalid one shows the
            // failure toast, with the returned code appended when one is present.
            if (mAccessToken.isSessionValid()) {  
                // 保存 Token  
                AccessTokenKeeper.writeAccessToken(StorePlantInfoDetailActivity.this, mAccessToken);  
                Toast.makeText(StorePlantInfoDetailActivity.this,   
                        R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();  
                sendMessage(true, true, true);
            } else {  
                // 授权失败时可能返回 Code，附在提示中  
                String code = values.getString("code");  
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);  
                if (!TextUtils.isEmpty(code)) {  
                    message = message + "\nObtained the code: " + code;  
                }  
                Toast.makeText(StorePlantInfoDetailActivity.this, message, Toast.LENGTH_LONG).show();  
            }  
        }  
  
        @Override  
        public void onCancel() {  
            Toast.makeText(StorePlantInfoDetailActivity.this,   
                    R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();  
        }  
  
        @Override  
        public void onWeiboException(WeiboException e) {  
            Toast.makeText(StorePlantInfoDetailActivity.this,   
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();  
        }  
    }  	
    
    /**
     * Results of the QQ and Qzone shares are only logged.
     */
    IUiListener qqShareListener = new IUiListener() {
	    @Override
	    public void onCancel() {
	    	Log.d("QQShare", "onCancel: ");
	    }
	    @Override
	    public void onComplete(Object response) {
	    	Log.d("QQShare", "onComplete: " + response.toString());
	    }
	    @Override
	    public void onError(UiError e) {
	    	Log.d("QQShare", "onError: " + e.errorMessage);
	    }
	};  
    
    /**
     * Created in onCreate; share_qq_friend and share_qzone need it.
     */
    public Tencent mTencent;
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从微博客户端返回本 App 时，处理分享结果
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    
    /**
     * 接收微博客户端返回的分享结果。
     * 
     * @param baseResp 微博响应数据对象
     */
    @Override
	public void onResponse(BaseResponse baseResp) {
        // Maps the Weibo client's result code to a toast; a failure appends errMsg, and any other
        // code shows nothing.
        switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            Toast.makeText(this,   
            		R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();  
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
        	Toast.makeText(this,   
            		R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
        	Toast.makeText(this,   
        			getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
            break;
        default:
        	break;
        }
    }
    
    /**
     * mWeiboAuth and mSsoHandler are built in onCreate; mAccessToken starts from AccessTokenKeeper
     * and is replaced by AuthListener after each authorisation.
     */
    private SsoHandler mSsoHandler;
    private AuthInfo mWeiboAuth;
    private Oauth2AccessToken mAccessToken;

    /** 
     * 通过安装的微博客户端进行分享。 
     * 客户端支持的 API 版本足够时发送多条消息，否则发送单条消息。 
     *  
     * @param hasText   分享的内容是否有文本 
     * @param hasImage  分享的内容是否有图片 
     * @param hasWebpage 分享的内容是否有网页 
     */  
    private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage) {  
          
        // Clients whose supported API level is 10351 or higher get the multi-message request
        // carrying both image and webpage; lower levels get the single-message form, and without a
        // usable client only a hint is shown.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {  
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();  
            if (supportApi >= 10351 ) {  
                sendMultiMessage(hasText, hasImage, hasWebpage);  
            } else {  
                sendSingleMessage(hasText, hasImage, hasWebpage);  
            }  
        } else {  
            Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();  
        }  
    } 
    
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage) {  
    	String title = (String)plant.get("title");
    	String category = (String)plant.get("category");
    	String viewtime = (String)plant.get("viewtime");
        // 1. 初始化微博的分享消息  
        WeiboMessage weiboMessage = new WeiboMessage();  
        // A WeiboMessage holds one media object, so later flags overwrite earlier ones: with all
        // three true, as every caller passes, only the webpage object is sent.
        if (hasText) {  
            TextObject textObject = new TextObject();  
            textObject.text = "【"+title+"】这个植物好漂亮";  
            weiboMessage.mediaObject = textObject;  
        }  
          
        if (hasImage) {  
            ImageObject imageObject = new ImageObject();  
            // shareImage must already be loaded by MainTask; it is scaled to exactly 640x640,
            // whatever its aspect ratio.
            imageObject.setImageObject(Bitmap.createScaledBitmap(shareImage, 640, 640, true)); 
            weiboMessage.mediaObject = imageObject;  
        }  
          
        if (hasWebpage) {  
            WebpageObject mediaObject = new WebpageObject();  
            mediaObject.identify = Utility.generateGUID();  
            mediaObject.title = title;  
            mediaObject.description = category+"\n"+viewtime;  
              
            // 设置网页对象的缩略图         
            mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            mediaObject.actionUrl = "http://" + this.getString(R.string.url_upload_default)+"/plant_share.action?itemId="+itemId;
            mediaObject.defaultText = "Webpage 默认文案";  
            weiboMessage.mediaObject = mediaObject;  
        }  
          
        // 2. 初始化从第三方到微博的消息请求  
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();  
        // 用transaction唯一标识一个请求  
        request.transaction = String.valueOf(System.currentTimeMillis());  
        request.message = weiboMessage;  
          
        // 3. 发送请求消息到微博，唤起微博分享界面  
        mWeiboShareAPI.sendRequest(this, request);  
    }  
  
    /**
     * Unlike the single form, the image and the webpage travel together in separate fields; the
     * webpage title uses the same 【title】 wording as the WeChat and QQ shares.
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage) {  
    	String title = (String)plant.get("title");
    	String category = (String)plant.get("category");
    	String viewtime = (String)plant.get("viewtime");
    	
        // 1. 初始化微博的分享消息  
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  
          
        if (hasImage) {  
            ImageObject imageObject = new ImageObject();  
            imageObject.setImageObject(Bitmap.createScaledBitmap(shareImage, 640, 640, true));
            weiboMessage.imageObject = imageObject;  
        }  
          
        if (hasWebpage) {  
            WebpageObject mediaObject = new WebpageObject();  
            mediaObject.identify = Utility.generateGUID();  
            mediaObject.title = "【"+title+"】这个植物好漂亮";  
            mediaObject.description = category+"\n"+viewtime;  
              
            // 设置网页对象的缩略图        
            mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            mediaObject.actionUrl = "http://" + this.getString(R.string.url_upload_default)+"/plant_share.action?itemId="+itemId;
            mediaObject.defaultText = "Webpage 默认文案";  
            weiboMessage.mediaObject = mediaObject;  
        }  
          
        // 2. 初始化从第三方到微博的消息请求  
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();  
        // 用transaction唯一标识一个请求  
        request.transaction = String.valueOf(System.currentTimeMillis());  
        request.multiMessage = weiboMessage;  
          
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);  
    }  
      
}
