// Stand-in for the host platform's XML helpers, over jdom2.
package kd.ebg.egf.common.utils.xml;

import java.io.IOException;
import java.io.StringReader;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {
    public static Element string2Root(String xml, String charset) {
        try {
            return new SAXBuilder().build(new StringReader(xml)).getRootElement();
        } catch (JDOMException | IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static void addChild(Element parent, Element child) {
        parent.addContent(child);
    }

    public static String root2StringNoIndentLineNoSeparator(Element root, String charset) {
        Format format = Format.getRawFormat().setEncoding(charset).setLineSeparator(LineSeparator.NONE);
        return "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>" + new XMLOutputter(format).outputString(root);
    }
}
