/*
 * Example provider for WEB-INF/web.xml, plugged in through example/META-INF/services. Its bean
 * keeps the parsed document and writes it back indented, leaving the stream open.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.deployment.configuration.ConfigFileProvider;
import oracle.deployment.configuration.OracleConfigBean;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class WebXmlProvider implements ConfigFileProvider {

    /**
     * The config file's path inside the archive.
     */
    public String getFilename() {
        return "WEB-INF/web.xml";
    }

    /**
     * Parses the file into a document that the returned bean keeps, less the whitespace between
     * elements, so that saving an indented file again does not indent it twice.
     */
    public OracleConfigBean getConfigBean(InputStream in) throws IOException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate("//text()[normalize-space()='']", document, XPathConstants.NODESET);
            for (int i = 0; i < blanks.getLength(); i++) {
                blanks.item(i).getParentNode().removeChild(blanks.item(i));
            }
            return (out, indentation) -> write(document, out, indentation);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes the document, each level indented by as many spaces as the indentation has characters.
     */
    private static void write(Document document, OutputStream out, String indentation) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indentation.length()));
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
