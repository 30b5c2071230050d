/*
 * Shows the about screen: inflates its layout, titles the action bar with a back action, and
 * writes a fixed version string into the version view.
 */
package com.garvario.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

/**
 * @Description:  帮助关于之类
 */
@SuppressWarnings("unused")
public class AboutActivity extends BaseActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
        bar.setTitle("关于我们");
        bar.setHomeAction(new BackAction());
        
		versionView=(TextView) findViewById(R.id.tv_version);
		versionView.setText("1.2.6");  
	}

	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's home button closes the screen; other ids fall through with no effect.
		case R.id.bt_title_actionhome:
			finish();
			break;
		}
	}
	private TextView versionView;
}
