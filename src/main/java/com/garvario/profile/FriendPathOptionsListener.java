package com.garvario.profile;

import android.content.DialogInterface;
import android.os.Bundle;

class FriendPathOptionsListener implements DialogInterface.OnClickListener {
    final FriendPathActivity activity;

    FriendPathOptionsListener(FriendPathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 opens the add-friend screen and item 1 opens the friend list. Any other index
        // only dismisses the dialog.
        switch (which) {
            case 0:
                activity.startActivityNew(AddMyFriendActivity.class, new Bundle());
                break;
            case 1:
                Bundle reqBundle = new Bundle();
                // The "request" flag is passed only when the stored NEWREQCNT count is above zero.
                // A missing count reads as 0.
                if (activity.getIntPref("NEWREQCNT", 0) > 0) {
                    reqBundle.putString("request", "Y");
                }
                activity.startActivityNew(ShowMyFriendActivity.class, reqBundle);
                break;
        }
        dialog.dismiss();
    }
}
