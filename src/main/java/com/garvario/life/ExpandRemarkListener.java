package com.garvario.life;

import android.view.View;
import android.widget.TextView;

import com.tools.garvario.R;

// 点击展开备注项内容
class ExpandRemarkListener implements View.OnClickListener {
final SpecialListAdapter owner;

ExpandRemarkListener(SpecialListAdapter param) {
    this.owner = param;
}

public void onClick(View paramView) {
    TextView localTextView = (TextView) paramView.findViewById(R.id.sremark);
    // Four laid-out lines or fewer expand the remark to 50 lines, and more collapse it back to 4.
    int i = localTextView.getLineCount();
    if (i <= 4)
        localTextView.setMaxLines(50);
    else
        localTextView.setMaxLines(4);
}
}
