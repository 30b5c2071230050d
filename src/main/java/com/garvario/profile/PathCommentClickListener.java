/*
 * Forwards a click to PathListAdapter.openImage with the row map captured at construction, so each
 * row gets its own listener instance.
 */
package com.garvario.profile;

import android.view.View;

import java.util.HashMap;

class PathCommentClickListener implements View.OnClickListener {
   final PathListAdapter adapter;
   private final HashMap item;

   PathCommentClickListener(PathListAdapter adapter, HashMap item) {
      this.adapter = adapter;
      this.item = item;
   }

   @Override
   public void onClick(View view) {
      this.adapter.openImage(this.item);
   }
}
