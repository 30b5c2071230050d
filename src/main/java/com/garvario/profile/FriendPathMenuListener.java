package com.garvario.profile;

import android.content.DialogInterface;

class FriendPathMenuListener implements DialogInterface.OnClickListener {
    final FriendPathActivity activity;

    FriendPathMenuListener(FriendPathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only item 0, picking an image, acts. Every choice dismisses the dialog.
        switch (which) {
            case 0:
                activity.pickImage();
                break;
        }
        dialog.dismiss();
    }
}
