/*
 * Lets the logged-in user send text about one question: an answer, or a further question of their
 * own when the extra answerType is "0", which changes only the title. The question map arrives in
 * the "questionObj" extra, and its "ids" and "question" entries are used. Submitting posts
 * s_submitbchanswer on a background task. On success the page finishes with result code 11 and
 * needReload, so the page that started it can load its thread again.
 */
package com.xf.android.hhcc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xf.android.hhcc.R;
import com.xf.utils.CommonUtil;

import java.util.HashMap;

/**
 * 回答别人的提问（answerType 1），或对自己的提问继续提问（answerType 0）
 */
public class AnswerActivity extends DbActivity {
	private HashMap<String, Object> questionObj;
	private EditText contentTv;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer);
		actionBar = getSupportActionBar();
		actionBar.hide();

		Bundle data = getIntent().getExtras();
		// Precondition: the caller must put the "questionObj" map in the extras, because there is
		// no fallback when it is absent.
		questionObj = (HashMap<String, Object>) data.getSerializable("questionObj");
		((TextView) findViewById(R.id.title_text_view)).setText("0".equals(data.getString("answerType")) ? "继续提问" : "我来回答");
		((TextView) findViewById(R.id.questionTv)).setText((String) questionObj.get("question"));
		contentTv = (EditText) findViewById(R.id.contentTv);
		submitBtn = (Button) findViewById(R.id.submitBtn);

		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Blank or whitespace-only text is refused with a dialog before any request is
				// made.
				if (!CommonUtil.checkNB(contentTv.getText().toString())) {
					makeAlertDialog("请输入内容！");
				} else {
					new SubmitTask().execute();
				}
			}
		});
	}

	/**
	 * Reads the text on the UI thread, posts it in the background, then reports back on the UI
	 * thread.
	 */
	private class SubmitTask extends AsyncTask<Object, Integer, JSONObject> {
		private String content;

		@Override
		protected void onPreExecute() {
			makeWaitDialog("正在提交，请稍候…");
			// Disabled so that a second tap cannot send the same answer again while the request
			// runs; it is re-enabled only on failure.
			submitBtn.setEnabled(false);
			// Captured on the UI thread so that doInBackground never touches the view.
			content = contentTv.getText().toString();
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			HashMap<String, String> fields = new HashMap<String, String>();
			fields.put("questionId", (String) questionObj.get("ids"));
			// Needs a logged-in user, because loginUser is null otherwise.
			fields.put("userId", (String) baseApp.loginUser.get("ids"));
			// The answer text goes into the "question" field, the same field name the backend uses
			// for question text.
			fields.put("question", content);
			return postForm("s_submitbchanswer", fields);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			unWait();
			// Success needs both result and status to equal "1"; a null json means postForm could
			// not connect, got a non-200 reply or could not parse it.
			if (json != null && "1".equals(json.getString("result")) && "1".equals(json.getString("status"))) {
				show("提交成功！");
				Intent intent = new Intent();
				intent.putExtra("needReload", true);
				// Code 11 with needReload set to true tells the caller to reload its list.
				setResult(11, intent);
				goBack();
			} else {
				submitBtn.setEnabled(true);
				show("无法提交信息，请检查网络连接！");
			}
		}
	}
}
