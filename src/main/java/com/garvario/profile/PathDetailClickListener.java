/*
 * On click, reads nickname, uid, bgimg and lpic from the captured row map, converts each through
 * the adapter's toText, and passes them to openFriendPath in that order.
 */
package com.garvario.profile;

import android.view.View;

import java.util.HashMap;

class PathDetailClickListener implements View.OnClickListener {
   final PathListAdapter adapter;
   private final HashMap item;

   PathDetailClickListener(PathListAdapter adapter, HashMap item) {
      this.adapter = adapter;
      this.item = item;
   }

   @Override
   public void onClick(View view) {
      this.adapter.openFriendPath(this.adapter.toText(this.item.get("nickname")), this.adapter.toText(this.item.get("uid")), this.adapter.toText(this.item.get("bgimg")), this.adapter.toText(this.item.get("lpic")));
   }
}
