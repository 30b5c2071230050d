/*
 * Collects a title and name for a new local specialty, builds a submit URL carrying them as query
 * parameters, and passes it to TaskManager.fetchString. The subtype extra, a comma-separated list,
 * feeds a single-choice dialog opened by tapping the image view. Submitting requires both text
 * fields to be non-blank, then closes the form right after handing the request off, with the reply
 * going to LifeSpecialAddSubmitListener.
 */
package com.garvario.life;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.base.TitleBar;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.TaskManager;
import com.tools.garvario.R;

/**
 * Form for submitting a new local specialty.
 * 
 */
public class LifeSpecialAddActivity extends BaseActivity {

	TextView titleView;
	private TextView nameView;
	private ImageView imageView;

	private Button confirmButton;

	private String subTypes = "";
	private String city = "";

	private StringBuffer urlBuilder = new StringBuffer("");

	private TitleBar titleBar = new TitleBar();

	/**
	 * Receives the result of the submit request; built with this activity.
	 */
	private TaskManager.ResultCallback uploadListener = new LifeSpecialAddSubmitListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.specialadd_activity);

		titleBar.setup(1, this);
		titleBar.setTitle("新增本地特色");

		Bundle bundle = this.getIntent().getExtras();
		// Kept as text for showTypeDialog, which splits it on commas.
		subTypes = AppUtils.getInstance().toText((Object) bundle.getString("subtype"));

		city = AppUtils.getInstance().getPrefString("city", "广州");

		initEmpty();


	}

	private void initEmpty() {

		titleView = (TextView) findViewById(R.id.stitle);
		nameView = (TextView) findViewById(R.id.sname);
		imageView = (ImageView) findViewById(R.id.simg);

		confirmButton = (Button) findViewById(R.id.btn1);
		imageView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.btn1:

			// Whitespace-only input counts as empty for this check, but the URL still carries the
			// untrimmed text.
			if (titleView.getText().toString().trim().equals("")
					|| nameView.getText().toString().trim().equals("")
			) {
				showMessage("在提交前，请填写完整");
				break;
			}

			TaskManager.getInstance().fetchString(buildSubmitUrl(),
					uploadListener);

			// finish runs as soon as the request is handed over, without waiting for its result.
			finish();

			break;
		case R.id.simg:
			showTypeDialog();

			break;
		}
	}

	private String buildSubmitUrl() {

		urlBuilder.delete(0, urlBuilder.length());
		// type and subtype are fixed; city, title and name are URL-encoded.
		urlBuilder
				.append("http://www.citylife.example/mobupdspecial.html?type=Life&subtype=meishi&city="
						+ urlEncode(city)
						+ "&title="
						+ urlEncode(titleView.getText().toString())
						+ "&name="
						+ urlEncode(nameView.getText().toString()));

		return urlBuilder.toString();
	}

	private void showTypeDialog() {

		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);

		String[] sts = null;
		// Example: 'a,b' gives two choices and an empty value shows no dialog; the -1 below means
		// no row starts selected.
		if (subTypes.equals("")) {
			sts = null;
		} else {
			sts = subTypes.split(",");
		}

		if (sts != null) {
			builder.setSingleChoiceItems(sts, -1, new LifeSpecialAddItemClickListener(
					this, sts));
			builder.show();
		}

	}

}
