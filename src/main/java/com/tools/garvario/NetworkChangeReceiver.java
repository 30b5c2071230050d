/*
 * Reacts to connectivity broadcasts for a PushService: a connected network triggers reconnect, and
 * otherwise an open connection is torn down.
 */
package com.tools.garvario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

class NetworkChangeReceiver extends BroadcastReceiver
{
    final PushService service;

    NetworkChangeReceiver(PushService service)
    {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra counts as disconnected.
        NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
        if ((networkInfo != null) && (networkInfo.isConnected()))
        {
            service.reconnect();
        }
        else if (service.connection != null)
        {
            service.connection.disconnect();
            service.onConnectionLost();
            // Cleared after notifying, so a second disconnect broadcast does nothing.
            service.connection = null;
        }
    }
}
