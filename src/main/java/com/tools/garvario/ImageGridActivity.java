/*
 * Hosts ImageGridFragment as the whole content view. The tag lookup stops a second copy being
 * added when the activity is recreated and the fragment manager has already restored the first.
 */
package com.tools.garvario;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class ImageGridActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentByTag("ImageGridFragment") == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, new ImageGridFragment(), "ImageGridFragment");
            transaction.commit();
        }
    }
}
