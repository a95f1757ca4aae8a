/*
 * Screen for editing five settings that must each be a positive whole number. After creation,
 * MainTask takes the shared CommonParam.infoConfig map and fills the fields on the UI thread.
 * Submit validates every field with checkFields, then makeSubmitDialog shows a blocking spinner
 * and runs SaveInfoTask. SaveInfoTask writes each value through updateSysconfigValue and also into
 * the same map. The isUploading flag and the disabled submit button keep a second save from
 * starting while one runs.
 */
package com.xf.android.hhcc.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xf.android.hhcc.R;
import com.xf.utils.CommonParam;

import java.util.HashMap;
import java.util.regex.Pattern;

/** 收集数据设置
 */
public class InfoConfigActivity extends DbActivity {

    Button backBtn;
    TextView titleBarName;

    private EditText receiveAlertMinuteTv;
    private EditText receiveAlertDayTv;
    private EditText receivePicDayTv;
    private EditText mapFirstTv;
    private EditText mapOtherTv;

    private Button submitBtn;

    /**
     * Same map object as CommonParam.infoConfig once MainTask has run; SaveInfoTask puts into it,
     * so it must be set before any save.
     */
    private HashMap<String, Object> infoConfig;

    /**
     * Built on the first submit and reused for later ones.
     */
    private ProgressDialog saveInfoDlg = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_config);
        actionBar = getSupportActionBar();
        actionBar.hide();
        infoTool = getInfoTool();

        backBtn = (Button) findViewById(R.id.backBtn);
        titleBarName = (TextView) findViewById(R.id.title_bar_layout).findViewById(R.id.title_text_view);
        submitBtn = (Button) findViewById(R.id.submitBtn);

        receiveAlertMinuteTv = (EditText) findViewById(R.id.receiveAlertMinuteTv);
        receiveAlertDayTv = (EditText) findViewById(R.id.receiveAlertDayTv);
        receivePicDayTv = (EditText) findViewById(R.id.receivePicDayTv);
        mapFirstTv = (EditText) findViewById(R.id.mapFirstTv);
        mapOtherTv = (EditText) findViewById(R.id.mapOtherTv);

        titleBarName.setSingleLine(true);
        titleBarName.setText(R.string.config_monitory);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // While a save runs, isUploading is true and taps are ignored. Otherwise the
                // button is disabled before validation, so a double tap cannot start two saves,
                // and it is enabled again only when validation fails.
                if(!isUploading){
                    ((Button)arg0).setClickable(false);
                    if(checkFields()){
                        makeSubmitDialog();
                    }else{
                        ((Button)arg0).setClickable(true);
                    }
                }
            }
        });
    }
    /**
     * Back is handled by goBack and reported as consumed; every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * Loading starts here, after onCreate has bound every field that MainTask writes to.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MainTask task = new MainTask();
        task.execute();
    }
    public boolean checkFields() {
        return checkFields(true);
    }

    /**
     * Checks the fields top to bottom and stops at the first one that is empty or does not match.
     * That field's hint becomes the message, so only one problem is reported per call. With
     * alertFlag false nothing is shown and only the result is returned.
     */
    public boolean checkFields(boolean alertFlag) {
        boolean validFlag = false;
        String alertMsg = "";

        String receiveAlertMinute = receiveAlertMinuteTv.getText().toString();
        String receiveAlertDay = receiveAlertDayTv.getText().toString();
        String receivePicDay = receivePicDayTv.getText().toString();
        String mapFirstLevel = mapFirstTv.getText().toString();
        String mapOtherLevel = mapOtherTv.getText().toString();

        if(!(receiveAlertMinute.length()!=0&&isInteger(receiveAlertMinute)))
        {
            alertMsg = receiveAlertMinuteTv.getHint().toString();
        }else if(!(receiveAlertDay.length()!=0&&isInteger(receiveAlertDay)))
        {
            alertMsg = receiveAlertDayTv.getHint().toString();
        }else if(!(receivePicDay.length()!=0&&isInteger(receivePicDay)))
        {
            alertMsg = receivePicDayTv.getHint().toString();
        }else if(!(mapFirstLevel.length()!=0&&isInteger(mapFirstLevel)))
        {
            alertMsg = mapFirstTv.getHint().toString();
        }else if(!(mapOtherLevel.length()!=0&&isInteger(mapOtherLevel)))
        {
            alertMsg = mapOtherTv.getHint().toString();
        }else
        {
            validFlag = true;
        }
        // A failing field whose hint is empty gives no message, though false is still returned.
        if(!validFlag&&alertFlag&&alertMsg.length()>0){
            show(alertMsg);
        }
        return validFlag;
    }
    /**
     * Accepts only positive whole numbers without leading zeros: "10" matches, while "0", "05",
     * "-3" and "1.5" do not. The pattern is compiled again on each call.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[1-9]+[0-9]*$");
        return pattern.matcher(str).matches();
    }
    /**
     * Shows the saving spinner and then starts SaveInfoTask. The dialog cannot be cancelled, so it
     * stays up until the task dismisses it.
     */
    public void makeSubmitDialog() {
        if (saveInfoDlg == null) {
            saveInfoDlg = new ProgressDialog(this);
            saveInfoDlg.setTitle(R.string.record_save);
            saveInfoDlg.setMessage(getString(R.string.alert_saveinfo_message));
            saveInfoDlg.setMax(10);
            saveInfoDlg.setCancelable(false);
            saveInfoDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            saveInfoDlg.setProgress(0);
            saveInfoDlg.setIndeterminate(true);
            saveInfoDlg.setIcon(R.drawable.disk);
            saveInfoDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

                // swallow every key while saving
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    return true;
                }
            });
        }
        saveInfoDlg.show();
        SaveInfoTask saveInfoTask = new SaveInfoTask();
        saveInfoTask.execute();
    }
    /**
     * Loads the stored settings into the form and shows the wait dialog while it does so.
     */
    private class MainTask extends AsyncTask<Object, Integer, String> {
        private static final int PROGRESS_SET_FIELD = 1001;

        @Override
        protected void onPreExecute() {
            makeWaitDialog();
        }

        @Override
        protected String doInBackground(Object... params) {

            // Only the reference is taken here. The fields are filled in onProgressUpdate because
            // views may only be touched on the UI thread.
            infoConfig = CommonParam.infoConfig;

            publishProgress(PROGRESS_SET_FIELD);
            return "success";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] == PROGRESS_SET_FIELD) {
                // Each value is cast to String, so the map must hold strings under these keys.
                receiveAlertMinuteTv.setText((String) infoConfig
                        .get("ALERT_MINUTE"));
                receiveAlertDayTv.setText((String) infoConfig
                        .get("ALERT_DAY"));
                receivePicDayTv.setText((String) infoConfig
                        .get("PIC_DAY"));
                mapFirstTv.setText((String) infoConfig
                        .get("MAP_FIRST_LEVEL"));
                // This key ends in an equals sign, and SaveInfoTask uses the same text when
                // saving; both places must change together.
                mapOtherTv.setText((String) infoConfig
                        .get("MAP_OTHER_LEVEL="));
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the wait dialog opened in onPreExecute.
            unWait();
        }
    }
    /**
     * Saves the form values, updates the shared map, and then leaves the screen on success.
     */
    private class SaveInfoTask extends AsyncTask<Object, Integer, String> {
        private static final int PROGRESS_SUBMITING = 0;

        @Override
        protected void onPreExecute() {
            // Set before the background work starts, so submit taps are ignored until
            // onPostExecute clears it.
            isUploading = true;
        }

        @Override
        protected String doInBackground(Object... params) {
            publishProgress(PROGRESS_SUBMITING);
            // Each value is written twice: to storage through updateSysconfigValue and into
            // infoConfig, so code reading the shared map sees the new values without reloading.
            updateSysconfigValue("ALERT_MINUTE",receiveAlertMinuteTv.getText().toString());
            updateSysconfigValue("ALERT_DAY",receiveAlertDayTv.getText().toString());
            updateSysconfigValue("PIC_DAY",receivePicDayTv.getText().toString());
            updateSysconfigValue("MAP_FIRST_LEVEL",mapFirstTv.getText().toString());
            updateSysconfigValue("MAP_OTHER_LEVEL=",mapOtherTv.getText().toString());

            infoConfig.put("ALERT_MINUTE",receiveAlertMinuteTv.getText().toString());
            infoConfig.put("ALERT_DAY",receiveAlertDayTv.getText().toString());
            infoConfig.put("PIC_DAY",receivePicDayTv.getText().toString());
            infoConfig.put("MAP_FIRST_LEVEL",mapFirstTv.getText().toString());
            infoConfig.put("MAP_OTHER_LEVEL=",mapOtherTv.getText().toString());

            String retMsg = "success";
            // past the dialog's max, so the dialog gets dismissed
            publishProgress(11);
            return retMsg;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // A value of 0 refreshes the saving message. Any value at or above the dialog max,
            // here 11 against 10, resets and dismisses the spinner.
            if (values[0] == PROGRESS_SUBMITING) {
                saveInfoDlg.setProgress(values[0]);
                saveInfoDlg.setMessage(getString(R.string.alert_saveinfo_message));
            } else if (values[0] >= saveInfoDlg.getMax()) {
                saveInfoDlg.setProgress(0);
                saveInfoDlg.dismiss();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the screen is left, so the submit button is not enabled again. Otherwise
            // the spinner is closed, an alert is shown and submit is enabled again for a retry.
            if ("success".equals(result)) {
                show(R.string.alert_saveinfo_success);
                goBack();
            } else {
                saveInfoDlg.setProgress(0);
                saveInfoDlg.dismiss();
                makeAlertDialog(R.string.alert_saveinfo_fail);
                submitBtn.setClickable(true);
            }

            // Cleared in both branches so that a later submit is accepted.
            isUploading = false;
        }
    }
}
