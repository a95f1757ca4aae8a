/*
 * Shows who is logged in and the account actions. It opens login with request 16, about and
 * data-collection settings, and shows either the login or the logout button depending on
 * baseApp.isLogged. Logout and quit take no action here; they finish with result 14 or 13 and
 * leave the starting page to act on that code. When login returns 18 with needReload, the user
 * line is refreshed.
 */
package com.xf.android.hhcc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.xf.android.hhcc.R;

/**
 * 我的：登录、关于、数据收集设置、注销（返回 14）和退出（返回 13）
 */
public class MeMainActivity extends DbActivity {
	private TextView userTv;
	private Button loginBtn;
	private Button logoutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_main);
		actionBar = getSupportActionBar();
		actionBar.hide();

		((TextView) findViewById(R.id.title_text_view)).setText("我的");
		userTv = (TextView) findViewById(R.id.userTv);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);

		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(new Intent(MeMainActivity.this, MeLoginActivity.class), 16);
			}
		});
		findViewById(R.id.aboutBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MeMainActivity.this, MeAboutActivity.class));
			}
		});
		findViewById(R.id.configBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MeMainActivity.this, InfoConfigActivity.class));
			}
		});
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a result code is set; no session is cleared on this page.
				setResult(14);
				goBack();
			}
		});
		findViewById(R.id.quitBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 13 tells the starting page to quit, which is distinct from logout's 14.
				setResult(13);
				goBack();
			}
		});
		showUser();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login reports success as 18 with needReload; any other return leaves the line unchanged.
		if (resultCode == 18 && data.getBooleanExtra("needReload", false)) {
			showUser();
		}
	}

	private void showUser() {
		// Exactly one of the two buttons is visible, chosen from isLogged.
		if (baseApp.isLogged) {
			// Shows the user as username（account）; a missing map entry prints as "null".
			userTv.setText(baseApp.loginUser.get("username") + "（" + baseApp.loginUser.get("account") + "）");
			loginBtn.setVisibility(View.GONE);
			logoutBtn.setVisibility(View.VISIBLE);
		} else {
			userTv.setText("未登录");
			loginBtn.setVisibility(View.VISIBLE);
			logoutBtn.setVisibility(View.GONE);
		}
	}
}
