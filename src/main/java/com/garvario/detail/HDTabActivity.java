package com.garvario.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Content of one HDActivity tab: the list fragment named by the "tab" extra (0 movies,
 * 1 performances, 2 city activities).
 */
public class HDTabActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			int tab = getIntent().getIntExtra("tab", 0);
			Fragment fragment = tab == 1 ? new PerformanceFragment() : tab == 2 ? new LexFragment() : new MovieListFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
