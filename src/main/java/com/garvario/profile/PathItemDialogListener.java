/*
 * Handles a choice in a path item dialog. Option 0 opens the stored pass URL inside WrapActivity,
 * and option 1 asks the adapter to open the event detail for the captured row.
 */
package com.garvario.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.tools.garvario.WrapActivity;

import java.util.HashMap;

class PathItemDialogListener implements DialogInterface.OnClickListener {
   final PathListAdapter adapter;
   private final String passUrl;
   private final HashMap item;

   PathItemDialogListener(PathListAdapter adapter, String passUrl, HashMap item) {
      this.adapter = adapter;
      this.passUrl = passUrl;
      this.item = item;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      Bundle bundle = new Bundle();
      Intent intent = new Intent();
      switch(which) {
      case 0:
         bundle.putString("passurl", this.passUrl);
          intent.putExtras(bundle);
          intent.setClass(this.adapter.context, WrapActivity.class);
          // NEW_TASK is added because the start goes through the adapter's stored context, and
          // Android requires this flag when that context is not an Activity.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
         this.adapter.context.startActivity(intent);
         break;
      case 1:
         this.adapter.openEventDetail(this.item);
         break;
      default:
         break;
      }

      // The dialog is dismissed after every choice, including indexes other than 0 and 1, which do
      // nothing else.
      dialog.dismiss();
   }
}
