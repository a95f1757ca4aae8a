/*
 * Reuses the question list with meFlag set in the constructor, which runs after AskMainActivity's
 * field initializer, so title() and form() in onCreate already see true.
 */
package com.xf.android.hhcc.activity;

/**
 * 我的问答：登录用户自己的提问
 */
public class MeQNAActivity extends AskMainActivity {
	public MeQNAActivity() {
		meFlag = true;
	}
}
