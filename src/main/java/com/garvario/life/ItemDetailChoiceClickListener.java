/*
 * Handles a pick in the feedback choice dialog: the errorOptions entry at the picked index becomes
 * feedbackDesc, the pending flag is raised before submitFeedback runs, and then the dialog is
 * dismissed.
 */
package com.garvario.life;

import android.content.DialogInterface;

class ItemDetailChoiceClickListener implements
        DialogInterface.OnClickListener {
    private final LifeItemDetailActivity activity;

    ItemDetailChoiceClickListener(LifeItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.feedbackPending = true;
        activity.feedbackDesc = activity.toStr((String) activity.errorOptions.get(which));
        activity.submitFeedback();

        dialog.dismiss();
    }
}
