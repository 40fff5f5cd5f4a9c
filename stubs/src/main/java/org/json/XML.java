package org.json;

import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for org.json.XML of the JSON-java library, which Android's own org.json lacks; the
 * served jar can't be used beside Android's org.json (its XMLTokener needs JSONTokener(Reader),
 * which Android's lacks). toJSONObject does what that class does: each element becomes a key of
 * its parent, attributes and child elements keys of its object, repeated elements an array, text
 * beside attributes or children "content", and numbers and booleans values of their type.
 */
public class XML {

	public static JSONObject toJSONObject(String string) throws JSONException {
		final JSONObject root = new JSONObject();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(
					new InputSource(new StringReader(string)), new DefaultHandler() {
				private final LinkedList<JSONObject> objects = new LinkedList<JSONObject>();
				private final LinkedList<StringBuilder> texts = new LinkedList<StringBuilder>();

				@Override
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					JSONObject object = new JSONObject();
					try {
						for (int i = 0; i < attributes.getLength(); i++) {
							object.accumulate(attributes.getQName(i), value(attributes.getValue(i)));
						}
					} catch (JSONException e) {
						throw new SAXException(e);
					}
					objects.push(object);
					texts.push(new StringBuilder());
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					texts.peek().append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException {
					JSONObject object = objects.pop();
					String text = texts.pop().toString().trim();
					JSONObject parent = objects.isEmpty() ? root : objects.peek();
					try {
						if (object.length() == 0) {
							parent.accumulate(qName, text.length() == 0 ? "" : value(text));
						} else {
							if (text.length() > 0) {
								object.accumulate("content", value(text));
							}
							parent.accumulate(qName, object);
						}
					} catch (JSONException e) {
						throw new SAXException(e);
					}
				}
			});
		} catch (Exception e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
		return root;
	}

	private static Object value(String text) {
		if ("true".equalsIgnoreCase(text)) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(text)) {
			return Boolean.FALSE;
		}
		try {
			if (text.matches("-?(0|[1-9]\\d*)")) {
				return Long.valueOf(text);
			}
			if (text.matches("-?(0|[1-9]\\d*)\\.\\d+")) {
				return Double.valueOf(text);
			}
		} catch (NumberFormatException e) {
			// too long for a number: kept as text
		}
		return text;
	}
}
