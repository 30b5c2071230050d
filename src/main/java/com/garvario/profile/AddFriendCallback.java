/*
 * Finishes an accepted friend request once the background fetch reports back. It drops the request
 * row from the parent dialog's adapter, refreshes the list, confirms with a toast and hides the
 * shared loading indicator.
 */
package com.garvario.profile;

import android.widget.Toast;

import com.garvario.model.ShareHandler;
import com.garvario.model.UserInfo;
import com.garvario.util.TaskManager;

class AddFriendCallback implements TaskManager.ResultCallback {
   final FriendRequestDialogListener parent;
   private final int position;
   private final UserInfo friend;

   AddFriendCallback(FriendRequestDialogListener parent, int position, UserInfo friend) {
      this.parent = parent;
      this.position = position;
      this.friend = friend;
   }

   @Override
   public void onResult(String key, String result) {
      // The key and result strings are ignored. The row index fixed at construction is removed, so
      // this relies on the adapter list not having shifted since the callback was built.
      this.parent.adapter.items.remove(this.position);
      this.parent.adapter.reportRequestCount();
      this.parent.adapter.notifyDataSetChanged();
      Toast.makeText(this.parent.adapter.context, "加" + this.friend.getName() + "成功", Toast.LENGTH_SHORT).show();
      ShareHandler.create(1, this.parent.adapter.context).hideLoading("");
   }
}
