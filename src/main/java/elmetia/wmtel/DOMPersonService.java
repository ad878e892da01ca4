/*
 * Two static helpers for XML handling: one turns a string into a UTF-8 byte stream that a parser
 * can read, the other returns the text of the first element with a given tag.
 */
package elmetia.wmtel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Helpers for the server's XML answers.
 */
public class DOMPersonService {

	public static InputStream String2InputStream(String str) {
		// The stream reads from the string's UTF-8 bytes held in memory, so it never blocks and
		// closing it has no effect.
		return new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
	}

	// the text of the first element with this tag name, "" when there is none
	public static String readXml(Document document, String name) {
		NodeList nodes = document.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return "";
		}
		// getTextContent joins the text of all descendants, so the text of any nested tags comes
		// back with it.
		return nodes.item(0).getTextContent();
	}
}
