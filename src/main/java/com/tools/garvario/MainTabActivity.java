/*
 * Hosts the app's tab bar, which has one tab built from LifeMainActivity and one radio button that
 * selects it by the tag "0". onCreate finds the tab host, builds the intent, wires the radio
 * button and adds the tab. dispatchKeyEvent makes the back key a two-press exit: the first press
 * shows a toast, and a second press within ten seconds kills the process.
 */
package com.tools.garvario;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.garvario.base.BaseTabActivity;
import com.garvario.util.AnimationTabHost;

/**
 * 首页，tab类
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends BaseTabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private AnimationTabHost tabHost;
	private Intent lifeIntent;
	private RadioButton lifeRadioButton;
	private final String tag = MainTabActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		findTabHost();
		lifeIntent = new Intent(this, LifeMainActivity.class);
		lifeRadioButton = (RadioButton) findViewById(R.id.radio_button0);
		setupRadioButtons();
		setupTabs();
	}

	private void findTabHost() {
		tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
	}

	private void setupRadioButtons() {
		((RadioButton) findViewById(R.id.radio_button0))
				.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				tabHost.setCurrentTabByTag("0");
				break;
			}
		}

	}

	private void setupTabs() {
		// Reassigns tabHost from getTabHost, replacing the reference that findTabHost set earlier.
		tabHost = (AnimationTabHost) getTabHost();
		tabHost.addTab(this.createTabSpec("0", R.string.main_life,
				R.drawable.tab_icon_life, lifeIntent));
	}

	private TabHost.TabSpec createTabSpec(String tag, int labelResId, int iconId,
			Intent intent) {
		return tabHost.newTabSpec(tag).setIndicator(this.getString(labelResId),
				this.getResources().getDrawable(iconId)).setContent(intent);
	}

	/**
	 * Starts at 0, so the first back press is always more than 10 seconds after it and only shows
	 * the toast.
	 */
	private long lastBackPressTime = 0l;

	/**
	 * Every back-key press is consumed here and never reaches the superclass; other keys and
	 * key-up events are passed on.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - lastBackPressTime > 10000) {
				Toast.makeText(this.getApplicationContext(), "再按一下返回键退出程序!",
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
