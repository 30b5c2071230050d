/*
 * Lets the user type search keywords, and in life mode also a zone, with saved history shown below
 * as a list that narrows as they type. The suggtype extra picks the mode, which history keys are
 * loaded, and whether the zone field and route button are shown. Focusing a field swaps the list
 * between word and zone history, and zoneMode records which field a tapped row fills. Searching
 * trims both inputs, updates history, clears GarvarioApp.category, GarvarioApp.extraParam and the
 * locgxos preference, then starts the life or groupon result screen with a bundle and closes this
 * one.
 */
package com.garvario.life;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garvario.discount.GrouponActivity;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Life search activity
 *
 */
public class LifeSearchActivity extends BaseActivity implements
		TextWatcher, View.OnFocusChangeListener {

	private Button searchButton, searchRouteButton;
	private EditText wordsEdit, zoneEdit;
	private ListView resultList;
	
	/**
	 * Search history per field; wordHistory is replaced by what addHistory returns on each search,
	 * and zoneHistory keeps its newest entry at index 0.
	 */
	private List wordHistory = new ArrayList();
	private List zoneHistory = new ArrayList();
	
	/**
	 * Backing list for the adapter; at start it is a copy of wordHistory, but after a focus change
	 * it is the history list object itself.
	 */
	List currentList = new ArrayList();
	ArrayAdapter adapter;
	
	private final String[] deleteItems = { "删除该项" };

	private String searchWord = "";
	private String searchZone ="";
	/**
	 * Radius sent as the dist extra, kept as text; it is set back to 15.0 when a zone is given and
	 * otherwise sent as held.
	 */
	private String distance = "15.0";
	
	String suggType = "";
	/**
	 * True while the zone field has focus, so a tapped suggestion fills that field instead of the
	 * keyword field.
	 */
	boolean zoneMode = false;
	
	private ActionBar actionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.life_search_activity);
		
		String city = AppUtils.getInstance().getPrefString("city", "广州");
		
		Bundle bundle = this.getIntent().getExtras();
		suggType = bundle.getString("suggtype");

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("查询-"+city+"站");
		actionBar.setHomeAction(new BackAction());
		
		searchButton = (Button)findViewById(R.id.search);
		wordsEdit = (EditText) findViewById(R.id.et_words);
		zoneEdit = (EditText) findViewById(R.id.et_zone);
		searchRouteButton = (Button)findViewById(R.id.searchrt);
		resultList = (ListView) findViewById(R.id.lv_search);
		
		// Any suggtype other than life or groupon loads no history, so the list starts empty.
		if(suggType.equals("life")){
			
			zoneEdit.setVisibility(View.VISIBLE);
			searchRouteButton.setVisibility(View.VISIBLE);			
			wordsEdit.setHint("菜系/菜名/地址/商家名等");
			zoneEdit.setHint("商区，地址等");						
			
			wordHistory.addAll(AppUtils.getInstance().loadHistory("lifewd"));
			zoneHistory.addAll(AppUtils.getInstance().loadHistory("lifeloc"));
			
		}
		else if(suggType.equals("groupon")){
			wordsEdit.setHint("团购查询关键字");
			wordHistory.addAll(AppUtils.getInstance().loadHistory("gwd"));			
			
		}
		
		// Keyword history is shown first, before either field has focus.
		currentList.addAll(wordHistory);
		
			
		initEmpty();
		resultList.setAdapter(adapter);		
		
		wordsEdit.addTextChangedListener(this);	
		zoneEdit.addTextChangedListener(this);
		wordsEdit.setOnFocusChangeListener(this);
		zoneEdit.setOnFocusChangeListener(this);
		searchButton.setOnClickListener(this);
		resultList.setOnItemClickListener(this);
		resultList.setOnItemLongClickListener(this);

		
	}
		
	/**
	 * Builds a new adapter over currentList; callers must then pass it to setAdapter, or the list
	 * view keeps showing the old one.
	 */
	private void initEmpty() {
		
		adapter = new ArrayAdapter(this, R.layout.life_pd_list, R.id.life_pd, currentList );
		
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()){
		
			case R.id.search:
				
				// Both fields are trimmed first, so '  hotpot ' is saved and sent as 'hotpot'.
				searchWord = promptCitySwitch(wordsEdit.getText().toString());
				searchZone = promptCitySwitch(zoneEdit.getText().toString());
				
				GarvarioApp.category = "";
				GarvarioApp.extraParam = "";
		
				// addHistory returns the list to keep, so the field is reassigned rather than
				// relied on to change in place.
				wordHistory = AppUtils.getInstance().addHistory(wordHistory, searchWord, suggType);
				
				// Duplicate and empty zones are skipped; a new zone goes to the front and the
				// whole list is saved under lifeloc, the key read back in life mode.
				if(!zoneHistory.contains(searchZone) && !searchZone.equals("")){
					
					zoneHistory.add(0, searchZone);
					AppUtils.getInstance().saveList("lifeloc",zoneHistory);
					
				}

				
				if(!searchZone.equals("")){
				
					distance = "15.0";												
				}
				
				AppUtils.getInstance().putPrefString("locgxos", "");
		
				if(suggType.equals("life")){

					//传递查询条件，进行查询：															
					setResult(Activity.RESULT_OK);					
					// setResult and finish close this screen once the result screen is started;
					// the life bundle carries word, zone and distance.
					startActivityNew(LifeItemActivity.class, buildLifeBundle(searchWord,searchZone));	
					finish();
					
				}
				else if(suggType.equals("groupon")){
					
					//传递查询条件，进行查询：															
					setResult(Activity.RESULT_OK);					
					// The groupon bundle holds the same keys as the life bundle plus ismulti=Y.
					startActivityNew(GrouponActivity.class, buildGrouponBundle(searchWord,searchZone));	
					finish();
				}
				

			break;

		}
		
		
	}
	
	/**
	 * Trims and then converts through AppUtils.toText; the result is both what goes into history
	 * and what is sent on.
	 */
	private String promptCitySwitch(String cs){
			
		cs = cs.trim();
		
		return AppUtils.getInstance().toText((Object) cs);
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Setting the text fires onTextChanged, so the list is then filtered by the chosen entry's
		// text.
		if(zoneMode){
			zoneEdit.setText(parent.getItemAtPosition(position).toString());
		}else{
			wordsEdit.setText(parent.getItemAtPosition(position).toString());
		}

	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Only rows of lv_search open the delete dialog; returning true consumes the long press so
		// it is not also handled as a tap.
		switch (parent.getId()) {

		case R.id.lv_search:
			
			checkFileExists(parent.getItemAtPosition(position).toString());

			break;

		}
		return true;
	}
	
    /**
     * Shows a dialog whose one option is wired to SearchHistoryDeleteListener, which gets this
     * activity and the pressed entry's text.
     */
    private void checkFileExists(String values) {

		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
		builder.setTitle("删除");
		builder.setItems(deleteItems, new SearchHistoryDeleteListener(this,
				values));
		builder.show();

	}
    
	@Override
	public void afterTextChanged(Editable s) {

	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// One watcher serves both fields, so typing in either filters whichever history list is
		// shown at that moment.
		adapter.getFilter().filter(s);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

		case R.id.et_words:
			zoneMode = false;
			// Assigns the history list itself and rebuilds the adapter so the list view shows the
			// focused field's history.
			currentList = wordHistory;
			initEmpty();
			resultList.setAdapter(adapter);
			break;

		case R.id.et_zone:
			zoneMode = true;
			currentList = zoneHistory;
			initEmpty();
			resultList.setAdapter(adapter);
			break;

		}
		
	}
	
	/**
	 * Distance comes from the field, not a parameter, so it reflects the reset made in onClick.
	 */
	private Bundle buildLifeBundle(String searchWord, String searchZone) {

		Bundle bundle = new Bundle();					

		bundle.putString("searchloc", searchZone);

		bundle.putString("searchwd", searchWord);

		bundle.putString("dist", distance);
		
		bundle.putString("isAddr","Y");
		
		return bundle;

	}
	
	private Bundle buildGrouponBundle(String searchWord, String searchZone) {

		Bundle bundle = new Bundle();

		bundle.putString("searchloc", searchZone);

		bundle.putString("searchwd", searchWord);

		bundle.putString("dist", distance);
		
		bundle.putString("isAddr","Y");		
		
		bundle.putString("ismulti", "Y");
		
		return bundle;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the history lists once the screen is destroyed.
		wordHistory = null;
		zoneHistory = null;
		currentList = null;
		
	}
	
}
