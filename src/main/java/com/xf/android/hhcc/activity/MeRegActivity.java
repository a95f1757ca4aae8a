/*
 * Runs a registration screen that collects a name, login account, password (entered twice), mobile
 * number and email, checks them locally, and posts them as a multipart form to the upload server
 * in the background. After creation a chain of tasks runs: MainTask shows and clears a wait
 * dialog, then ReverseGeocodeTask asks the GeoCoder to reverse-geocode the inherited
 * latitude_baidu/longitude_baidu. The listener set in initMSearch stores the answer in location
 * and locationAc, which SubmitTask later reads to fill the location fields. The back key and the
 * cancel button both lead to a confirm-exit dialog. On success the activity returns result code
 * 21.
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
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.xf.android.hhcc.R;
import com.xf.utils.CommonUtil;
import com.xf.utils.FileUtil;

import java.nio.charset.Charset;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MeRegActivity extends DbActivity {
    TextView titleBarName;

    private EditText usernameTv;
    private EditText accountTv;
    private EditText phoneTv;
    private EditText emailTv;
    private EditText pwdTv;
    private EditText pwdConfirmTv;
    private Button cancelBtn;
    private Button submitBtn;

    /**
     * Created lazily in initMSearch and released in onDestroy; ReverseGeocodeTask only issues a
     * request while it is non-null.
     */
    private GeoCoder   mSearch = null;
    /**
     * Province and city joined with no separator; stays null until a reverse geocode succeeds, and
     * SubmitTask passes it through CommonUtil.N2B before sending.
     */
    private String     location     = null;
    /**
     * Full address parts from the last successful reverse geocode; while null, SubmitTask sends
     * last_location as an empty string.
     */
    private ReverseGeoCodeResult.AddressComponent locationAc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.me_reg);

        actionBar = getSupportActionBar();
        actionBar.hide();

        titleBarName = (TextView) findViewById(R.id.title_text_view);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        submitBtn = (Button) findViewById(R.id.submitBtn);

        usernameTv = (EditText) findViewById(R.id.usernameTv);
        accountTv = (EditText) findViewById(R.id.accountTv);
        phoneTv = (EditText) findViewById(R.id.phoneTv);
        emailTv = (EditText) findViewById(R.id.emailTv);
        pwdTv = (EditText) findViewById(R.id.pwdTv);
        pwdConfirmTv = (EditText) findViewById(R.id.pwdConfirmTv);

        titleBarName.setSingleLine(true);
        titleBarName.setText("注册");

        // Must run before onPostCreate starts the task chain, so the listener is attached before
        // reverseGeoCode is requested.
        initMSearch();

        cancelBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                makeCancelDialog();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * onPostCreate runs after onCreate, so the GeoCoder and its listener already exist when the
     * task chain begins.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        (new MainTask()).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning child activity sets otherPageFlag and clears adFlag; requestCode,
        // resultCode and data are not read.
        otherPageFlag = true;
        adFlag = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so on first start the listener set there is
        // replaced by an equivalent new one; a GeoCoder is never created here.
        if(mSearch != null){
            initMSearch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSearch != null) {
            mSearch.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        // Back returns true so the activity does not close directly; only the dialog's confirm
        // button calls goBack, while other keys keep default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                makeCancelDialog();

                flag = true;

                break;
            }
            default: {
                flag = super.onKeyDown(keyCode, event);

                break;
            }
        }

        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from showing.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Fields are checked in a fixed order and the first failure sets info and stops; for example
     * name "Li", account "li01", password "abc12" fails the length check (5 < 6) before the
     * confirmation is looked at. Only when every check passes is SubmitTask started, and it reads
     * the fields again in its own onPreExecute.
     */
    public void submit() {
        boolean flag = false;
        String info = "";
        String username = usernameTv.getText().toString();
        String account = accountTv.getText().toString();
        String phone = phoneTv.getText().toString();
        String email = emailTv.getText().toString();
        String pwd = pwdTv.getText().toString();
        String pwdConfirm = pwdConfirmTv.getText().toString();

        if (!CommonUtil.checkNB(username)) {
            info = "请输入您的姓名或昵称！";
        } else if (!CommonUtil.checkNB(account)) {
            info = "请输入登录帐号！";
        } else if (!CommonUtil.checkNB(pwd)) {
            info = "请输入密码！";
        } else if (pwd.length() < 6) {
            info = "密码至少6位！";
        } else if (!CommonUtil.checkNB(pwdConfirm)) {
            info = "请再次输入密码！";
        } else if (!pwd.equals(pwdConfirm)) {
            info = "两次输入的密码不一致，请检查！";
        } else if (!CommonUtil.checkNB(phone)) {
            info = "请输入手机号！";
        } else if (!isMobile(phone)) {
            info = "手机号格式错误！";
        } else if (!CommonUtil.checkNB(email)) {
            info = "请输入电子邮箱地址！";
        } else if (!isEmailAddr(email)) {
            info = "电子邮箱地址格式错误！";
        } else {
            flag = true;
        }

        if (!flag) {
            // Every failing branch sets a non-empty message, so the alert shows whenever flag is
            // false.
            if (CommonUtil.checkNB(info)) {
                makeAlertDialog(info);
            }
        } else {
            (new SubmitTask()).execute();
        }
    }

    /**
     * 有效的手机格式
     */
    public static boolean isMobile(String mobiles) {
        String telRegex = "^[1][3,4,5,7,8][0-9]{9}$";   /*验证手机号码**^[1][3,4,5,7,8][0-9]{9}$**;表示以1开头，第二位可能是3/4/5/7/8等的任意一个，在加上后面的[0-9]{9}共11位数*/
        // matches() must cover the whole string, so "13812345678" passes while "12812345678"
        // (second digit 2) or a number with spaces around it fails.
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }
    /**验证邮箱**"^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]+)+$"*/
    public static boolean isEmailAddr(String emails){
        String emailRegex = "^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]+)+$";
        return Pattern.compile(emailRegex).matcher(emails).matches();
    }

    /**
     * Cancel only closes the dialog; confirm closes it and calls goBack. Since the dialog is
     * cancelable, tapping outside or pressing back dismisses it like cancel.
     */
    public void makeCancelDialog() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MeRegActivity.this);

        dlgBuilder.setTitle(R.string.alert_ts);
        dlgBuilder.setMessage("信息还没有保存，确定退出吗？");
        dlgBuilder.setIcon(R.drawable.ic_dialog_alert_orange);
        dlgBuilder.setCancelable(true);
        dlgBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlgBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                MeRegActivity.this.goBack();
            }
        });

        AlertDialog dlg = dlgBuilder.create();

        // The title and divider views exist only once show() has built the layout, so styling must
        // come after this call.
        dlg.show();

        // Set alert title text color
        int titleId = dlgBuilder.getContext().getResources().getIdentifier("alertTitle", "id", "android");

        // getIdentifier returns 0 when the platform has no such internal id, and the view may also
        // be missing under some themes, so both steps are guarded.
        if (titleId != 0) {
            TextView alertTitle = (TextView) dlg.findViewById(titleId);

            if (alertTitle != null) {
                alertTitle.setTextColor(getResources().getColor(R.color.text_color_orange));
            }
        }

        // Set alert title divider color
        int titleDividerId = dlgBuilder.getContext().getResources().getIdentifier("titleDivider", "id", "android");

        if (titleDividerId != 0) {
            View titleDivider = dlg.findViewById(titleDividerId);

            if (titleDivider != null) {
                titleDivider.setBackgroundColor(getResources().getColor(R.color.text_color_orange));
            }
        }
    }

    // Reverse Geocode

    public void initMSearch() {
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
        }

        // Forward geocode results are ignored; on a null or failed reverse result, location and
        // locationAc keep their earlier values.
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {}
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    getString(R.string.info_unknow);
                } else {
                    ReverseGeoCodeResult.AddressComponent ac = result.getAddressDetail();

                    // For example province "A" and city "B" give location "AB".
                    location = ac.province + ac.city;
                    locationAc = ac;

                    Log.d("---", "#" + location);
                }
            }
        };

        // Replaces any listener attached earlier, so repeated calls leave exactly one active.
        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    /****** Inner Class ******/

    // Main Task

    private class MainTask extends AsyncTask<Object, Integer, String> {
        /**
         * Both codes reach onProgressUpdate, where each case does nothing.
         */
        private static final int PROGRESS_SET_FIELD = 1001;
        private static final int PROGRESS_MAKE_LIST = 1002;

        @Override
        protected void onPreExecute() {
            makeWaitDialog();
        }

        @Override
        protected String doInBackground(Object... params) {
            String result = "success";

            publishProgress(PROGRESS_MAKE_LIST);

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            switch (values[0]) {
                case PROGRESS_SET_FIELD: {
                    break;
                }

                case PROGRESS_MAKE_LIST: {
                    break;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread: the wait dialog is cleared before the reverse geocode step is
            // started.
            unWait();

            (new ReverseGeocodeTask()).execute();
        }
    }

    // Reverse Task

    private class ReverseGeocodeTask extends AsyncTask<Object, Integer, String> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(Object... params) {
            String result = "success";

            // The background step only calls doWait(1000); the request itself is issued in
            // onPostExecute on the UI thread.
            doWait(1000);

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {}

        @Override
        protected void onPostExecute(String result) {
            if (mSearch != null) {
                // Uses the coordinates held at this moment; the answer arrives asynchronously in
                // the listener, so a submit made before then sends location as N2B of null and an
                // empty last_location.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude_baidu, longitude_baidu)));
            }
        }
    }

    // Submit Task

    private class SubmitTask extends AsyncTask<Object, Integer, String> {
        // read on the UI thread before the request starts
        private String username, account, password, mobilephone, email;

        @Override
        protected void onPreExecute() {
            // View text is read here on the UI thread because doInBackground must not touch the
            // views.
            username = usernameTv.getText().toString();
            account = accountTv.getText().toString();
            password = pwdTv.getText().toString();
            mobilephone = phoneTv.getText().toString();
            email = emailTv.getText().toString();
            makeWaitDialog("正在注册，请稍候…");

            // The button stays disabled while the request runs to block duplicate submits;
            // onPostExecute re-enables it only on failure.
            submitBtn.setClickable(false);
            submitBtn.setEnabled(false);
        }

        @Override
        protected String doInBackground(Object... params) {
            // Stays "error" unless a 200 response maps to one of the known outcomes.
            String result = "error";
            DefaultHttpClient client = null;
            HttpPost httppost = null;

            try {
                String lat = "" + latitude_baidu;
                String lng = "" + longitude_baidu;
                String last_location = "";

                // Writes the converted value back to the shared field, so later submits see the
                // converted value too.
                location = CommonUtil.N2B(location);

                if (locationAc != null) {
                    // TreeMap sorts keys, so the JSON lists city, district, province, streetName,
                    // streetNumber in that order.
                    TreeMap<String, String> curLocationMap = new TreeMap<String, String>();

                    curLocationMap.put("province", CommonUtil.N2B(locationAc.province));
                    curLocationMap.put("city", CommonUtil.N2B(locationAc.city));
                    curLocationMap.put("district", CommonUtil.N2B(locationAc.district));
                    curLocationMap.put("streetName", CommonUtil.N2B(locationAc.street));
                    curLocationMap.put("streetNumber", CommonUtil.N2B(locationAc.streetNumber));

                    last_location = JSONObject.toJSONString(curLocationMap);
                }

                // Host comes from the url_upload_default string resource; the path is fixed as
                // s_submitstudent.action.
                httppost = new HttpPost(("http://" + getString(R.string.url_upload_default) + "/" + "s_submitstudent" + ".action"));

                client = new DefaultHttpClient();

                // This limits only connection setup to 10000 ms.
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

                HttpResponse response;
                // Each form value goes as a separate UTF-8 string part.
                MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                mulentity.addPart("token", new StringBody("YOUR_API_TOKEN", Charset.forName(HTTP.UTF_8)));
                mulentity.addPart("username", new StringBody(username, Charset.forName(HTTP.UTF_8)));
                mulentity.addPart("account", new StringBody(account, Charset.forName(HTTP.UTF_8)));
                mulentity.addPart("password", new StringBody(password, Charset.forName(HTTP.UTF_8)));
                mulentity.addPart("mobilephone", new StringBody(mobilephone, Charset.forName(HTTP.UTF_8)));
                mulentity.addPart("email", new StringBody(email, Charset.forName(HTTP.UTF_8)));
                mulentity.addPart("lat", new StringBody(lat, Charset.forName(HTTP.UTF_8)));
                mulentity.addPart("lng", new StringBody(lng, Charset.forName(HTTP.UTF_8)));
                mulentity.addPart("location", new StringBody(location, Charset.forName(HTTP.UTF_8)));
                mulentity.addPart("last_location", new StringBody(last_location, Charset.forName(HTTP.UTF_8)));

                httppost.setEntity(mulentity);

                // 发出用户注册请求

                response = client.execute(httppost);

                // 获取返回的注册应答

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // Reads the whole body into memory before decoding.
                    byte[] bytes = EntityUtils.toByteArray(response.getEntity());

                    response.getEntity().consumeContent();

                    String rsp = null;

                    // Skip a leading UTF-8 BOM if present
                    if (bytes.length >= 3 && bytes[0] == FileUtil.UTF8BOM[0] && bytes[1] == FileUtil.UTF8BOM[1] && bytes[2] == FileUtil.UTF8BOM[2]) {
                        // With a BOM, a 10-byte body decodes from offset 3 as 7 bytes.
                        rsp = new String(bytes, 3, (bytes.length - 3), "UTF-8");
                    } else {
                        rsp = new String(bytes, "UTF-8");
                    }

                    Log.d("##", "#" + rsp);

                    // A body that is not JSON makes fastjson throw, and the catch then leaves
                    // result at "error".
                    JSONObject jsonRsp = JSONObject.parseObject(rsp);
                    String resultRsp = jsonRsp.getString("result");
                    String statusRsp = jsonRsp.getString("status");
                    boolean flag = false;

                    // Success needs both result and status equal to "1"; statuses 3, 4 and 5
                    // report a taken account, phone or email, and anything else leaves "error".
                    if ("1".equals(resultRsp) && "1".equals(statusRsp)) { // 注册成功
                        flag = true;
                    }

                    if (flag) {
                        result = "success";
                    } else if ("3".equals(statusRsp)) {
                        result = "3";
                    } else if ("4".equals(statusRsp)) {
                        result = "4";
                    } else if ("5".equals(statusRsp)) {
                        result = "5";
                    }
                }

                // Also runs for non-200 responses, so their body is consumed before returning.
                response.getEntity().consumeContent();

                return result;
            } catch (Exception e) {
                // The exception is only printed; the method returns whatever result held when it
                // was thrown.
                e.printStackTrace();
            } finally {
                // Runs on every path, including after the return inside the try, so the request is
                // aborted and the client's connections are shut down each time.
                if (httppost != null) {
                    httppost.abort();
                }
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {}

        @Override
        protected void onPostExecute(String result) {
            // Clears the dialog opened in onPreExecute before any message or navigation.
            unWait();

            if ("success".equals(result)) {
                show("信息提交成功！");

                Intent intent = new Intent(MeRegActivity.this, MeLoginActivity.class);

                // The caller receives result code 21 with an intent naming MeLoginActivity, set
                // before goBack closes this screen.
                MeRegActivity.this.setResult(21, intent);

                MeRegActivity.this.goBack();
            } else {
                // Re-enabled so the user can correct the fields and send again.
                submitBtn.setClickable(true);
                submitBtn.setEnabled(true);

                if ("3".equals(result)) {
                    makeAlertDialog("该登录帐号已经被注册，请重新填写！");
                } else if ("4".equals(result)) {
                    makeAlertDialog("该手机号已经被注册，请重新填写！");
                } else if ("5".equals(result)) {
                    makeAlertDialog("该邮箱已经被注册，请重新填写！");
                } else {
                    // Covers "error", meaning a network failure, a non-200 status, a parse failure
                    // or an unknown status value.
                    show("无法提交数据，请重新提交！");
                }
            }
        }
    }
}
