package com.valradex.packet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * One MQTT 3.1 connection over TCP: sends packets, and reads and answers the broker's packets on
 * its own thread, handing messages and acks to the callback.
 */
public class ClientComms implements MqttWireVisitor, Runnable {
    private final MqttCallback callback;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private volatile boolean connected = false;
    private volatile boolean closing = false;
    private int lastMessageId = 0;
    private volatile long lastSent = 0;

    public ClientComms(final MqttCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the socket, sends CONNECT with a clean session and waits for the CONNACK. A broker that
     * stays silent for keepAlive seconds is sent a PINGREQ.
     */
    public void connect(final String host, final int port, final String clientId, final int keepAlive) throws MqttException {
        try {
            this.socket = new Socket();
            this.socket.connect(new InetSocketAddress(host, port), keepAlive * 1000);
            this.socket.setSoTimeout(keepAlive * 1000);
            this.in = this.socket.getInputStream();
            this.out = this.socket.getOutputStream();
            this.send(new Connect(clientId, keepAlive));
            final MqttWireMessage ack = readMessage(this.in);
            if (!(ack instanceof MqttConnAck)) {
                throw new MqttConnectException("Expected CONNACK, got type " + ack.getType());
            }
            // 4 and 5 are bad user name or password and not authorised.
            final short returnCode = ((MqttConnAck)ack).returnCode;
            if (returnCode == 4 || returnCode == 5) {
                throw new MqttSecurityException("Connection refused: " + returnCode);
            }
            if (returnCode != 0) {
                throw new MqttConnectException("Connection refused: " + returnCode);
            }
        }
        catch (IOException e) {
            this.closeQuietly();
            throw new MqttException(e);
        }
        catch (MqttException e) {
            this.closeQuietly();
            throw e;
        }
        this.setConnected(true);
        new Thread(this, "MqttReceiver").start();
    }

    public void subscribe(final String topic, final int qos) throws MqttException {
        final MqttSubscribe subscribe = new MqttSubscribe();
        subscribe.setMessageId(this.nextMessageId());
        subscribe.topics = new String[] { topic };
        subscribe.qosLevels = new byte[] { (byte)qos };
        this.send(subscribe);
    }

    // Message ids run from 1 to 65535; 0 is not a valid id.
    private synchronized int nextMessageId() {
        this.lastMessageId = this.lastMessageId % 65535 + 1;
        return this.lastMessageId;
    }

    // toBytes gives the header and variable header; the payload follows them on the wire.
    public synchronized void send(final MqttWireMessage message) throws MqttException {
        try {
            this.out.write(message.toBytes());
            if (message.getPayload() != null) {
                this.out.write(message.getPayload());
            }
            this.out.flush();
            this.lastSent = System.currentTimeMillis();
        }
        catch (IOException e) {
            throw new MqttException(e);
        }
    }

    /**
     * Reads one packet: the header byte, the remaining length, then that many bytes. The packet's
     * constructor gets the whole packet and the offset of its variable header.
     */
    public static MqttWireMessage readMessage(final InputStream in) throws IOException {
        final int header = in.read();
        if (header < 0) {
            throw new EOFException("Connection closed");
        }
        final byte[] length = MqttCodec.readRemainingLength(in);
        final int offset = 1 + length.length;
        final byte[] packet = new byte[offset + MqttCodec.decodeRemainingLength(length)];
        packet[0] = (byte)header;
        System.arraycopy(length, 0, packet, 1, length.length);
        new DataInputStream(in).readFully(packet, offset, packet.length - offset);
        switch (header >>> 4) {
            case 2: return new MqttConnAck(packet, offset);
            case 3: return new MqttPublish(packet, offset);
            case 4: return new MqttPubAck(packet, offset);
            case 5: return new MqttPubRec(packet, offset);
            case 6: return new MqttPubRel(packet, offset);
            case 7: return new MqttPubComp(packet, offset);
            case 8: return new MqttSubscribe(packet, offset);
            case 9: return new MqttSubAck(packet, offset);
            case 10: return new MqttUnsubscribe(packet, offset);
            case 11: return new MqttUnsubAck(packet, offset);
            case 12: return new MqttPingReq(packet, offset);
            case 13: return new MqttPingResp(packet, offset);
            default: throw new IOException("Unexpected packet type " + (header >>> 4));
        }
    }

    @Override
    public void run() {
        while (!this.isDone()) {
            try {
                readMessage(this.in).accept(this);
                if (System.currentTimeMillis() - this.lastSent >= this.socket.getSoTimeout() / 2) {
                    this.send(new MqttPingReq());
                }
            }
            catch (SocketTimeoutException e) {
                try {
                    this.send(new MqttPingReq());
                }
                catch (MqttException ex) {
                    this.lose();
                }
            }
            catch (IOException e) {
                this.lose();
            }
            catch (MqttException e) {
                this.lose();
            }
        }
    }

    // The reader stops here; a loss the client did not ask for is torn down on its own thread.
    private void lose() {
        if (!this.closing) {
            this.closing = true;
            new ConnectionLostThread(this).start();
        }
    }

    /**
     * Sends DISCONNECT and closes the socket. The send is best effort: the network may already be
     * gone, and on Android's main thread a socket write is refused.
     */
    public void disconnect() {
        this.closing = true;
        try {
            synchronized (this) {
                this.out.write(new byte[] { (byte)0xE0, 0 });
                this.out.flush();
            }
        }
        catch (IOException | RuntimeException e) {
            // Closed below either way.
        }
        this.closeQuietly();
        this.connected = false;
    }

    private void closeQuietly() {
        try {
            this.stopComms();
        }
        catch (IOException e) {
            // Nothing left to release.
        }
    }

    public void stopComms() throws IOException {
        if (this.socket != null) {
            this.socket.close();
        }
    }

    public void setConnected(final boolean connected) {
        this.connected = connected;
        if (!connected) {
            this.callback.onConnectionLost();
        }
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void handleException(final MqttException e) {
        this.setConnected(false);
    }

    @Override
    public boolean isDone() {
        return this.closing;
    }

    @Override
    public void visit(final MqttPublish publish) {
        try {
            if (publish.getQos() == 1) {
                final MqttPubAck ack = new MqttPubAck();
                ack.setMessageId(publish.getMessageId());
                this.send(ack);
            }
            else if (publish.getQos() == 2) {
                final MqttPubRec rec = new MqttPubRec();
                rec.setMessageId(publish.getMessageId());
                this.send(rec);
            }
        }
        catch (MqttException e) {
            this.lose();
        }
        this.callback.onMessage(publish.getMessageId(), publish.getPayload());
    }

    @Override
    public void visit(final MqttPubRel rel) {
        final MqttPubComp comp = new MqttPubComp();
        comp.setMessageId(rel.getMessageId());
        try {
            this.send(comp);
        }
        catch (MqttException e) {
            this.lose();
        }
    }

    @Override
    public void visit(final MqttSubAck ack) {
        this.callback.onAck(ack.getMessageId());
    }

    @Override
    public void visit(final MqttUnsubAck ack) {
        this.callback.onAck(ack.getMessageId());
    }

    @Override
    public void visit(final MqttPubAck ack) {
        this.callback.onAck(ack.getMessageId());
    }

    @Override
    public void visit(final MqttPubComp comp) {
        this.callback.onComplete(comp.getMessageId());
    }

    // A client is not sent these.
    @Override
    public void visit(final MqttConnAck ack) {
    }

    @Override
    public void visit(final MqttPubRec rec) {
        final MqttPubRel rel = new MqttPubRel();
        rel.setMessageId(rec.getMessageId());
        try {
            this.send(rel);
        }
        catch (MqttException e) {
            this.lose();
        }
    }

    @Override
    public void visit(final MqttUnsubscribe unsubscribe) {
    }

    @Override
    public void visit(final MqttSubscribe subscribe) {
    }

    @Override
    public void visit(final MqttPingReq ping) {
    }

    @Override
    public void visit(final MqttPingResp ping) {
    }

    /**
     * CONNECT (type 1) of MQTT 3.1: protocol name "MQIsdp", version 3, clean-session flag, keep
     * alive in seconds; the payload is the client id.
     */
    private static class Connect extends MqttWireMessage {
        private final int keepAlive;

        Connect(final String clientId, final int keepAlive) {
            this.setType((short)1);
            this.setPayload(MqttCodec.encodeString(clientId));
            this.keepAlive = keepAlive;
        }

        @Override
        public void accept(final MqttWireVisitor mqttWireVisitor) {
        }

        @Override
        public byte[] toBytes() {
            this.buffer = MqttCodec.concat(super.toBytes(), MqttCodec.encodeString("MQIsdp"));
            this.buffer = MqttCodec.concat(this.buffer, new byte[] { 3, 2, (byte)(this.keepAlive / 256), (byte)(this.keepAlive % 256) });
            this.encodeRemainingLength();
            return this.buffer;
        }
    }
}
