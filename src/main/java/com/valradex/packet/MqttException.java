/*
 * Checked exception that keeps its cause in its own field and allows it to be set at most once.
 */
package com.valradex.packet;

public class MqttException extends Exception
{
    private Throwable cause;

    public MqttException() {
        this.cause = null;
    }

    public MqttException(final String s) {
        super(s);
        this.cause = null;
    }

    public MqttException(final Throwable t) {
        // The message becomes the cause's toString(), and because the cause is already stored, a
        // later initCause throws IllegalStateException.
        super((t == null) ? null : t.toString());
        this.cause = null;
        this.cause = t;
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }

    @Override
    public Throwable initCause(final Throwable cause) {
        if (this.cause != null) {
            throw new IllegalStateException();
        }
        if (cause == this) {
            throw new IllegalArgumentException();
        }
        this.cause = cause;
        return this;
    }
}
