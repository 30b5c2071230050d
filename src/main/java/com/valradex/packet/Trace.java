/*
 * Static tracing front end: each trace overload filters on a bit mask, then forwards the source,
 * level, mask and up to four arguments to the current TraceSink. Nothing is logged while no sink
 * is set.
 */
package com.valradex.packet;

public class Trace {
    public static short[] levels = {2, 0, 0, 2};
    private static volatile TraceSink logger = null;
    private static String emptyText = "";
    private static String nullText = "<null>";
    /**
     * A call passes only when its mask shares at least one set bit with this value, so a mask of 0
     * is always dropped.
     */
    private static volatile long enabledMask = -8388609L;

    public static void trace(final Object source, final short level, final long mask) {
        if ((Trace.enabledMask & mask) != 0x0L) {
            // Read once into a local, so that if the volatile field changes between the null check
            // and the call, log is still called on a non-null sink.
            final TraceSink sink = Trace.logger;
            if (sink != null) {
                sink.log(source, level, mask);
            }
        }
    }

    public static void trace(final Object source, final short level, final long mask, final Object arg1) {
        if ((Trace.enabledMask & mask) != 0x0L) {
            final TraceSink sink = Trace.logger;
            if (sink != null) {
                // Null arguments are replaced with the "<null>" text before being passed to the
                // sink; the level goes through unchanged.
                sink.log(source, level, mask, (arg1 == null) ? Trace.nullText : arg1);
            }
        }
    }

    public static void trace(final Object source, final short level, final long mask, final Object arg1, final Object arg2) {
        if ((Trace.enabledMask & mask) != 0x0L) {
            final TraceSink sink = Trace.logger;
            if (sink != null) {
                sink.log(source, level, mask, (arg1 == null) ? Trace.nullText : arg1, (arg2 == null) ? Trace.nullText : arg2);
            }
        }
    }

    public static void trace(final Object source, final short level, final long mask, final Object arg1, final Object arg2, final Object arg3) {
        if ((Trace.enabledMask & mask) != 0x0L) {
            final TraceSink sink = Trace.logger;
            if (sink != null) {
                sink.log(source, level, mask, (arg1 == null) ? Trace.nullText : arg1, (arg2 == null) ? Trace.nullText : arg2, (arg3 == null) ? Trace.nullText : arg3);
            }
        }
    }

    public static void trace(final Object source, final short level, final long mask, final Object arg1, final Object arg2, final Object arg3, final Object arg4) {
        if ((Trace.enabledMask & mask) != 0x0L) {
            final TraceSink sink = Trace.logger;
            if (sink != null) {
                sink.log(source, level, mask, (arg1 == null) ? Trace.nullText : arg1, (arg2 == null) ? Trace.nullText : arg2, (arg3 == null) ? Trace.nullText : arg3, (arg4 == null) ? Trace.nullText : arg4);
            }
        }
    }
}
