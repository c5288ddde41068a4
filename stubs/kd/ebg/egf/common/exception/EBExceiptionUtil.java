// Stand-in for the host platform's exceptions: each keeps its message.
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {
    public static RuntimeException serviceException(String message, Throwable cause) {
        return new RuntimeException(message, cause);
    }

    public static RuntimeException payUnknownException(String message) {
        return new RuntimeException(message);
    }
}
