/*
 * Lists life-channel categories for the city saved in preferences, and opens the detail, search or
 * city-switch screen from list taps, buttons and the menu. onResume rereads the city and rebuilds
 * the list each time the screen returns, so a city picked on the switch screen takes effect.
 * Category taps pass a type, an empty search word and a search distance through buildArgs.
 */
package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvario.about.SwitchCityActivity;
import com.garvario.base.TitleBar;
import com.garvario.service.LifeDataSource;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.tools.garvario.R;

public class LifeActivity extends BaseActivity {
	private TitleBar titleBar = new TitleBar();
	private ListView listView;
	private String[] cityList;
	private ArrayAdapter adapter;
	private Button cityButton;
	private Button searchButton;
	private String cityName;
	private TextView keywordsInput;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_list_main);
		
		titleBar.setup(4, this);
		titleBar.setTitle("生活频道");
		
		listView = (ListView) findViewById(R.id.life_pd_list);
		cityButton = (Button)findViewById(R.id.bt_title_home);
		keywordsInput = (TextView)findViewById(R.id.please_input_keywords);
		searchButton = (Button)findViewById(R.id.search);
		
		// The list built here is replaced in onResume, which runs after onCreate, and the city
		// button label is set only there.
		cityName = getStringPref("city", "广州");
		cityList = LifeDataSource.getInstance().getLifeModules(cityName);
		
		adapter = new ArrayAdapter(this, R.layout.life_pd_list , R.id.life_pd , cityList);
		listView.setAdapter(adapter);
			
		titleBar.getHomeButton().setOnClickListener(this);
		listView.setOnItemClickListener(this);
		keywordsInput.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
    {
        // The single menu item uses Menu.FIRST as its id, which onOptionsItemSelected matches to
        // open the city switch screen.
        int base = Menu.FIRST;
        menu.add(0, base + 0, 0, R.string.omenu_city).setIcon(android.R.drawable.ic_menu_add);
        super.onCreateOptionsMenu(menu);
        return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem menu)
    {
        // Handle item selection
        switch (menu.getItemId())
        {
            case Menu.FIRST + 0:
            	Intent intent = new Intent().setClass(this, SwitchCityActivity.class);
        		startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(menu);
    }
	
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// Only taps from the category list are handled, and other list ids do nothing.
		switch(parent.getId()){
		case  R.id.life_pd_list:
			String type = parent.getItemAtPosition(position).toString();
			// Every category searches within 15.0 except the one named "美食", which gets 0.5; the
			// distance is passed as a string.
			String dist = "15.0";
			if(type.equals("美食")){
				dist = "0.5";
			}
			this.startActivityNew(LifeItemActivity.class, buildArgs(type, "", dist));
			break;
		}
		
	}
	
	/**
	 * Packs type, search word and distance under fixed keys, and both onItemClick and the home
	 * button use it.
	 */
	private Bundle buildArgs(String type, String searchwd, String dist){
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("searchwd", searchwd);
		bundle.putString("dist", dist);
		return bundle;
	}

	
	public void onClick(View view) {

        // Only the search cases use this bundle, which flags the search as "life".
        Bundle bundle = new Bundle(); 
		switch(view.getId()){
		case R.id.bt_title_home:
			// The home button opens the city switch screen, passing whatever the keyword field
			// currently holds as the search word.
			startActivityNew(SwitchCityActivity.class, buildArgs("", keywordsInput.getText().toString(), "15.0"));
			break;
		case R.id.search:
		case R.id.please_input_keywords:
			bundle.putString("suggtype", "life");
	        startActivityNew(LifeSearchActivity.class, bundle);
			break;
		}
	}
	
	public void onResume() {
		// Reads the city through AppUtils instead of getStringPref, using the same key and
		// default.
		cityName = AppUtils.getInstance().getPrefString("city", "广州");
		cityButton.setText(cityName+"站");
		cityList = LifeDataSource.getInstance().getLifeModules(cityName);
		
		// A new adapter is set so the list shows the modules of the city that may have changed.
		adapter = new ArrayAdapter(this, R.layout.life_pd_list , R.id.life_pd , cityList);
		listView.setAdapter(adapter);
		
		super.onResume();
	}
	
	public void onStart() {
		super.onStart();
	}
	
	

}
