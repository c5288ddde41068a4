// Stand-in for the host platform's context: the charset comes from the frontend.charset setting.
package kd.ebg.egf.common.context;

public class EBContext {
    public static EBContext getContext() {
        return new EBContext();
    }

    public String getCharsetName() {
        return System.getProperty("frontend.charset", "GBK");
    }
}
