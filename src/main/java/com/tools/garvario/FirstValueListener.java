/*
 * TaskManager result callback bound to a WebAuthClient; onResult takes no action with the server
 * code or text it receives.
 */
package com.tools.garvario;

import com.garvario.util.TaskManager;

class FirstValueListener implements TaskManager.ResultCallback
{
    final WebAuthClient client;

    FirstValueListener(WebAuthClient client)
    {
        super();
        this.client = client;
    }

    @Override
    public void onResult(String srvCode, String text)
    {
    	
    }
}
