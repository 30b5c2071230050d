/*
 * Feedback screen with a title bar and one text field. The send button checks the text and then
 * either shows a prompt, or shows a success toast and closes the screen; the home button just
 * closes it.
 */
package com.garvario.about;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.garvario.base.TitleBar;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.tools.garvario.R;

public class FeedBackActivity extends BaseActivity {
	private TitleBar titleBar = new TitleBar();
	private EditText contentEdit;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_activity);
		titleBar.setup(2, this);
		titleBar.setTitle("意见反馈");

		contentEdit = (EditText) findViewById(R.id.more_sugg_et);
		titleBar.getHomeButton().setOnClickListener(this);
		findViewById(R.id.more_sugg_bt_send).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_home:
			this.finish();
			break;
		case R.id.more_sugg_bt_send:
			String content = contentEdit.getText().toString();
			// When isLongerThan(content, 0) is false, the prompt is shown and the method returns
			// before the toast, so the screen stays open with its text.
			if(!AppUtils.getInstance().isLongerThan(content, 0)){
				showMessage("请输入反馈内容");
				return;
			}
			showToast(R.string.sendSuccess);
			finish();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		return true;
	}
}
