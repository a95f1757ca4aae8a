/*
 * Shows the About screen with the app version name, with the action bar hidden. The title-bar back
 * button and the hardware back key both call goBack. Once creation finishes, MainTask shows a wait
 * dialog and dismisses it after its background step.
 */
package com.xf.android.hhcc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.xf.android.hhcc.R;
import com.xf.utils.CommonUtil;

public class MeAboutActivity extends DbActivity {
	
	ImageButton backBtn;
	TextView titleBarName;
	private TextView versionTv;
	private TextView copyrightTv;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.me_about);
        actionBar = getSupportActionBar();
        actionBar.hide();
        Intent intent = getIntent();
        intent.getExtras();
        
        //[设置]bar
        backBtn = (ImageButton)findViewById(R.id.backBtn);
        titleBarName = (TextView)findViewById(R.id.title_text_view);
        versionTv = (TextView)findViewById(R.id.versionTv);
        copyrightTv = (TextView)findViewById(R.id.copyrightTv);
    	titleBarName.setSingleLine(true);
    	titleBarName.setText("关于");
    	// The version shown is the app_versionName string resource prefixed with "V".
    	versionTv.setText("V" + getString(R.string.app_versionName));
        backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	// Starts the task in onPostCreate, so the layout and its views are already set up by
    	// onCreate.
    	new MainTask().execute();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSupOnKeyDown = true; // true can prevent the event be sent to the window
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is fully handled by goBack, and returning true stops the default finish.
			goBack();
			break;
		default:
			// Other keys keep the default handling and its return value.
			isSupOnKeyDown = super.onKeyDown(keyCode, event);
			break;
		}
		return isSupOnKeyDown;		
	}
	
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false here and in onPrepareOptionsMenu keeps any options menu from showing.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
    
	@Override
	public void onResume() {
	    super.onResume();
	}
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
    }

	private class MainTask extends AsyncTask<Object, Integer, String> {
		private static final int PROGRESS_SET_FIELD     = 1001;
		private static final int PROGRESS_MAKE_LIST = 1002;
		
		@Override
		protected void onPreExecute() {
	        // makeWaitDialog here is paired with unWait in onPostExecute, so the dialog spans the
	        // whole task.
	        makeWaitDialog();
		}

		@Override
		protected String doInBackground(Object... params) {
			
			// Only PROGRESS_MAKE_LIST is published, and it falls through to the default break.
			publishProgress(PROGRESS_MAKE_LIST);
			
			return "success";
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
	        switch (progress[0]) {
	        case PROGRESS_SET_FIELD:
		        versionTv.setText(String.format("V%s", getString(R.string.app_versionName)));
		        copyrightTv.setText(String.format("©%s Example Corp.", CommonUtil.getDT("yyyy")));
		        break;
	        case PROGRESS_MAKE_LIST:
	        default:
	        	break;
	        }
		}

		@Override
		protected void onPostExecute(String result) {
			unWait();
		}
	}
}
