/*
 * Toggles the remark text inside the tapped view between a four-line limit and a fifty-line limit.
 */
package com.garvario.life;

import android.view.View;
import android.widget.TextView;

import com.tools.garvario.R;

// 点击展开备注项内容
class ExpandRemarkListener implements View.OnClickListener {
final SpecialListAdapter owner;

ExpandRemarkListener(SpecialListAdapter adapter) {
    this.owner = adapter;
}

public void onClick(View view) {
    TextView remarkView = (TextView) view.findViewById(R.id.sremark);
    int i = remarkView.getLineCount();
    // A remark laid out in four lines or fewer gets the fifty-line limit; a longer one goes back
    // to four.
    if (i <= 4)
        remarkView.setMaxLines(50);
    else
        remarkView.setMaxLines(4);
}
}
