package com.belrevex.open.fastaccess.channel.util;

public class ThrowableUtil {

    /**
     * Short text of where a throwable came from: "ExceptionClass:message@Class.method:line" of the
     * first stack frame.
     */
    public static String toClassField(Throwable e) {
        if (e == null) {
            return "";
        }
        // A null message is printed as "null".
        StringBuilder sb = new StringBuilder(e.getClass().getName()).append(":").append(e.getMessage());
        StackTraceElement[] trace = e.getStackTrace();
        // If the trace is empty, only the class and message are returned, with no "@" part.
        if (trace != null && trace.length > 0) {
            sb.append("@").append(trace[0].getClassName()).append(".").append(trace[0].getMethodName())
                    .append(":").append(trace[0].getLineNumber());
        }
        return sb.toString();
    }
}
