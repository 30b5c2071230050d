/*
 * Checks that the add-special form refuses to submit until both the name and the subtype are
 * filled. It then checks that picking a subtype from the dialog lets the form submit and close.
 * The dialog's choices come from the comma-separated subtype extra given to the screen.
 */
package com.garvario.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.tools.garvario.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LifeSpecialAddActivityTest {

	@Before
	public void located() throws Exception {
		LifeTestSupport.locatedInGuangzhou();
	}

	@Test
	public void aNewSpecialtyNeedsBothFields() throws Exception {
		LifeSpecialAddActivity add = Robolectric.buildActivity(LifeSpecialAddActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LifeSpecialAddActivity.class).putExtra("subtype", "粤菜,小吃")).setup().get();
		((TextView) add.findViewById(R.id.sname)).setText("双皮奶");
		// Only the name is set, so the click must show the incomplete-form toast and leave the
		// screen open.
		add.findViewById(R.id.btn1).performClick();
		assertEquals("在提交前，请填写完整", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		add.findViewById(R.id.simg).performClick();
		// The extra "粤菜,小吃" yields two dialog items; index 1 is the second, 小吃, which the next
		// line expects in stitle.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("小吃", ((TextView) add.findViewById(R.id.stitle)).getText().toString());
		add.findViewById(R.id.btn1).performClick();
		// Submission is asynchronous, so the success toast is awaited before checking that the
		// screen finishes.
		LifeTestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isFinishing());
	}
}
