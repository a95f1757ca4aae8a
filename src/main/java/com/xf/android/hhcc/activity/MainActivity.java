/*
 * Main menu screen that hides the action bar and binds three menu entries and two navigation
 * buttons. The config button opens MeMainActivity with request code 17, passing nowFlag as
 * fromFlag. onActivityResult acts on that request code: result 13 quits the app and result 14 logs
 * out. Back asks for confirmation through makeExitDialog instead of closing at once. MainTask
 * shows the wait dialog after creation and clears it when done.
 */
package com.xf.android.hhcc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.xf.android.hhcc.R;

/** Main Menu
 */
public class MainActivity extends DbActivity {
    TextView titleBarName;

    private LinearLayout typeItemLayoutNew;
    private LinearLayout typeItemLayoutSearch;
    private LinearLayout typeItemLayoutMail;

    private RadioButton navBtnMgr;
    private Button navBtnConfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Identifies this screen; it is sent as fromFlag to the screen opened by the config
        // button.
        nowFlag = "EXERCISEMAIN";
        setContentView(R.layout.exercise_main);
        actionBar = getSupportActionBar();
        actionBar.hide();
        infoTool = getInfoTool();
        titleBarName = (TextView) findViewById(R.id.title_bar_layout).findViewById(R.id.title_text_view);

        typeItemLayoutNew = (LinearLayout) findViewById(R.id.typeItemLayoutNew);
        typeItemLayoutSearch = (LinearLayout)findViewById(R.id.typeItemLayoutSearch);
        typeItemLayoutMail = (LinearLayout)findViewById(R.id.typeItemLayoutMail);

        navBtnMgr = (RadioButton)findViewById(R.id.navBtnMgr);
        navBtnConfig = (Button) findViewById(R.id.navBtnConfig);


        typeItemLayoutNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        typeItemLayoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        typeItemLayoutMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        navBtnMgr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        navBtnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(MainActivity.this,MeMainActivity.class);
                Bundle data = new Bundle();
                data.putString("fromFlag", nowFlag);
                intent.putExtras(data);
                // This request code must match the check in onActivityResult, or the returned
                // result is ignored.
                startActivityForResult(intent, 17);
                overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, and result codes other than 13 or 14, are ignored. Both
        // handled codes open the wait dialog first.
        if(requestCode==17){
            switch(resultCode){
            case 13:
                makeWaitDialog();
                show(R.string.alert_quited);
                finishApp();
                break;
            case 14:
                makeWaitDialog();
                makeLogout(false,true,2);
                break;
            default:
                break;
            }
        }
    }
    /**
     * Back is consumed and opens the exit dialog; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                makeExitDialog();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Started after onCreate, so the views are already bound.
        MainTask task = new MainTask();
        task.execute();
    }

    /**
     * Shows the wait dialog in onPreExecute and closes it with unWait in onPostExecute.
     */
    private class MainTask extends AsyncTask<Object, Integer, String> {
        private static final int PROGRESS_SET_FIELD = 1001;

        @Override
        protected void onPreExecute() {
            makeWaitDialog();
        }

        @Override
        protected String doInBackground(Object... params) {
            publishProgress(PROGRESS_SET_FIELD);
            return "success";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] == PROGRESS_SET_FIELD) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            unWait();
        }
    }

}
