/*
 * Tears a connection down on its own thread: stops the shared comms object and marks it
 * disconnected, and any Throwable thrown on the way is handed back to that object as an
 * MqttException with the original as cause.
 */
package com.valradex.packet;

public class ConnectionLostThread extends Thread {
    private ClientComms comms = null;

    public ConnectionLostThread(final ClientComms comms) {
        this.comms = comms;
    }

    @Override
    public void run() {
        try {
            this.comms.stopComms();
            this.comms.setConnected(false);
        }
        catch (Throwable t) {
            final MqttException ex = new MqttException("ConnectionLost exception caught");
            ex.initCause(t);
            this.comms.handleException(ex);
        }
    }
}
