/*
 * A fragment base class with shared helpers for its subclasses. It applies enter and leave
 * transitions chosen by the "animType" preference in onCreate and onPause, and handles two menu
 * ids. It also fills spinners and manages a loading and error panel placed inside a content
 * layout. The remaining methods pass straight through to the app-wide data store and the AppUtils
 * preference helper. initRefreshView must run before showRefresh, hideRefresh or showRefreshError,
 * because it sets the views those methods use. onClick and onItemClick are empty here, so
 * subclasses override them to react.
 */
package com.garvario.util;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvario.about.ConfActivity;
import com.garvario.model.ApiException;
import com.garvario.net.NetException;
import com.tools.garvario.MainTabActivity;
import com.tools.garvario.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaseFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    private View refreshView;
    private TextView refreshText;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private LinearLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no stored preference the value is 2 (push left). Any value other than 0, 1 or 2
        // applies no transition at all.
        int animType = AppUtils.getInstance().getPrefInt("animType", 2);
        if (animType == 0)
        {
            overridePendingAnim(R.anim.zoom_enter, R.anim.zoom_exit);
        }
        else if (animType == 1)
        {
            overridePendingAnim(R.anim.fade_in, R.anim.fade_out);
        }
        else if (animType == 2)
        {
            overridePendingAnim(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Only item ids 5 and 7 are handled here. Every other id goes to the superclass, which
        // keeps the menu handling of subclasses and the host working.
        switch (item.getItemId())
        {
        case 5:
            startActivity(new Intent().setClass(getActivity(),
                    ConfActivity.class));
            return true;

        case 7:
            openMainTab();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    protected void openMainTab()
    {
        Intent i = new Intent(GarvarioApp.instance.getApplicationContext(),
                MainTabActivity.class);

        // With FLAG_ACTIVITY_CLEAR_TOP, if MainTabActivity is already in the task, the activities
        // above it are finished instead of a second copy being stacked on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * Finds the spinner by id inside myLayout, fills it with values and selects the first entry
     * equal to selected. For example, values {"a","b","c"} with selected "b" picks index 1.
     * Selected "z", or a null selected, falls back to index 0.
     */
    public Spinner setupSpinner(int boxId, String[] values, String selected,
            View myLayout)
    {
        Spinner spinner = (Spinner) myLayout.findViewById(boxId);
        ArrayAdapter adapter = new ArrayAdapter(
                GarvarioApp.instance.getApplicationContext(),
                android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int ix = -1;
        int match = -1;
        for (String s : values)
        {
            // ix starts at -1 and is raised before the compare, so the first element is checked as
            // index 0.
            ix++;

            if (s.equals(selected))
            {
                match = ix;

                break;
            }
        }
        if (match < 0)
        {
            match = 0;
        }
        spinner.setSelection(match);

        return spinner;
    }

    /**
     * The layout with id test is hidden, and the refresh panel is inflated with no parent. The
     * panel is attached to the layout only in showRefresh.
     */
    protected void initRefreshView(View rootView, LayoutInflater inflater)
    {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.test);
        contentLayout.setVisibility(View.GONE);
        // 刷新时显示Refresh进度条
        refreshView = inflater.inflate(R.layout.refresh, null);

        // 刷新提示区域
        refreshLayout = (LinearLayout) refreshView
                .findViewById(R.id.rl_load_refresh); // 设置刷新效果

        refreshText = (TextView) refreshView.findViewById(R.id.for_refresh); // 设置刷新字符信息

        progressBar = (ProgressBar) refreshView
                .findViewById(R.id.rectangleProgressBar); // 获取进度圈圆

        // Taps on the refresh area reach this fragment's onClick, which is empty here. A subclass
        // overrides onClick to retry a load.
        refreshLayout.setOnClickListener(this);
    }

    // 显示刷新
    protected void showRefresh(String ad)
    {
        // 启动刷新效果显示
        contentLayout.removeView(refreshView);

        // The earlier removeView keeps the panel from being added twice. addView throws if the
        // view already has a parent.
        contentLayout.addView(refreshView);

        refreshText.setText(ad);

        // The message is stored but hidden while the progress bar spins. Only showRefreshError
        // makes the text visible.
        refreshText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    // 隐藏刷新
    protected void hideRefresh()
    {
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        contentLayout.removeView(refreshView);
    }

    // 显示刷新出错
    protected void showRefreshError(String strError)
    {
        // The panel stays attached and the content layout stays visible. Only the spinner is
        // swapped for the message.
        progressBar.setVisibility(View.GONE);
        refreshText.setVisibility(View.VISIBLE);
        refreshText.setText(strError);
    }

    public String getStringRes(int resId)
    {
        return getString(resId);
    }

    public void startActivityWithExtras(Class nextActivity, Bundle extras)
    {
        Intent nextState = new Intent();

        nextState.putExtras(extras);

        nextState.setClass(GarvarioApp.instance.getApplicationContext(),
                nextActivity);

        this.getActivity().startActivity(nextState);
    }

    /**
     * Passes cacheUrl to the data store's removeFromList as the list key and listUrl as the page.
     */
    public void putCache(String cacheUrl, String listUrl)
    {
        GarvarioApp.dataStore.removeFromList(cacheUrl,
                listUrl);
    }

    /**
     * Wraps the page text from appendToList in a weak reference. Because append is false, a cached
     * copy is reused and the network is used only when the file is missing. NetException and
     * ApiException propagate to the caller.
     */
    protected WeakReference getCacheRef(String key, String url,
            boolean autoClear) throws NetException, ApiException
    {

        return new WeakReference(GarvarioApp.dataStore.appendToList(key,
                url, false, autoClear));
    }

    protected List loadCacheList(String key)
    {

        return GarvarioApp.dataStore.loadList(key);
    }

    protected void saveCacheList(List linkItems, String key)
    {

        GarvarioApp.dataStore.saveListEntries(linkItems, key);
    }

    protected void deleteCache(String key)
    {
        GarvarioApp.dataStore.deleteCache(key);
    }

    public String encodeJson(Object item)
    {
        return AppUtils.getInstance().toText(item);
    }

    public String getPrefString(String key, String defVal)
    {
        return AppUtils.getInstance().getPrefString(key, defVal);

    }

    public void putPrefString(String key, String val)
    {
        AppUtils.getInstance().putPrefString(key, val);

    }

    public int getPrefInt(String key, int defVal)
    {
        return AppUtils.getInstance().getPrefInt(key, defVal);

    }

    public void putPrefInt(String key, int val)
    {
        AppUtils.getInstance().putPrefInt(key, val);

    }

    public void overridePendingAnim(int enterAnim, int exitAnim)
    {
        // Transitions are applied only above SDK level 4. Each call builds a new helper, which
        // calls overridePendingTransition on the host activity.
        if (Build.VERSION.SDK_INT > 4)
        {
            new FragmentTransitionHelper(this).applyTransition(getActivity(),
                    enterAnim, exitAnim);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    /**
     * Leaving transition, mirroring onCreate: 0 zoom, 1 fade, 2 push right.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // Uses the same default of 2 as onCreate, so with no stored preference the screen pushes
        // left on create and pushes right on pause.
        int animType = AppUtils.getInstance().getPrefInt("animType", 2);

        if (animType == 0)
        {
            overridePendingAnim(R.anim.zoomenter, R.anim.zoomexit);
        }
        else if (animType == 1)
        {
            overridePendingAnim(R.anim.fade_in, R.anim.fade_out);
        }
        else if (animType == 2)
        {
            overridePendingAnim(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

}
