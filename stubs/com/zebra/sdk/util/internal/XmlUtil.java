// Printer SDK stand-in: finds an element in an XML reply of the printer.
package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtil {
    /** The first {@code elementName} element of the reply, which holds the one object asked for. */
    public static Node getDataAtNamedNode(InputStream xml, String elementName, String objectName) throws SAXException, IOException, ParserConfigurationException, ZebraIllegalArgumentException {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName(elementName);
        if (nodes.getLength() == 0) {
            throw new ZebraIllegalArgumentException("No " + elementName + " for " + objectName + " in the printer's reply");
        }
        return nodes.item(0);
    }

    public static String getTextContent(Node node, String defaultValue) {
        String text = node == null ? null : node.getTextContent();
        return text == null ? defaultValue : text;
    }
}
