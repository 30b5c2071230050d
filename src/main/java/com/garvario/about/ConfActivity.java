/*
 * Settings screen that mirrors several boolean preferences onto toggle buttons and opens choice
 * dialogs for the rest. initEmpty reads the stored values once at creation and fills the toggles
 * and labels. After that, each click on a row or its toggle reads the current preference, writes
 * the opposite through toggleSetting, and re-checks the button from storage. Choice dialogs are
 * built with DeviceUtils.createDialogBuilder and pass the choice to listener classes; the
 * background row opens BGActivity.
 */
package com.garvario.about;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvario.imagecache.DeviceUtils;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

/**
 * @Description: 设置类
 */
public class ConfActivity extends BaseActivity {
	private LinearLayout wifiImageLayout;
	private LinearLayout animLayout;
	private LinearLayout waitTimeLayout;
	private LinearLayout clearCacheLayout;
	private LinearLayout accLayout;
	private LinearLayout exitWarningLayout;
	private LinearLayout fontSizeLayout;
	private LinearLayout aboutBgLayout;
	private LinearLayout flipLayout;
	private TextView imageModeHint;

	TextView animValue;
	TextView waitValue;
	TextView fontSizeValue;

	private ToggleButton wifiImageToggle;
	private ToggleButton accToggle;
	private ToggleButton exitWarningToggle;
	private ToggleButton flipToggle;
	 
	/**
	 * The stored "animType" integer is used as an index into this array, both for the label and
	 * for the dialog's checked item, so it must be between 0 and 3.
	 */
	final String animNames[] = { "iphone效果", "渐变效果", "左右滑动效果", "无动画" };
	final String animValues[] = { "0", "1", "2", "3" };

	/**
	 * The same indexing rule as animNames applies, using the integer stored under "1800000".
	 */
	final String waitNames[] = { "半小时", "1小时", "2小时", "全天" };
	final String waitValues[] = { "0", "1", "2", "3" };
	
	/**
	 * Listed as-is in the font-size dialog; the label reads the "UI_FONT_SIZE" string preference,
	 * which defaults to "16".
	 */
	final String fontSizes[] = { "14", "16", "18", "20", "22", "24" };

 	/**
 	 * Cached copies of the preferences. Every toggle case in onClick re-reads storage before
 	 * flipping, so these fields never decide the new value on their own.
 	 */
 	private boolean wifiImageEnabled = true;
	private boolean exitWarning = true;
	private boolean accEnabled = true;

	private boolean exitWarningStored = true;
 	private boolean flipCloseEnabled = true; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.conf);
		

		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
        bar.setTitle("设置");
        bar.setHomeAction(new BackAction());

		wifiImageLayout = (LinearLayout) findViewById(R.id.ll_1);
		animLayout = (LinearLayout) findViewById(R.id.ll_2);
		waitTimeLayout = (LinearLayout) findViewById(R.id.ll_3);
		clearCacheLayout = (LinearLayout) findViewById(R.id.ll_4);
		accLayout = (LinearLayout) findViewById(R.id.ll_5); 
		exitWarningLayout = (LinearLayout) findViewById(R.id.ll_7);
		fontSizeLayout = (LinearLayout) findViewById(R.id.ll_8); 
		aboutBgLayout = (LinearLayout) findViewById(R.id.ll_9);
		flipLayout = (LinearLayout) findViewById(R.id.ll_10);
		
		imageModeHint = (TextView) findViewById(R.id.tv_1);

		animValue = (TextView) findViewById(R.id.tv_2);
		waitValue = (TextView) findViewById(R.id.tv_3); 
		
		fontSizeValue= (TextView) findViewById(R.id.tv_6);

		wifiImageToggle = (ToggleButton) findViewById(R.id.btn1);
		accToggle = (ToggleButton) findViewById(R.id.btn2);
		exitWarningToggle = (ToggleButton) findViewById(R.id.btn4);
		flipToggle = (ToggleButton) findViewById(R.id.btn_flip);
 
		
		// Rows and toggle buttons both route to onClick, where each row/toggle pair runs the same
		// steps, so tapping anywhere on a row flips its setting.
		wifiImageLayout.setOnClickListener(this);
		animLayout.setOnClickListener(this);
		waitTimeLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		accLayout.setOnClickListener(this); 
		exitWarningLayout.setOnClickListener(this);
		fontSizeLayout.setOnClickListener(this); 
		aboutBgLayout.setOnClickListener(this);
		flipLayout.setOnClickListener(this);
		
		wifiImageToggle.setOnClickListener(this);
		accToggle.setOnClickListener(this);
 		exitWarningToggle.setOnClickListener(this); 
		flipToggle.setOnClickListener(this);
	
		// Runs after every view lookup because it writes into those views.
		initEmpty();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_actionhome:
			this.finish();

			break;
		case R.id.ll_1:
			// Key "1" defaults to false here; the value read is passed in so that toggleSetting
			// stores its inverse.
			wifiImageEnabled = AppUtils.getInstance().getPrefBoolean("1", false);
			toggleSetting(wifiImageEnabled, "1", wifiImageToggle);
			updateWifiHint(wifiImageEnabled, wifiImageToggle);
			break;
			
		case R.id.btn1:
			wifiImageEnabled = AppUtils.getInstance().getPrefBoolean("1", false);
			toggleSetting(wifiImageEnabled, "1", wifiImageToggle);
			updateWifiHint(wifiImageEnabled, wifiImageToggle);
			break;
		case R.id.ll_2:

			showAnimDialog();
			break;

		case R.id.ll_3:
			showWaitTimeDialog();
			break;

		case R.id.ll_4:
			showClearCacheDialog();			
			break;

		case R.id.btn2:	
			// "isacc" defaults to true, unlike key "1", so a first click with nothing stored
			// writes false.
			accEnabled = AppUtils.getInstance().getPrefBoolean("isacc", true);
			toggleSetting(accEnabled, "isacc", accToggle);			
			break;
			
		case R.id.ll_5:	
			accEnabled = AppUtils.getInstance().getPrefBoolean("isacc", true);
			toggleSetting(accEnabled, "isacc", accToggle);			
			break;

		case R.id.btn4:
			exitWarning = AppUtils.getInstance().getPrefBoolean("isexitwarning", true);
			toggleSetting(exitWarning, "isexitwarning", exitWarningToggle);
			break;		
			
		case R.id.ll_7:
			exitWarning = AppUtils.getInstance().getPrefBoolean("isexitwarning", true);
			toggleSetting(exitWarning, "isexitwarning", exitWarningToggle);
			break;
			
		case R.id.ll_10:
			// Example: with nothing stored, the default false is read, true is written and read
			// back, so the toggle becomes checked.
			flipCloseEnabled = AppUtils.getInstance().getPrefBoolean("iscloseflip", false);
			toggleSetting(flipCloseEnabled, "iscloseflip", flipToggle);					
			break;
		case R.id.btn_flip:
			flipCloseEnabled = AppUtils.getInstance().getPrefBoolean("iscloseflip", false);
			toggleSetting(flipCloseEnabled, "iscloseflip", flipToggle);					
			break;
		case R.id.ll_8:
			showFontSizeDialog();
			break;
		case R.id.ll_9:
			// Opens the background picker with an empty bundle.
			startActivityNew(BGActivity.class, new Bundle());
			break;

		}

	}
	public void initEmpty(){
		wifiImageEnabled = AppUtils.getInstance().getPrefBoolean("1", false);
		accEnabled = AppUtils.getInstance().getPrefBoolean("isacc", true);
		exitWarning = AppUtils.getInstance().getPrefBoolean("isautoloadmore", false);
		exitWarningStored = AppUtils.getInstance().getPrefBoolean("isexitwarning", true);
		flipCloseEnabled=AppUtils.getInstance().getPrefBoolean("iscloseflip", false);
		
		setToggleState(wifiImageEnabled, wifiImageToggle);
		updateWifiHint(wifiImageEnabled, wifiImageToggle);
		setToggleState(accEnabled, accToggle); 
		// The exit-warning toggle shows the "isexitwarning" value, the same key its click handlers
		// flip.
		setToggleState(exitWarningStored, exitWarningToggle);
		setToggleState(flipCloseEnabled, flipToggle);
 
		// With nothing stored, index 2 shows "左右滑动效果"; the wait label below defaults to index 0,
		// "半小时".
		animValue.setText(animNames[getIntPref("animType", 2)].toString());
		waitValue.setText(waitNames[getIntPref("1800000", 0)]
				.toString());		
		fontSizeValue.setText("当前评论字体"+getStringPref("UI_FONT_SIZE", "16")+"号");
	}
	/**
	 * Writes !currentSetting, then reads the key back with default true to set the button, so the
	 * button reflects what was stored. Example: currentSetting true stores false and unchecks the
	 * button.
	 */
	private void toggleSetting(boolean currentSetting, String key, ToggleButton btn) {
		AppUtils.getInstance().putPrefBoolean(key, !currentSetting);
		setToggleState(
				AppUtils.getInstance().getPrefBoolean(key, true), btn);
	}

	/**
	 * Sets imageModeHint's text; called after the initial load and after each flip of key "1".
	 */
	private void updateWifiHint(boolean val, ToggleButton btn) {
		if (val) {
			imageModeHint.setText("非wifi模式下自动切换到不显示图片模式");
		} else {
			imageModeHint.setText("非wifi模式下自动切换到不显示图片模式");
		}
	}

	private void setToggleState(boolean val, ToggleButton btn) {
		btn.setChecked(val);
	}
	
	/**
	 * The dialog cannot be dismissed by tapping outside it or pressing back; OK and cancel are
	 * handled by separate listener objects that receive this activity.
	 */
	private void showClearCacheDialog() {
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this); 	 
		builder
				.setTitle("清空缓存数据").setCancelable(false)
				.setIcon(android.R.drawable.ic_menu_help)
				.setPositiveButton(R.string.okBtn,
						new ClearCacheDialogListener(this))
				.setNegativeButton(R.string.cancelBtn,
						new CancelDialogListener(this));
		builder.create().show();
	}

	
	private void showFontSizeDialog() {
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this); 	 
		builder.setTitle("字体大小");
		builder.setItems(fontSizes, new FontSizeDialogListener(this));
		builder.show();
	}
	
	private void showAnimDialog() {
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this); 	 
		builder.setTitle("设置");
		// Preselects the stored animation index (default 2), so the same 0–3 range applies.
		builder.setSingleChoiceItems(animNames, getIntPref("animType", 2),
				new AnimTypeDialogListener(this));

		builder.show();
	}

	
	private void showWaitTimeDialog() {
		AlertDialog.Builder builder =DeviceUtils.createDialogBuilder(this); 	 
		builder.setTitle("设置");
		// Preselects the stored wait-time index, which defaults to 0.
		builder.setSingleChoiceItems(waitNames, getIntPref("1800000", 0),
				new IntervalDialogListener(this));
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		return true;
	}

}
