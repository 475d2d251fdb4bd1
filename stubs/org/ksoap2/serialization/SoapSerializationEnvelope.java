/*
 * Replacement for ksoap2's SoapSerializationEnvelope: writes the SoapObject tree as a SOAP 1.1
 * request and reads the reply with the platform's XmlPullParser into the classes registered with
 * addMapping (matched by element name). The request carries no xsi:type, id or root attributes,
 * which is what dotNet, implicitTypes and setAddAdornments(false) ask of ksoap2.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public boolean implicitTypes;

    private boolean addAdornments = true;

    private final Map<String, Class> mappings = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void addMapping(String namespace, String name, Class clazz) {
        mappings.put(name, clazz);
    }

    /** The request document. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
        int[] prefix = {0};
        if (bodyOut instanceof SoapObject) {
            write(xml, (SoapObject) bodyOut, prefix);
        }
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    private void write(StringBuilder xml, SoapObject object, int[] prefix) {
        String tag = open(xml, object.namespace, object.name, prefix);
        for (Object child : object.children) {
            if (child instanceof SoapObject) {
                write(xml, (SoapObject) child, prefix);
            } else {
                PropertyInfo property = (PropertyInfo) child;
                String childTag = open(xml, property.namespace, property.name, prefix);
                xml.append(escape(String.valueOf(property.value))).append("</").append(childTag).append('>');
            }
        }
        xml.append("</").append(tag).append('>');
    }

    private String open(StringBuilder xml, String namespace, String name, int[] prefix) {
        if (namespace == null || namespace.isEmpty()) {
            xml.append('<').append(name).append('>');
            return name;
        }
        String tag = "n" + (prefix[0]++) + ":" + name;
        xml.append('<').append(tag).append(" xmlns:").append(tag, 0, tag.indexOf(':'))
                .append("=\"").append(escape(namespace)).append("\">");
        return tag;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the reply document and sets bodyIn to the first element of its Body. */
    public void parse(String document) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(document));
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP Body in the reply");
            }
        }
        // A Fault element in the Body is read like any other element here, so a SOAP fault becomes
        // plain text or a mapped object; ksoap2 would build a SoapFault for it.
        bodyIn = parser.nextTag() == XmlPullParser.START_TAG ? read(parser) : null;
    }

    private Object read(XmlPullParser parser) throws XmlPullParserException, IOException {
        Class clazz = mappings.get(parser.getName());
        boolean nil = "true".equals(parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil"));
        if (clazz != null && KvmSerializable.class.isAssignableFrom(clazz)) {
            KvmSerializable object;
            try {
                object = (KvmSerializable) clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new XmlPullParserException("Cannot create " + clazz.getName());
            }
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                int index = indexOf(object, parser.getName());
                Object value = read(parser);
                if (index >= 0) {
                    object.setProperty(index, value);
                }
            }
            return object;
        }
        // An element with no KvmSerializable mapping becomes the String of its own text, with
        // nested elements skipped; ksoap2 would give a SoapPrimitive or SoapObject instead.
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT && depth == 1) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the reply");
            }
        }
        return nil ? null : text.toString();
    }

    private static int indexOf(KvmSerializable object, String name) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            object.getPropertyInfo(i, new Hashtable(), info);
            if (name.equals(info.name)) {
                return i;
            }
        }
        return -1;
    }
}
