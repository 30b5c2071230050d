/*
 * Opens the screen for the order type picked in MenuFragment's dialog. The chosen row is turned
 * back into its label through fragment.orderTypeNames and compared with fixed strings. The first
 * two types open native order lists when the "N" preference is "Y" and LoginActivity otherwise;
 * the rest load a web page in WebViewActivity. The dialog is cancelled after every choice.
 */
package com.tools.garvario;

import android.content.DialogInterface;
import android.os.Bundle;

import com.garvario.profile.LoginActivity;
import com.garvario.profile.OrderHotelListActivity;
import com.garvario.profile.OrderListActivity;

class OrderTypeClickListener implements DialogInterface.OnClickListener
{
    final MenuFragment fragment;
    /**
     * Same Bundle that MenuFragment.onClick created; web choices write into it before starting the
     * activity.
     */
    private final Bundle args;

    OrderTypeClickListener(MenuFragment fragment, Bundle args)
    {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Matching is by label text, equal to orderTypeNames[0] here, so the array order can
        // change freely; a label with no match opens nothing.
        if ("\u666F\u70B9\u95E8\u7968\u8BA2\u5355".equals(this.fragment.orderTypeNames[which]))
        {
            if ("Y".equals(this.fragment.getPrefString("N", "")))
                this.fragment.startActivityWithExtras(OrderListActivity.class, this.args);
            else
                this.fragment.startActivityWithExtras(LoginActivity.class, new Bundle());
        }
        else if ("\u9152\u5E97\u8BA2\u5355".equals(this.fragment.orderTypeNames[which]))
        {
            if ("Y".equals(this.fragment.getPrefString("N", "")))
                this.fragment.startActivityWithExtras(OrderHotelListActivity.class, this.args);
            else
                this.fragment.startActivityWithExtras(LoginActivity.class, new Bundle());
        }
        else if ("\u552F\u54C1\u4F1A\u8BA2\u5355".equals(this.fragment.orderTypeNames[which]))
        {
            // weburl and actionBarTitle go to WebViewActivity as extras; every web choice sets the
            // same two keys.
            this.args.putString("weburl", "http://m.vip.com/user-login.html");
            this.args.putString("actionBarTitle", "\u552F\u54C1\u4F1A");
            this.fragment.startActivityWithExtras(WebViewActivity.class, this.args);
        }
        else if ("\u805A\u5212\u7B97\u8BA2\u5355".equals(this.fragment.orderTypeNames[which]))
        {
            this.args.putString("weburl", "http://h5.m.taobao.com/awp/mtb/mtb.htm?&ttid=jhs_wap#!/awp/mtb/mtb.htm");
            this.args.putString("actionBarTitle", "\u805A\u5212\u7B97");
            this.fragment.startActivityWithExtras(WebViewActivity.class, this.args);
        }
        else if ("\u805A\u7F8E\u8BA2\u5355".equals(this.fragment.orderTypeNames[which]))
        {
            this.args.putString("weburl", "http://m.jumei.com/i/MobileWap/my_order");
            this.args.putString("actionBarTitle", "\u805A\u7F8E");
            this.fragment.startActivityWithExtras(WebViewActivity.class, this.args);
        }
        else if ("\u7F8E\u56E2\u8BA2\u5355".equals(this.fragment.orderTypeNames[which]))
        {
            this.args.putString("weburl", "http://i.meituan.com/account/");
            this.args.putString("actionBarTitle", "\u7F8E\u56E2");
            this.fragment.startActivityWithExtras(WebViewActivity.class, this.args);
        }
        else if ("\u70B9\u8BC4\u8BA2\u5355".equals(this.fragment.orderTypeNames[which]))
        {
            this.args.putString("weburl", "http://m.dianping.com/tuan/receiptlist");
            this.args.putString("actionBarTitle", "\u70B9\u8BC4");
            this.fragment.startActivityWithExtras(WebViewActivity.class, this.args);
        }
        // Runs for every choice, including one that matched no label.
        dialog.cancel();
    }
}
