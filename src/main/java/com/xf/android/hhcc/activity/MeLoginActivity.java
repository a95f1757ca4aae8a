/*
 * Signs a user in: the screen reads an account and password, checks them locally in submit, then
 * SubmitTask posts them as a multipart form in the background and parses the JSON reply. On
 * success the user data is stored on baseApp and in preferences, and the activity returns result
 * code 18 with needReload set before calling goBack. The register button opens MeRegActivity with
 * request code 15, and onActivityResult either passes a finish on to this screen's caller or shows
 * an activation notice. State shared with other screens lives in fields and helpers inherited from
 * DbActivity.
 */
package com.xf.android.hhcc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.xf.android.hhcc.R;
import com.xf.utils.CommonUtil;
import com.xf.utils.FileUtil;

import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class MeLoginActivity extends DbActivity {
	
	private Button cancelBtn, submitBtn, regBtn;
	TextView titleBarName;
	private EditText accountTv, passwordTv;
	private CheckBox remember_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.me_login);
		
        // The inherited action bar is hidden, and the layout's title_text_view carries the screen
        // title instead.
        actionBar = getSupportActionBar();
    	actionBar.hide();
    	
    	titleBarName = (TextView) findViewById(R.id.title_text_view);
    	cancelBtn = (Button) findViewById(R.id.cancelBtn);
    	submitBtn = (Button) findViewById(R.id.submitBtn);
    	regBtn = (Button) findViewById(R.id.regBtn);
    	accountTv = (EditText) findViewById(R.id.accountTv);
    	passwordTv = (EditText) findViewById(R.id.passwordTv);
    	remember_user=(CheckBox) findViewById(R.id.remember_user);
		
		titleBarName.setSingleLine(true);
		titleBarName.setText("登录");
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		
		regBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("---", "#reg");
				Intent intent = new Intent(MeLoginActivity.this, MeRegActivity.class);
				// Request code 15 is what onActivityResult checks to recognise the reply from
				// registration.
				startActivityForResult(intent, 15);
				overridePendingTransition(R.anim.activity_slide_left_in,
	        			R.anim.activity_slide_left_out);
				
			}
		});
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		(new MainTask()).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a registration reply with result 18 is examined here; when its exitFlag is true
		// this screen hands needReload on to its own caller with the same result code 18 and
		// closes, so one sign-up ends both screens. Result 21 from any request shows the email
		// activation notice instead.
		if(requestCode==15 && resultCode==18) {
			Bundle bundle = intent.getExtras();
			boolean needReload = bundle.getBoolean("needReload", false);
			boolean exitFlag = bundle.getBoolean("exitFlag", false);
			if(exitFlag) {
				Intent rIntent = new Intent(this, MeMainActivity.class);
				Bundle rBundle = new Bundle();
				rBundle.putBoolean("needReload", needReload);
				rIntent.putExtras(rBundle);
				
				setResult(18, rIntent);
				
				goBack();
			}
		}
		else if(resultCode==21) {	// 邮箱激活提示
			makeAlertDialog("系统已经向您的邮箱发出激活邮件，请进入邮箱，并按提示激活您的帐号。");
			
		}
		
		// 是否不用广告页，进入其他页面的标记（2位）
		otherPageFlag = true;
	    adFlag = false;
	}

	@Override
    public void onResume() {
		super.onResume();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// flag starts as true so the back key counts as handled and never reaches super; every
		// other key returns whatever super reports.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:	// 按下返回键
			goBack();
			break;			
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag; 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false here and in onPrepareOptionsMenu keeps any options menu from being
		// shown.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	
	
	/**
	 * Started from onPostCreate and does no network work: doInBackground only publishes
	 * PROGRESS_MAKE_LIST, which onProgressUpdate ignores. Its visible effect is the inherited wait
	 * dialog shown in onPreExecute and removed in onPostExecute.
	 */
	private class MainTask extends AsyncTask<Object, Integer, String> {
		private static final int PROGRESS_SET_FIELD = 1001;
		private static final int PROGRESS_MAKE_LIST = 1002;
		
		@Override 
		protected void onPreExecute() {
			makeWaitDialog();
		}
		
		@Override 
		protected String doInBackground(Object... s) {
			String status = "success";
			
			// 准备调用列表
			publishProgress(PROGRESS_MAKE_LIST);
			
			return status;
		}
		
		@Override 
		protected void onProgressUpdate(Integer... p) {
			switch(p[0]) {
			case PROGRESS_SET_FIELD:
				
				break;
				
			case PROGRESS_MAKE_LIST:
				
				break;
				
			}
		}
		
		@Override 
		protected void onPostExecute(String s) {
			unWait();
		}
	}
	
	
	
	
	
	/**
	 * The checks run in order and only the first failure is reported. For example, account "abc"
	 * with password "12345" passes both checkNB tests, then fails on length 5 < 6, so the
	 * minimum-length alert appears and no request is sent. When every check passes SubmitTask
	 * starts, and its onPreExecute reads the two fields again.
	 */
	public void submit() {
		boolean submitFlag = false;
		String errorMsg = "";
		
		String account = accountTv.getText().toString();
		String password = passwordTv.getText().toString();
		
		if(!CommonUtil.checkNB(account)) {
			errorMsg = "请输入登录帐号或手机号！";
		}
		else if(!CommonUtil.checkNB(password)) {
			errorMsg = "请输入密码！";
		}
		else if(password.length()<6) {
			errorMsg = "密码至少6位！";
		}
		else submitFlag = true;
		
		if(!submitFlag) {
    		if(CommonUtil.checkNB(errorMsg)) {
    			makeAlertDialog(errorMsg);
    		}
    	}
		else {
			new SubmitTask().execute();
		}
	}
	
	
	/**
	 * Maps the server's answer to one of four strings that onPostExecute turns into UI: "success",
	 * "invalidkey", "formaterror", or the default "error", which stays for a non-200 status or any
	 * exception.
	 */
	private class SubmitTask extends AsyncTask<Object, Integer, String> {
		// read on the UI thread before the request starts
		private String account;
		private String password;

        @Override 
        protected void onPreExecute() {
            account = accountTv.getText().toString();
            password = passwordTv.getText().toString();
            makeWaitDialog("正在登录，请稍候…");
            // The button stays disabled until onPostExecute, which enables it again only on
            // failure, so a second tap cannot start a parallel login; on success the screen closes
            // instead.
            submitBtn.setClickable(false);
	    	submitBtn.setEnabled(false);
        }
         
        @Override 
        protected String doInBackground(Object... s) {
        	String result = "error";
        
        	HttpPost hPost = null;
    		DefaultHttpClient upHttpclient = null;
    		
    		try {
    			// apache 上传
    			hPost = new HttpPost("http://" + getString(R.string.url_upload_default) + "/s_checkstudent.action");
    			
    			MultipartEntity mulentity = null;
    			
	    		// k only takes the value 0, so the body runs once: the client with its 10-second
	    		// connection timeout is created on that pass, and the trailing continue ends the
	    		// loop.
	    		for(int k=0; k<1; k++) {	// 只提交一次
	    			if(k==0) {
	    		        upHttpclient = new DefaultHttpClient();
	    		        upHttpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); 
	    			}

	    	    	// Each value goes as a UTF-8 text part of a browser-compatible multipart form,
	    	    	// under the names token, account and password.
	    	    	mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	    	    	
	    	    	StringBody keyBody = new StringBody("YOUR_API_TOKEN", Charset.forName("UTF-8"));
	    	    	StringBody accountBody = new StringBody(account, Charset.forName("UTF-8"));
	    	    	StringBody passwordBody = new StringBody(password, Charset.forName("UTF-8"));
	    	    	mulentity.addPart("token", keyBody);
	    	    	mulentity.addPart("account", accountBody);
	    	    	mulentity.addPart("password", passwordBody);
	    	    	
	    	    	hPost.setEntity(mulentity);
	    	    	
	    	    	// 开始
	    	    	HttpResponse upResponse = upHttpclient.execute(hPost);
	    	    	
	    	    	if(upResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    	    		//取得响应的Entity 
	    	    		byte[] upBytes = EntityUtils.toByteArray(upResponse.getEntity());
	    	    		upResponse.getEntity().consumeContent();
	    	    		
	    	    		String upString;
	    	    		// A leading byte order mark that matches FileUtil.UTF8BOM is dropped
	    	    		// before decoding, so parsing starts at the JSON text. The length check
	    	    		// keeps the three index reads in range for replies shorter than three
	    	    		// bytes.
	    	    		if(upBytes.length>=3 && upBytes[0]==FileUtil.UTF8BOM[0] && upBytes[1]==FileUtil.UTF8BOM[1] && upBytes[2]==FileUtil.UTF8BOM[2]) {
	    	    			upString = new String(upBytes, 3, upBytes.length-3, "UTF-8");
	    	    		}
	    	    		else {
	    	    			upString = new String(upBytes, "UTF-8");
	    	    		}
	    	    		
	    	    		Log.d("##", "#" + upString);
	    	    		
	    	    		JSONObject json = JSONObject.parseObject(upString);
	    	    		String resultStr = json.getString("result");
	    	    		String statusStr = json.getString("status");
	    	    		boolean resultFlag = false;
	    	    		// Login counts as successful only when both result and status are the
	    	    		// string "1". A missing key yields null, which fails equals, so such a
	    	    		// reply falls to the else branch.
	    	    		if("1".equals(resultStr) && "1".equals(statusStr)) {
	    	    			resultFlag = true;
		    	    	}
	    	    		if(resultFlag) {
	    	    			JSONObject dataObj = json.getJSONObject("data");
	    	    			
	    	    			// The data object is kept twice: as a map on baseApp for use in
	    	    			// memory, and as JSON text under loginUser in preferences, committed
	    	    			// together with rememberFlag.
	    	    			HashMap<String, Object> user = CommonUtil.jsonToMap(dataObj);
	    	    			baseApp.loginUser = user;
	    	    			baseApp.isLogged = true;
	    	    			baseApp.rememberFlag = true;
	    	    			if(baseApp.rememberFlag) {
	    	    				String userStr = JSONObject.toJSONString(dataObj);
	    	    				preferEditor.putString("loginUser", userStr);
	    	    			}
	    	    			else {
	    	    				preferEditor.putString("loginUser", "");
	    	    			}
	    	    			preferEditor.putBoolean("rememberFlag", baseApp.rememberFlag);
	    	        		preferEditor.commit();
	    	        		
	    	        		// 统计
	    	        		MobclickAgent.onProfileSignIn((String) user.get("account"));
	    	        		
	    	        		result = "success";
	    	    		}
	    	    		else {
			    			// A failed reply with status "5" becomes invalidkey, which shows the
			    			// activation notice. Every other failure, including result "1" with a
			    			// different status, is reported as a wrong account or password.
			    			if("5".equals(statusStr)) {	// 该帐号尚未激活
			    				result = "invalidkey";
			    			}
			    			else {
			    				result = "formaterror";
			    			}
	    	    		}
	    	    	}
	    			
	    			// This runs for every status code, so a non-200 body is also consumed before
	    			// the client is shut down.
	    			upResponse.getEntity().consumeContent();
	    			if(k==0) continue;
	    			else break;
	    		}
	    	    	
    		}	
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    		finally {
    			// Runs on every exit path: aborting the request and shutting down the connection
    			// manager frees the connection whether the call succeeded, failed or threw.
    			if(hPost!=null) hPost.abort();
    			hPost = null;
    			if(upHttpclient!=null) upHttpclient.getConnectionManager().shutdown();
    		}
    			
    		return result;
        }
        
        @Override 
        protected void onProgressUpdate(Integer... p) {
        	
        }
        
        @Override 
        protected void onPostExecute(String s) {
            unWait();
            // Result code 18 with needReload true follows the same contract this activity forwards
            // in onActivityResult, so the caller knows to refresh after the login.
            if("success".equals(s)) {
        		show("登录成功！");
        		
        		Intent intent = new Intent(MeLoginActivity.this, MeMainActivity.class);
                
                Bundle bundle = new Bundle();
                bundle.putBoolean("needReload", true);
                intent.putExtras(bundle);
                
                setResult(18, intent);
                
                goBack();
        	}
        	else {
        		// Only failures reach this point, so the button is enabled again for another
        		// attempt; "error" falls through to the network-connection message.
        		submitBtn.setClickable(true);
    	    	submitBtn.setEnabled(true);
    	    	
    	    	if("invalidkey".equals(s)) {
    	    		makeAlertDialog("该帐号尚未激活。请进入您注册时填写的邮箱，并按提示激活您的帐号。");
    	    	}
    	    	else if("formaterror".equals(s)) {
    	    		show("帐号或密码错误，请重新填写！");
    	    	}
    	    	else show("无法提交信息，请检查网络连接！");
        	}
        }
	}
	
	
	
	/**
	 * Asks for confirmation before leaving: the negative button only closes the dialog, while the
	 * positive one closes it and then calls goBack.
	 */
	public void makeCancelDialog() {
		// 对话框
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(R.string.alert_ts);
		dlgBuilder.setMessage("信息还没有保存，确定退出吗？");
		dlgBuilder.setIcon(R.drawable.ic_dialog_alert_orange);
		
		dlgBuilder.setCancelable(true);
		dlgBuilder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
		});
		dlgBuilder.setPositiveButton(R.string.confirm,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					goBack();
				}
		});
					
		AlertDialog dlg = dlgBuilder.create();
		dlg.show();
		
		// 标题和分隔线着色
		int titleId = dlgBuilder.getContext().getResources()
					.getIdentifier("alertTitle", "id", "android");
			
		if(titleId!=0) {
			TextView alertTitle = (TextView) dlg.findViewById(titleId);
			alertTitle.setTextColor(getResources().getColor(R.color.text_color_orange));    				
		}
		
		int titleDividerId = dlgBuilder.getContext().getResources()
				.getIdentifier("titleDivider", "id", "android");

		if(titleDividerId!=0) {
			View titleDivider = dlg.findViewById(titleDividerId);
			titleDivider.setBackgroundColor(getResources().getColor(R.color.text_color_orange));
		}
	}
	
}
