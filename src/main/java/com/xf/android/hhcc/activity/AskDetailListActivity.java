/*
 * Loads and shows the detail rows of one question, whose id comes from the infoObj extra, in a
 * pull-to-refresh list where each row can carry a picture grid. onPostCreate starts MainTask,
 * which binds listItems to an AskDetailListAdapter, installs the pull and scroll listeners, and
 * then launches a SearchTask of type "header". A pull launches another header search, and reaching
 * the bottom launches a "footer" search for the next page. SearchTask posts to the server in the
 * background, keeps parsed rows in its own list and merges them into the shared listItems in
 * onPostExecute, while isConnecting keeps the pull and scroll listeners from starting a second
 * search meanwhile. The first row of a header result sets the answer button's label and is what
 * that button sends to AnswerActivity, and a reload request from that screen is passed on through
 * goBack with result code 11.
 */
package com.xf.android.hhcc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.xf.android.hhcc.R;
import com.xf.android.hhcc.adapter.AskDetailListAdapter;
import com.xf.android.hhcc.adapter.AskDetailPicGridAdapter;
import com.xf.utils.CommonUtil;
import com.xf.utils.FileUtil;

import eu.erikw.PullToRefreshListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 提问详情列表
 */
public class AskDetailListActivity extends DbActivity {
    /**
     * Static and synchronized, so it is shared by every instance of this activity and by any
     * thread. A URI added here gets the 500 ms fade-in only on its first successful load; later
     * loads of the same URI appear without it.
     */
    public static List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());
    /**
     * Set true in SearchTask.onPreExecute and back to false in its onPostExecute. The
     * pull-to-refresh and scroll listeners check it, so neither starts a search while one is
     * running.
     */
    boolean isConnecting = false;

    /**
     * Question record passed in the infoObj extra. Only its "ids" value is read, as the questionId
     * sent with every search.
     */
    private HashMap<String, Object> infoObj;
    private PullToRefreshListView listView;
    /**
     * Rows shown by the list adapter, each a map with a single "info" key holding one parsed
     * server object. After a header search, row 0 is the question that the answer button uses. A
     * footer search reads the last row to find where the next page starts.
     */
    private ArrayList<HashMap<String, Object>> listItems;
    /**
     * Set when MainTask binds the list. SearchTask.onPostExecute notifies it after merging rows
     * and skips that step while it is still null.
     */
    private AskDetailListAdapter recListAdapter;
    ImageButton backBtn;
    private Button answerBtn;
    TextView titleBarName;

    AsyncTask<Object, Integer, String> mainTask;
    /**
     * Holds only the most recently started search, which is the one onDestroy cancels.
     */
    AsyncTask<Object, Integer, String> searchTask;

    /**
     * From the meFlag extra, default false. goBack uses it to choose which screen class its result
     * intent names.
     */
    private boolean meFlag;
    /**
     * Both option sets cache in memory and on disk, show transparent placeholders while loading,
     * for empty URIs and on failure, and decode to RGB_565. This one rounds corners by 8 and is
     * used by the picture grid.
     */
    DisplayImageOptions displayImageOptions;
    /**
     * Same settings with corner radius 45, used for the user avatar in each row.
     */
    DisplayImageOptions displayImageOptions_head;

    /**
     * Becomes true once AnswerActivity reports needReload. goBack passes it back as the needReload
     * extra.
     */
    private boolean askListNeedReload;
    /**
     * Picture-grid column count, chosen in onCreate from screenWidth. It is also used to compute
     * each grid's height.
     */
    private int numColumns = 0;

    /**
     * Reads the extras, wires the back and answer buttons and prepares the image options. No data
     * is loaded here; loading starts in onPostCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ask_detail_page);

        // The action bar is hidden, and the layout's own title bar with backBtn and
        // title_text_view is used instead.
        actionBar = getSupportActionBar();
        actionBar.hide();

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        infoObj = (HashMap<String, Object>) data.getSerializable("infoObj");
        meFlag = data.getBoolean("meFlag", false);

        // 事件注册
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        titleBarName = (TextView) findViewById(R.id.title_text_view);

        answerBtn = (Button) findViewById(R.id.answerBtn);
        listView = (PullToRefreshListView) findViewById(R.id.infoList);
        titleBarName.setSingleLine(true);
        titleBarName.setText("提问详情");

        // The on-screen back button takes the same goBack path as the hardware back key, so both
        // set the result before leaving.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        answerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the header search has filled listItems there is no question to answer.
                if (listItems.size() == 0) {
                    return;
                }
                // Opens AnswerActivity for the question held in row 0.
                Intent intent = new Intent(AskDetailListActivity.this,
                        AnswerActivity.class);

                Bundle data = new Bundle();
                // Row 0 holds the question itself, and its info map is sent whole as questionObj.
                HashMap<String, Object> qInfo = (HashMap<String, Object>) listItems
                        .get(0).get("info");
                data.putSerializable("questionObj", qInfo);
                String qUserId=(String)qInfo.get("userId");
                String answerType="1";
                // answerType is "0" when the logged-in user's ids equals the question's userId and
                // "1" otherwise. SearchTask uses the same comparison to choose the button's label.
                if(baseApp.loginUser.get("ids").equals(qUserId)){
                    answerType="0";
                }
                data.putString("answerType", answerType);

                intent.putExtras(data);
                // Request code 14 is what onActivityResult checks to catch a needReload reply from
                // AnswerActivity.
                startActivityForResult(intent, 14);
                overridePendingTransition(R.anim.activity_slide_left_in,
                        R.anim.activity_slide_left_out);
            }
        });

        // 事件处理
        // --------------------------------------------------
        // ---准备显示照片

        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent_pic)
                .showImageForEmptyUri(R.drawable.transparent_pic)
                .showImageOnFail(R.drawable.transparent_pic).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(8)).build();
        displayImageOptions_head = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent_pic)
                .showImageForEmptyUri(R.drawable.transparent_pic)
                .showImageOnFail(R.drawable.transparent_pic).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(45)).build();

        // 处理grid column个数
        if (screenWidth < 500) {
            // Example: a screenWidth of 480 gives 2 columns, and 720 gives 3.
            numColumns = 2;
        } else {
            numColumns = 3;
        }

        askListNeedReload = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Loading begins here, after onCreate has found listView, because MainTask.onPreExecute
        // uses listView right away.
        super.onPostCreate(savedInstanceState);

        // 开始主工作
        mainTask = new MainTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles only the answer screen's reply (request 14) with result code 11. These are the
        // codes this class uses itself: 14 when it starts AnswerActivity and 11 as its own result
        // code in goBack.
        if (requestCode == 14) {
            if (resultCode == 11) {
                Bundle b = intent.getExtras();
                boolean needReload = b.getBoolean("needReload", false);

                if (needReload) {
                    // 重新加载提问列表
                    askListNeedReload = true;
                    // A reload marks the caller for reload as well and reruns the header search,
                    // whose result replaces listItems wholesale.
                    searchTask = new SearchTask().execute("header", false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 停止任务
        if (mainTask != null) {
            // cancel(true) also interrupts the worker thread. AsyncTask then runs onCancelled
            // instead of onPostExecute for a cancelled task.
            mainTask.cancel(true);
        }

        if (searchTask != null) {
            searchTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean resultFlag = false;

        switch (keyCode) {
            // Back is consumed by returning true after goBack, so the result intent is set before
            // leaving. Other keys go to the default handling.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                resultFlag = true;
                break;
            default:
                resultFlag = super.onKeyDown(keyCode, event);
                break;
        }

        return resultFlag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false from both menu callbacks means no options menu is shown.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return false;
    }

    @Override
    public void goBack() {
        // 返回并传入数据
        Intent intent = null;
        // The result intent names MeQNAActivity when the screen was opened with meFlag, and
        // AskMainActivity otherwise.
        if (meFlag) {
            intent = new Intent(this, MeQNAActivity.class);
        } else {
            intent = new Intent(this, AskMainActivity.class);
        }

        Bundle data = new Bundle();
        data.putBoolean("needReload", askListNeedReload);
        intent.putExtras(data);

        // Result code 11 with needReload is the same contract that onActivityResult expects from
        // AnswerActivity.
        setResult(11, intent);
        super.goBack();
    }

    @Override
    public void resetListData() {
        // 清除ListView adapter
        if (listView != null) {
            // Tells the list adapter its data is invalid before the backing list is emptied.
            SimpleAdapter recListAdapter = (SimpleAdapter) listView
                    .getAdapter();
            if (recListAdapter != null) {
                recListAdapter.notifyDataSetInvalidated();
            }
        }

        // 清空内存数据
        if (listItems != null) {
            // listItems is emptied in place rather than set to null, so later size() checks, such
            // as the answer button's, keep working.
            listItems.clear();
        }
    }

    /**
     * 处理图片表格
     */
    public AskDetailPicGridAdapter processGrid(GridView listView,
                                               ArrayList<HashMap<String, Object>> listItems) {

        // Builds one grid adapter per row's GridView, binding each picture map under "info" to
        // itemImage. The adapter is set on the grid and also returned to the caller.
        AskDetailPicGridAdapter recGridAdapter = new AskDetailPicGridAdapter(
                getApplicationContext(), listItems,
                R.layout.ask_detail_page_grid_item, new String[]{"info"},
                new int[]{R.id.itemImage});

        listView.setAdapter(recGridAdapter);

        // The binder handles only ImageView children and returns false for any other view.
        recGridAdapter.setViewBinder(new AskDetailPicGridAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                boolean resultFlag = false;
                if (view instanceof ImageView) {
                    resultFlag = true;
                    final ImageView imageView = (ImageView) view;
                    final HashMap<String, Object> info = (HashMap<String, Object>) data;
                    String imageName = (String) info.get("file");

                    // The info map is kept as the view tag, so the load listener and the click
                    // handler read the same map from the view.
                    imageView.setTag(info);
                    if (CommonUtil.checkNB(imageName)) {
                        // Thumbnail URL: the host from url_upload_default, then
                        // /UploadFiles/thumbnail_ followed by the file name. For example, file
                        // a.jpg gives .../UploadFiles/thumbnail_a.jpg.
                        final String imageUri = "http://"
                                + getString(R.string.url_upload_default)
                                + "/UploadFiles/thumbnail_"
                                + imageName;
                        ImageLoader.getInstance().displayImage(imageUri,
                                imageView, displayImageOptions,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri,
                                                                 View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view, FailReason failReason) {
                                        // On failure the default picture is loaded from resources
                                        // in its place. No click listener is attached, because
                                        // that only happens on success.
                                        ImageView imageView = (ImageView) view;
                                        if (imageView != null) {
                                            ImageLoader.getInstance().displayImage(
                                                    "drawable://" + R.drawable.pic_default,
                                                    imageView, displayImageOptions);
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view, Bitmap loadedImage) {
                                        ImageView imageView = (ImageView) view;
                                        if (loadedImage != null) {
                                            // The fade-in plays only the first time this URI is
                                            // loaded in the process, as tracked by the shared
                                            // displayedImages list.
                                            boolean firstDisplay = !displayedImages
                                                    .contains(imageUri);
                                            if (firstDisplay) {
                                                FadeInBitmapDisplayer.animate(
                                                        imageView, 500);
                                                displayedImages.add(imageUri);
                                            }

                                            HashMap<String, Object> info = (HashMap<String, Object>) imageView
                                                    .getTag();
                                            // The URI is written into the tagged info map so that
                                            // the click handler below can read it back from the
                                            // view.
                                            info.put("imageUri", imageUri);

                                            imageView
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            ImageView imageView = (ImageView) v;
                                                            HashMap<String, Object> info = (HashMap<String, Object>) imageView
                                                                    .getTag();
                                                            final String imageUri = (String) info
                                                                    .get("imageUri");
                                                            final Bundle data = new Bundle();
                                                            data.putString("title", "查看图片");
                                                            // Dropping thumbnail_ turns the thumbnail URL into
                                                            // the plain file URL for ShowImageCacheActivity. For
                                                            // example, .../UploadFiles/thumbnail_a.jpg becomes
                                                            // .../UploadFiles/a.jpg.
                                                            data.putString("imageUri",
                                                                    imageUri
                                                                            .replace(
                                                                                    "thumbnail_",
                                                                                    ""));
                                                            Intent intent = new Intent(
                                                                    AskDetailListActivity.this,
                                                                    ShowImageCacheActivity.class);
                                                            intent.putExtras(data);
                                                            startActivity(intent);
                                                        }
                                                    });
                                        } else {
                                            // A completed load with a null bitmap also falls back
                                            // to pic_default, with no click listener.
                                            ImageLoader.getInstance().displayImage(
                                                    "drawable://" + R.drawable.pic_default,
                                                    imageView, displayImageOptions);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri,
                                                                   View view) {
                                    }
                                });
                    } else {
                        // When CommonUtil.checkNB rejects the file name, the default picture is
                        // shown and neither a load listener nor a click listener is set.
                        ImageLoader.getInstance().displayImage(
                                "drawable://" + R.drawable.pic_default,
                                imageView, displayImageOptions);
                    }
                }

                return resultFlag;
            }
        });

        // Item clicks on the grid do nothing. A picture is opened only by the listener each
        // ImageView receives after it loads.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });

        return recGridAdapter;
    }

    /**
     * Runs once per activity, started from onPostCreate. It shows the wait dialog and refresh
     * header, binds the list adapter and listeners on the UI thread, and then hands off to the
     * first header SearchTask.
     */
    private class MainTask extends AsyncTask<Object, Integer, String> {
        // 进度id
        private static final int PROGRESS_MAKE_LIST = 1001;

        // onPreExecute方法用于在执行后台任务前做一些UI操作
        @Override
        protected void onPreExecute() {
            // The wait dialog opened here is closed in onPostExecute.
            makeWaitDialog();
            listView.setRefreshing(); // 首先加载header
            // The footer starts in the ended state, so scrolling cannot trigger a footer search
            // until a result of 20 or more rows sets it to continue.
            listView.setFooterListEnd();
        }

        @Override
        protected String doInBackground(Object... params) {
            // A fresh list is created for the adapter to display. Its rows come from the header
            // SearchTask that onPostExecute starts.
            listItems = new ArrayList<HashMap<String, Object>>();

            ArrayList<HashMap<String, Object>> recList = new ArrayList<HashMap<String, Object>>();

            // ---
            int len = recList.size();

            for (int i = 0; i < len; i++) {
                HashMap<String, Object> listItem = new HashMap<String, Object>();
                HashMap<String, Object> info = recList.get(i);
                listItem.put("info", info);
                listItems.add(listItem);
            }
            // PROGRESS_MAKE_LIST moves the work to the UI thread, where onProgressUpdate creates
            // or refreshes the adapter.
            publishProgress(PROGRESS_MAKE_LIST);

            return "success";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            if (progress[0] == PROGRESS_MAKE_LIST) {
                // If listView already has an adapter, it is only notified. Otherwise this first
                // pass installs the refresh listener, the adapter, the binder, and the click and
                // scroll listeners.
                recListAdapter = (AskDetailListAdapter) listView.getAdapter();
                if (recListAdapter != null) {
                    recListAdapter.notifyDataSetChanged();
                } else {
                    // 设置ListView adapter
                    listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Do work to refresh the list here.
                            if (!listView.isRefreshingEnd() && !isConnecting) {
                                // A pull starts a header search only when listView.isRefreshingEnd
                                // is false and no search is running. The result replaces
                                // listItems.
                                searchTask = new SearchTask().execute("header",
                                        false);
                            }
                        }
                    });

                    // All seven keys are "info", so every target view gets the whole row map:
                    // bchInfoBtn, the avatar, the role label, the subtitle, the date, the title
                    // and the picture grid. The binder then picks the field to show by view type
                    // and id.
                    recListAdapter = new AskDetailListAdapter(
                            getApplicationContext(),
                            listItems,
                            R.layout.ask_detail_list_item_head_pic,
                            new String[]{"info", "info", "info", "info",
                                    "info", "info", "info"},
                            new int[]{R.id.bchInfoBtn, R.id.newsItemUserImage,
                                    R.id.newsItemPro, R.id.newsItemSubtitle, R.id.newsItemDate, R.id.newsItemTitle,
                                    R.id.gridView});
                    listView.setAdapter(recListAdapter);

                    recListAdapter
                            .setViewBinder(new AskDetailListAdapter.ViewBinder() {
                                public boolean setViewValue(View view, Object data,
                                                            String textRepresentation) {
                                    boolean resultFlag = false;
                                    // Button is a subclass of TextView, so this test must come
                                    // first or the TextView branch would take the button.
                                    if (view instanceof Button) {
                                        resultFlag = true;
                                        final Button btn = (Button) view;
                                        final HashMap<String, Object> info = (HashMap<String, Object>) data;
                                        if (btn.getId() == R.id.bchInfoBtn) {
                                            String bchId = (String) info.get("bchId");
                                            String bchTitle = (String) info.get("bchTitle");
                                            Log.d("====", "#" + bchId + ":" + bchTitle);

                                            // With a bchId, the button shows bchTitle and opens
                                            // the matching detail page; without one it is hidden.
                                            // The map goes into the tag so the click handler reads
                                            // the row that was bound.
                                            if (CommonUtil.checkNB(bchId)) {
                                                btn.setVisibility(View.VISIBLE);
                                                btn.setText(bchTitle);
                                                btn.setTag(info);
                                                btn
                                                        .setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                HashMap<String, Object> info = (HashMap<String, Object>) btn
                                                                        .getTag();
                                                                String bchId = (String) info
                                                                        .get("bchId");

                                                                Bundle data = new Bundle();
                                                                // The detail screen receives channelName "病虫害" and
                                                                // the bchId as itemId.
                                                                data.putSerializable(
                                                                        "channelName", "病虫害");
                                                                data.putString("itemId",
                                                                        bchId);

                                                                // 转入病虫害详情页面
                                                                Intent intent = new Intent(
                                                                        AskDetailListActivity.this,
                                                                        StoreBchInfoDetailT1Activity.class);
                                                                intent.putExtras(data);
                                                                startActivity(intent);
                                                                overridePendingTransition(
                                                                        R.anim.activity_slide_left_in,
                                                                        R.anim.activity_slide_left_out);
                                                            }
                                                        });
                                            } else {
                                                btn.setVisibility(View.GONE);
                                            }

                                            // Any Button is reported as handled. A Button other
                                            // than bchInfoBtn already has resultFlag true, so it
                                            // returns true with nothing set.
                                            return true;

                                        }
                                    } else if (view instanceof TextView) {
                                        resultFlag = true;
                                        final TextView textView = (TextView) view;
                                        final HashMap<String, Object> info = (HashMap<String, Object>) data;

                                        // TextViews are matched by id. A TextView with any other
                                        // id is still reported as handled, with nothing set.
                                        if (textView.getId() == R.id.newsItemTitle) {
                                            String question = (String) info.get("question");
                                            textView.setText(question);
                                        } else if (textView.getId() == R.id.newsItemSubtitle) {
                                            String username = (String) info.get("username");
                                            String location = (String) info.get("location");
                                            String roleflag = (String) info.get("roleflag");

                                            // The location is wrapped in full-width parentheses;
                                            // for example, user1 with location X shows user1（X）. A
                                            // location that CommonUtil.checkNB rejects adds
                                            // nothing.
                                            if (CommonUtil.checkNB(location)) {
                                                location = "（" + location + "）";
                                            } else {
                                                location = "";
                                            }

                                            // A roleflag of "0" gives black text, and any other
                                            // value, including null, gives purple. newsItemPro
                                            // below is hidden under the same "0" test.
                                            if ("0".equals(roleflag)) {
                                                textView
                                                        .setTextColor(getResources()
                                                                .getColor(R.color.text_black));
                                            } else {
                                                textView
                                                        .setTextColor(getResources()
                                                                .getColor(R.color.text_purple));
                                            }

                                            textView.setText(username + location);
                                        } else if (textView.getId() == R.id.newsItemDate) {
                                            String publishtime = (String) info
                                                    .get("publishtime");
                                            textView.setText(publishtime);
                                        } else if (textView.getId() == R.id.newsItemPro) {
                                            String roleflag = (String) info.get("roleflag");
                                            if ("0".equals(roleflag)) {
                                                textView.setVisibility(View.GONE);
                                            } else {
                                                textView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else if (view instanceof ImageView) {
                                        resultFlag = true;
                                        final ImageView imageView = (ImageView) view;
                                        final HashMap<String, Object> info = (HashMap<String, Object>) data;

                                        if (imageView.getId() == R.id.newsItemUserImage) {
                                            // The avatar comes from the row's picture name. It
                                            // uses the same thumbnail URL pattern as the picture
                                            // grid, with the avatar options (radius 45).
                                            String imageName = (String) info.get("picture");

                                            if (CommonUtil.checkNB(imageName)) {
                                                String imageUri = "http://"
                                                        + getString(R.string.url_upload_default)
                                                        + "/"
                                                        + "UploadFiles"
                                                        + "/thumbnail_"
                                                        + imageName;

                                                ImageLoader imageLoader = ImageLoader
                                                        .getInstance();

                                                imageLoader
                                                        .displayImage(
                                                                imageUri,
                                                                imageView,
                                                                displayImageOptions_head,
                                                                new ImageLoadingListener() {
                                                                    @Override
                                                                    public void onLoadingStarted(
                                                                            String imageUri, View view) {
                                                                    }

                                                                    @Override
                                                                    public void onLoadingFailed(
                                                                            String imageUri, View view,
                                                                            FailReason failReason) {
                                                                        // A failed avatar load shows head_default instead.
                                                                        ImageView imageView = (ImageView) view;
                                                                        if (imageView != null) {
                                                                            ImageLoader
                                                                                    .getInstance()
                                                                                    .displayImage(
                                                                                            "drawable://" + R.drawable.head_default,
                                                                                            imageView,
                                                                                            displayImageOptions_head);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onLoadingComplete(
                                                                            String imageUri, View view,
                                                                            Bitmap loadedImage) {
                                                                        ImageView imageView = (ImageView) view;
                                                                        if (loadedImage != null) {
                                                                            // Same first-time fade rule as the grid, using the
                                                                            // shared displayedImages list. A URI that has faded
                                                                            // in at either place is not faded again.
                                                                            boolean firstDisplay = !displayedImages
                                                                                    .contains(imageUri);
                                                                            if (firstDisplay) {
                                                                                FadeInBitmapDisplayer
                                                                                        .animate(
                                                                                                imageView,
                                                                                                500);
                                                                                displayedImages
                                                                                        .add(imageUri);
                                                                            }
                                                                        } else {
                                                                            ImageLoader
                                                                                    .getInstance()
                                                                                    .displayImage(
                                                                                            "drawable://" + R.drawable.head_default,
                                                                                            imageView,
                                                                                            displayImageOptions_head);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onLoadingCancelled(
                                                                            String imageUri, View view) {
                                                                    }
                                                                });
                                            } else {
                                                // With no usable picture name, head_default is shown
                                                // directly. The null-bitmap case above does the
                                                // same.
                                                ImageLoader
                                                        .getInstance()
                                                        .displayImage(
                                                                "drawable://" + R.drawable.head_default,
                                                                imageView,
                                                                displayImageOptions_head);
                                            }
                                        }
                                    } else if (view instanceof GridView) {
                                        // The row's pictures field is a JSON array string, and
                                        // each element becomes one grid cell.
                                        resultFlag = true;
                                        final GridView gridView = (GridView) view;
                                        final HashMap<String, Object> info = (HashMap<String, Object>) data;
                                        String pictures = (String) info.get("pictures");
                                        JSONArray data_tmp = null;
                                        int picNum = 0;

                                        if (CommonUtil.checkNB(pictures)) {
                                            // A pictures value that CommonUtil.checkNB rejects
                                            // leaves picNum at 0, which hides the grid.
                                            data_tmp = JSONArray.parseArray(pictures);
                                            picNum = data_tmp.size();
                                        }

                                        if (picNum > 0) {
                                            ViewGroup.LayoutParams params = gridView.getLayoutParams();
                                            // rows is the ceiling of picNum / numColumns. For
                                            // example, 5 pictures in 3 columns give 1 + 1 = 2
                                            // rows, and in 2 columns give 2 + 1 = 3 rows.
                                            int rows = (picNum / numColumns) + (picNum % numColumns == 0 ? 0 : 1);
                                            // 按行数计算表格高度
                                            int height = CommonUtil.dip2px(AskDetailListActivity.this, 10.0f + 73.0f * rows);
                                            // The height is 10 plus 73 per row in dp, passed
                                            // through CommonUtil.dip2px; for example, 2 rows give
                                            // 156 and 3 rows give 229. It is set on the layout
                                            // params before the column count and adapter are
                                            // applied.
                                            params.height = height;
                                            gridView.setLayoutParams(params);
                                            gridView.setNumColumns(numColumns);
                                            gridView.setVisibility(View.VISIBLE);

                                            // This local listItems shadows the activity field and
                                            // holds only this row's pictures, each wrapped under
                                            // "info".
                                            ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
                                            ArrayList<HashMap<String, Object>> listItems_tmp = new ArrayList<HashMap<String, Object>>();
                                            int len = data_tmp.size();

                                            for (int i = 0; i < len; i++) {
                                                HashMap<String, Object> listItem = new HashMap<String, Object>();
                                                HashMap<String, Object> info_tmp = CommonUtil
                                                        .jsonToMap(data_tmp.getJSONObject(i));
                                                listItem.put("info", info_tmp);
                                                listItems_tmp.add(listItem);
                                            }

                                            listItems.addAll(listItems_tmp);

                                            // processGrid sets a new adapter on this grid every
                                            // time the row is bound.
                                            AskDetailPicGridAdapter recGridAdapter = processGrid(gridView, listItems);
                                            if (recGridAdapter != null) {
                                                recGridAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            // Rows without pictures hide the grid so that it takes
                                            // no space.
                                            gridView.setVisibility(View.GONE);
                                        }
                                    }

                                    return resultFlag;
                                }
                            });

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Only logs the question of the row fetched at position + 1. Clicking
                            // a row opens nothing.
                            HashMap<String, Object> listItem = (HashMap<String, Object>) parent
                                    .getItemAtPosition(position + 1);
                            HashMap<String, Object> info = (HashMap<String, Object>) listItem
                                    .get("info");

                            Log.d("---", "#" + info.get("question"));
                        }
                    });

                    // The scroll listener drives paging. Scroll state changes are only logged.
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view,
                                                         int scrollState) {
                            Log.d("a@@@scrollState", "" + scrollState);

                        }

                        // A footer search starts when the last item is visible (first + visible ==
                        // total, for example 12 + 8 == 20), the footer is neither loading nor
                        // ended, the adapter has rows and no search is running.
                        // setFooterRefreshing is called first, so later scroll events fail the
                        // first test.
                        @Override
                        public void onScroll(AbsListView view,
                                             int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                            // firstVisibleItem + visibleItemCount == totalItemCount 表示已滚动到底部
                            if (!listView.isFooterRefreshing()
                                    && !listView.isFooterListEnd()
                                    && (firstVisibleItem + visibleItemCount) == totalItemCount
                                    && listView.getAdapter() != null
                                    && listView.getAdapter().getCount() > 0
                                    && !isConnecting
                                    ) {
                                // 滚动到底部
                                listView.setFooterRefreshing();

                                // 开始加载footer数据
                                searchTask = new SearchTask().execute("footer", false);
                            }
                        }

                    });
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the wait dialog and the refresh header, then starts the first header search
            // only if checkNet passes. Otherwise nothing loads until another search is started.
            unWait();
            listView.onRefreshComplete();
            if (checkNet()) {
                // 开始刷新
                // 初始主数据header
                searchTask = new SearchTask().execute("header", false);
            }
        }
    }

    /**
     * params[0] is "header" or "footer" and params[1] is a Boolean for the manual indicator.
     * "header" loads the question detail and replaces listItems. "footer" appends the question's
     * next page, after the last item's publishtime.
     */
    private class SearchTask extends AsyncTask<Object, Integer, String> {
        // 进度id
        private static final int PROGRESS_SHOW_INDICATOR = 1001;
        /**
         * Progress codes for onProgressUpdate: show the refresh indicator, hide it, or relabel the
         * answer button from the first row.
         */
        private static final int PROGRESS_HIDE_INDICATOR = 1002;
        private static final int PROGRESS_BUTTON = 1003;
        /**
         * searchType and manualIndicatorFlag are assigned in doInBackground before the first
         * publishProgress, so onProgressUpdate sees them already set.
         */
        private String searchType;
        private boolean manualIndicatorFlag = false;
        private boolean resultFlag = false;
        /**
         * The first row of a header result, read on the UI thread when PROGRESS_BUTTON arrives.
         */
        private HashMap<String, Object> firstObj;
        // Rows read in the background; onPostExecute puts them into listItems on the UI thread.
        private ArrayList<HashMap<String, Object>> loaded;

        // onPreExecute方法用于在执行后台任务前做一些UI操作
        @Override
        protected void onPreExecute() {
            Log.d("bsearch##########", "#");
            // Set on the UI thread before the background work starts, so the listeners see it at
            // once.
            isConnecting = true;
            if (!checkNet()) {
                return;
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            searchType = (String) params[0];
            manualIndicatorFlag = (Boolean) params[1];
            // 更新进度
            publishProgress(PROGRESS_SHOW_INDICATOR);
            // result stays "success" unless an exception is caught. A non-200 reply, or a result
            // other than "1", still counts as "success" with no rows loaded.
            String result = "success";

            // The header request sends the token and questionId only, with no paging fields.
            if (searchType.equals("header")) {
                HttpPost upHttpPost = null;
                DefaultHttpClient upHttpclient = null;
                try {
                    boolean httpRunFlag = true;
                    int httpRunTimes = 0;

                    String questionId=(String) infoObj.get("ids");
                    Log.d("@@@@@@@@@@@@@@@@@@@@HEADER", "@@@@@@@@@@@@@@@@@@");
                    String token="YOUR_API_TOKEN";
                    // The loop body runs once, because httpRunFlag is cleared at the top and
                    // nothing sets it again. The client is created on the first pass only.
                    while (httpRunFlag) {
                        httpRunFlag = false;
                        httpRunTimes++;
                        upHttpPost = new HttpPost("http://"
                                + getString(R.string.url_upload_default)
                                + "/s_getbchquestiondetail.action");
                        if (httpRunTimes == 1) {
                            upHttpclient = new DefaultHttpClient();

                            // Connection timeout of 10 000 ms.
                            upHttpclient.getParams().setParameter(
                                    CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                        }

                        // Fields are sent as multipart form parts with UTF-8 text bodies.
                        MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                        mulentity.addPart(
                                "token",
                                new StringBody(token,
                                        Charset.forName(HTTP.UTF_8)));
                        mulentity.addPart(
                                "questionId",
                                new StringBody(questionId, Charset
                                        .forName(HTTP.UTF_8)));

                        upHttpPost.setEntity(mulentity);

                        HttpResponse upResponse = upHttpclient
                                .execute(upHttpPost);
                        // Only a 200 reply is parsed. Any other status leaves loaded null.
                        if (upResponse.getStatusLine().getStatusCode() == 200) {
                            byte[] respBytes = EntityUtils
                                    .toByteArray(upResponse.getEntity());
                            // toByteArray has already read the body, and consumeContent releases
                            // the entity.
                            upResponse.getEntity().consumeContent(); // 重要
                            // If the first three bytes equal FileUtil.UTF8BOM, they are skipped
                            // and the rest is decoded as UTF-8. A shorter reply, or one without
                            // that prefix, is decoded whole.
                            String respStr = "";

                            // 去掉UTF-8 BOM
                            if (respBytes.length >= 3
                                    && respBytes[0] == FileUtil.UTF8BOM[0]
                                    && respBytes[1] == FileUtil.UTF8BOM[1]
                                    && respBytes[2] == FileUtil.UTF8BOM[2])
                                respStr = new String(respBytes, 3,
                                        respBytes.length - 3, HTTP.UTF_8);
                            else
                                respStr = new String(respBytes, HTTP.UTF_8);

                            Log.d("##", "#" + respStr);

                            JSONObject respJson = JSONObject
                                    .parseObject(respStr);
                            String resultStr = respJson.getString("result");
                            // Rows are taken only when result is "1". Each object in data becomes
                            // a map through CommonUtil.jsonToMap and is wrapped under "info".
                            if ("1".equals(resultStr)) {
                                JSONArray data = respJson.getJSONArray("data");

                                ArrayList<HashMap<String, Object>> listItems_tmp = new ArrayList<HashMap<String, Object>>();
                                int len = data.size();

                                for (int i = 0; i < len; i++) {
                                    HashMap<String, Object> listItem = new HashMap<String, Object>();
                                    HashMap<String, Object> info = CommonUtil
                                            .jsonToMap(data.getJSONObject(i));

                                    // Row 0 is kept in firstObj and PROGRESS_BUTTON is posted at
                                    // once, so the button label can change before the task ends.
                                    if (i == 0) {
                                        firstObj = info;
                                        publishProgress(PROGRESS_BUTTON);
                                    }

                                    listItem.put("info", info);
                                    listItems_tmp.add(listItem);
                                }

                                // A header result with an empty data array still sets loaded, so
                                // onPostExecute then empties listItems.
                                loaded = listItems_tmp;

                                // A page of 20 or more rows reopens footer loading. A shorter
                                // header result leaves the footer state unchanged.
                                if (data.size() >= 20) {
                                    listView.setFooterListContinue();
                                }
                            }
                        }

                        // Called again after the status check, so it also runs for non-200
                        // replies.
                        upResponse.getEntity().consumeContent(); // 重要
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a JSON parse failure or a connection timeout, makes
                    // result "error".
                    result = "error";
                } finally {
                    // abort and shutdown run on success and failure alike, releasing the request
                    // and the client's connection manager.
                    if (upHttpPost != null) {
                        upHttpPost.abort();
                    }
                    if (upHttpclient != null) {
                        upHttpclient.getConnectionManager().shutdown();
                    }
                }

            } else if (searchType.equals("footer")) {
                Log.d("@@@@@@@@@@@@@@@@@@@@FOOTER", "@@@@@@@@@@@@@@@@@@");

                HttpPost upHttpPost = null;
                DefaultHttpClient upHttpclient = null;
                try {
                    boolean httpRunFlag = true;
                    int httpRunTimes = 0;

                    // The page size of 20 matches the >= 20 test below that decides whether more
                    // pages remain. For example, 20 rows back keep the footer open, while 13 end
                    // it.
                    String rows = "20";
                    String publishtime = "";
                    // The last row's publishtime is the paging key. With an empty listItems it
                    // stays "" and is sent as is.
                    if (listItems.size() > 0) {
                        HashMap<String, Object> listItem = listItems.get(listItems.size() - 1);
                        HashMap<String, Object> info = (HashMap<String, Object>) listItem.get("info");
                        publishtime = (String) info.get("publishtime");
                    }
                    Log.d("@@@@@@@@@@@@@@@@@@@@HEADER", "@@@@@@@@@@@@@@@@@@");
                    String token="YOUR_API_TOKEN";
                    String questionId=(String) infoObj.get("ids");

                    while (httpRunFlag) {
                        httpRunFlag = false;
                        httpRunTimes++;
                        upHttpPost = new HttpPost("http://"
                                + getString(R.string.url_upload_default)
                                + "/s_getbchquestiondetail.action");
                        if (httpRunTimes == 1) {
                            upHttpclient = new DefaultHttpClient();

                            upHttpclient.getParams().setParameter(
                                    CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                        }

                        //各种参数
                        MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                        mulentity.addPart(
                                "token",
                                new StringBody(token,
                                        Charset.forName(HTTP.UTF_8)));
                        mulentity.addPart(
                                "questionId",
                                new StringBody(questionId, Charset
                                        .forName(HTTP.UTF_8)));
                        // The footer request adds rows and publishtime to the header's token and
                        // questionId, and posts to the same endpoint.
                        mulentity.addPart("rows",
                                new StringBody(rows, Charset.forName(HTTP.UTF_8)));
                        mulentity.addPart(
                                "publishtime",
                                new StringBody(publishtime, Charset
                                        .forName(HTTP.UTF_8)));

                        upHttpPost.setEntity(mulentity);

                        HttpResponse upResponse = upHttpclient
                                .execute(upHttpPost);
                        if (upResponse.getStatusLine().getStatusCode() == 200) {
                            byte[] respBytes = EntityUtils
                                    .toByteArray(upResponse.getEntity());
                            upResponse.getEntity().consumeContent(); // 重要
                            String respStr = "";

                            // 去掉UTF-8 BOM
                            if (respBytes.length >= 3
                                    && respBytes[0] == FileUtil.UTF8BOM[0]
                                    && respBytes[1] == FileUtil.UTF8BOM[1]
                                    && respBytes[2] == FileUtil.UTF8BOM[2])
                                respStr = new String(respBytes, 3,
                                        respBytes.length - 3, HTTP.UTF_8);
                            else
                                respStr = new String(respBytes, HTTP.UTF_8);

                            Log.d("##", "#" + respStr);

                            JSONObject respJson = JSONObject
                                    .parseObject(respStr);
                            String resultStr = respJson.getString("result");
                            if ("1".equals(resultStr)) {
                                JSONArray data = respJson
                                        .getJSONArray("data");

                                ArrayList<HashMap<String, Object>> listItems_tmp = new ArrayList<HashMap<String, Object>>();
                                int len = data.size();

                                for (int i = 0; i < len; i++) {
                                    HashMap<String, Object> listItem = new HashMap<String, Object>();
                                    HashMap<String, Object> info = CommonUtil
                                            .jsonToMap(data
                                                    .getJSONObject(i));

                                    listItem.put("info", info);
                                    listItems_tmp.add(listItem);
                                }

                                // An empty page leaves loaded null and ends the footer, so
                                // scrolling stops requesting more.
                                if (listItems_tmp.size() > 0) {
                                    loaded = listItems_tmp;

                                    if (listItems_tmp.size() >= 20) {
                                        listView.setFooterListContinue();
                                    } else {
                                        listView.setFooterListEnd();
                                    }
                                } else {
                                    listView.setFooterListEnd();
                                }

                            }
                        }

                        upResponse.getEntity().consumeContent(); // 重要
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "error";
                } finally {
                    if (upHttpPost != null) {
                        upHttpPost.abort();
                    }
                    if (upHttpclient != null) {
                        upHttpclient.getConnectionManager().shutdown();
                    }
                }
            }

            // Hide is posted after either branch, including after a caught error, so the indicator
            // is stopped in that case too.
            publishProgress(PROGRESS_HIDE_INDICATOR);

            // A caught error returns "error", so onPostExecute shows the failure message.
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // The indicator is shown here only when params[1] was true. Every launch in this file
            // passes false.
            if (progress[0] == PROGRESS_SHOW_INDICATOR) {
                if (manualIndicatorFlag) {
                    if (searchType.equals("header")) {
                        listView.setRefreshing();
                    } else if (searchType.equals("footer")) {
                        listView.setFooterRefreshing();
                    }
                }
            } else if (progress[0] == PROGRESS_HIDE_INDICATOR) {
                // Each search type gets its own stop call. A footer started by scrolling set
                // setFooterRefreshing itself and is stopped here.
                if (searchType.equals("header")) {
                    listView.onRefreshComplete();
                } else if (searchType.equals("footer")) {
                    listView.onFooterRefreshComplete();
                }
            } else if (progress[0] == PROGRESS_BUTTON) {
                String qUserId=(String)firstObj.get("userId");
                String userId = (String) baseApp.loginUser.get("ids");
                String btnStr="";
                if(qUserId.equals(userId)){
                    btnStr="继 续 提 问";
                }else{
                    btnStr="我 来 回 答";
                }
                answerBtn.setText(btnStr);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // loaded is null after a non-200 reply, a result other than "1", or an empty footer
            // page. In those cases listItems is left as is.
            if ("success".equals(result)) {
                // 加载成功
                if (loaded != null) {
                    // A header result replaces the list, while a footer result appends to it. For
                    // example, 20 rows plus a footer page of 7 give 27.
                    if (searchType.equals("header")) {
                        listItems.clear();
                    }
                    listItems.addAll(loaded);
                }
                if (recListAdapter != null) {
                    // The list was changed just above, on the UI thread, and the adapter is told here.
                    recListAdapter.notifyDataSetChanged();
                }
                Log.d("b#############" + CommonUtil.getDTC(), "加载完成！");
            } else {
                // On failure, only 数据加载失败 (data load failed) is shown, and listItems is left
                // unchanged.
                show("数据加载失败");
            }

            // Cleared on both paths, so pull and scroll can start the next search.
            isConnecting = false;
        }
    }
}
