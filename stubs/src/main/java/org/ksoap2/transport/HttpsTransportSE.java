/*
 * Working replacement for outside code (the ksoap2 SOAP client), which no registry serves.
 * Written from the project's callers: writes the SOAP 1.1 request from the envelope's output
 * SoapObject, POSTs it over HTTPS with the JDK (the server's certificate and host name are
 * verified as usual), and parses the reply into envelope.bodyIn as a SoapObject or a SoapFault.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpsTransportSE {

    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String host;
    private final int port;
    private final String file;
    private final int timeout;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.host = host;
        this.port = port;
        this.file = file;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = buildRequest((SoapObject) envelope.bodyOut);

        String path = (file == null || file.isEmpty()) ? "/" : file;
        URL url = new URL("https", host, port, path);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // This stub always wraps the action in quotes, so a null action goes out as "null" in
            // quotes. ksoap2 sends the action as given, and only a null action becomes an empty
            // quoted string.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);

            Object body;
            try {
                body = parseReply(reply);
            } catch (Exception e) {
                if (status >= 400) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
                throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
            }
            // A fault may come with HTTP 500; any other body on an error status is a failure.
            if (status >= 400 && !(body instanceof SoapFault)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            envelope.bodyIn = body;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] buildRequest(SoapObject method) {
        StringBuilder xml = new StringBuilder(512);
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV_NS).append("\">");
        xml.append("<soapenv:Body>");
        // ksoap2 by default declares the XML Schema namespaces on the envelope and gives each
        // property an xsi:type attribute. This stub writes bare elements with no type information.
        xml.append("<n0:").append(method.getName())
                .append(" xmlns:n0=\"").append(escape(method.getNamespace())).append("\">");
        for (int i = 0; i < method.getPropertyCount(); i++) {
            PropertyInfo info = method.getPropertyInfo(i);
            Object value = info.getValue();
            if (value == SoapPrimitive.NullSkip) {
                continue;
            }
            String ns = info.namespace != null ? info.namespace : method.getNamespace();
            if (ns == null || ns.isEmpty()) {
                xml.append('<').append(info.name).append('>');
            } else if (ns.equals(method.getNamespace())) {
                xml.append("<n0:").append(info.name).append('>');
            } else {
                xml.append("<n1:").append(info.name)
                        .append(" xmlns:n1=\"").append(escape(ns)).append("\">");
            }
            if (value != null) {
                xml.append(escape(String.valueOf(value)));
            }
            if (ns == null || ns.isEmpty()) {
                xml.append("</").append(info.name).append('>');
            } else if (ns.equals(method.getNamespace())) {
                xml.append("</n0:").append(info.name).append('>');
            } else {
                xml.append("</n1:").append(info.name).append('>');
            }
        }
        xml.append("</n0:").append(method.getName()).append('>');
        xml.append("</soapenv:Body></soapenv:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Object parseReply(byte[] reply) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new ByteArrayInputStream(reply));

        Element root = document.getDocumentElement();
        if (!ENV_NS.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName())) {
            throw new IOException("Not a SOAP 1.1 envelope: " + root.getNodeName());
        }
        Element soapBody = firstChild(root, ENV_NS, "Body");
        if (soapBody == null) {
            throw new IOException("SOAP envelope without Body");
        }
        Element content = firstChild(soapBody, null, null);
        if (content == null) {
            throw new IOException("Empty SOAP Body");
        }

        // Only faultcode and faultstring are read here; ksoap2 also reads faultactor and detail.
        if (ENV_NS.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
            SoapFault fault = new SoapFault();
            Element code = firstChild(content, null, "faultcode");
            Element string = firstChild(content, null, "faultstring");
            fault.faultcode = code == null ? null : code.getTextContent();
            fault.faultstring = string == null ? null : string.getTextContent();
            return fault;
        }

        SoapObject result = new SoapObject(content.getNamespaceURI(), content.getLocalName());
        for (Node node = content.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Elements that have child elements are dropped here, where ksoap2 parses them into
            // nested SoapObject properties; only leaf elements become SoapPrimitive values.
            if (node.getNodeType() != Node.ELEMENT_NODE || firstChild((Element) node, null, null) != null) {
                continue;
            }
            PropertyInfo info = new PropertyInfo();
            info.namespace = node.getNamespaceURI();
            info.name = node.getLocalName();
            info.type = PropertyInfo.STRING_CLASS;
            info.setValue(new SoapPrimitive(info.namespace, info.name, node.getTextContent()));
            result.addProperty(info);
        }
        return result;
    }

    /** The first child element; a null namespace or name matches any. */
    private static Element firstChild(Element parent, String namespace, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (namespace != null && !namespace.equals(node.getNamespaceURI())) {
                continue;
            }
            if (localName != null && !localName.equals(node.getLocalName())) {
                continue;
            }
            return (Element) node;
        }
        return null;
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }
}
