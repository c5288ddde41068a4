// Stand-in for the host platform's request context: the same charset as EBContext.
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static String getCharset() {
        return EBContext.getContext().getCharsetName();
    }
}
