/*
 * Contract for objects that expose an expiry value and can say whether it has passed.
 */
package com.valradex.packet;

public interface Expirable
{
    long getExpiry();

    boolean isExpired();
}
