package com.valradex.packet;

/**
 * Receiver of Trace calls: source, level, category mask, then up to four arguments.
 */
public interface TraceSink
{
    void log(final Object p0, final short p1, final long p2);

    void log(final Object p0, final short p1, final long p2, final Object p3);

    void log(final Object p0, final short p1, final long p2, final Object p3, final Object p4);

    void log(final Object p0, final short p1, final long p2, final Object p3, final Object p4, final Object p5);

    void log(final Object p0, final short p1, final long p2, final Object p3, final Object p4, final Object p5, final Object p6);
}
