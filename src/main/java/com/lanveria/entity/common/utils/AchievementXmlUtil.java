/*
 * Downloads an achievement XML file over HTTP on the calling thread and streams it through a SAX
 * handler that turns each medal element into a Medal. It then delivers the collected medals to Lua
 * as one JSON string. medalXmlToJson owns the connection and stream and closes both in its finally
 * block, while MedalXmlSax holds the list between startDocument and endDocument. Only endDocument
 * posts the getAchievementXml event. Checked exceptions are printed and swallowed, so a download
 * or parse that fails before the document ends raises no event at all.
 */
package com.lanveria.entity.common.utils;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AchievementXmlUtil {
	public AchievementXmlUtil() {
	}

	public static void medalXmlToJson(final String urlString) {
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			// Only connecting is bounded, at 10 * 1000 ms = 10 seconds.
			conn.setConnectTimeout(10 * 1000);
			// The cast assumes an http or https URL; any other scheme throws ClassCastException,
			// which none of the catch blocks handle.
			httpConnection = (HttpURLConnection) conn;
			httpConnection.setDoInput(true);	// 允许输入
			is = httpConnection.getInputStream();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();
			try {
				// 禁止解析外部实体
				XMLReader reader = saxParser.getXMLReader();
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// 解析器不支持时保持默认设置
			}
			saxParser.parse(is, new MedalXmlSax());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike: the stream is closed before the connection is
			// released, and a close error is ignored.
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
			if (httpConnection != null) httpConnection.disconnect();
		}
	}

	/**
	 * Holds one medal's attributes; the numeric ones are parsed to int and the rest are kept as
	 * raw attribute strings.
	 */
	private static class Medal {
		public int mdid;
		public int mdsid;
		public int mdtype;
		public String mdcount;
		public String mdlimit1;
		public int mdlevel;
		public String mdname;
		public int mdquality;
		public String mddesc;
		@Override
		public String toString() {
			// The JSON is built by hand. String fields are quoted and escaped and numeric ones are
			// not, so an absent string attribute appears as "null".
			return "{\"mdid\":"+this.mdid+",\"mdsid\":"+this.mdsid+",\"mdtype\":"+this.mdtype+",\"mdcount\":"+JSONObject.quote(String.valueOf(this.mdcount))+",\"mdlimit1\":"+JSONObject.quote(String.valueOf(this.mdlimit1))
					+",\"mdlevel\":"+this.mdlevel+",\"mdname\":"+JSONObject.quote(String.valueOf(this.mdname))+",\"mdquality\":"+this.mdquality+",\"mddesc\":"+JSONObject.quote(String.valueOf(this.mddesc))+"}";
		}
	}

	static class MedalXmlSax extends DefaultHandler {
		/**
		 * Filled by startElement; it is null until startDocument runs.
		 */
		private ArrayList<Medal> list;

		private MedalXmlSax() {
		}

		@Override
		public void startDocument() throws SAXException {
			// Creating a fresh list for each document means every parse starts empty.
			list = new ArrayList<Medal>();
		}

		@Override
		public void endDocument() throws SAXException {
			// ArrayList.toString joins the Medal strings as [a, b], which forms a JSON array; a
			// document with no medals gives "medal":[].
			final String json = "{\"content\":{\"medals\":{\"medal\":"+list.toString()+"}}}";
			// endDocument runs on the downloading thread, so the event is posted to the Lua thread
			// instead of being raised here.
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("getAchievementXml", json);
				}
			});
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// 解析器未开启命名空间时localName可能为空，按qName判断
			if ("medal".equals(qName)) {
				// Elements other than medal are ignored, whatever their nesting.
				Medal medal = new Medal();
				// An absent attribute gives index -1 and a null value. Integer.valueOf then throws
				// NumberFormatException, and medalXmlToJson does not catch it; its caller does.
				medal.mdid = Integer.valueOf(attributes.getValue(attributes.getIndex("mdid")));
				medal.mdsid = Integer.valueOf(attributes.getValue(attributes.getIndex("mdsid")));
				medal.mdtype = Integer.valueOf(attributes.getValue(attributes.getIndex("mdtype")));
				medal.mdcount = attributes.getValue(attributes.getIndex("mdcount"));
				medal.mdlimit1 = attributes.getValue(attributes.getIndex("mdlimit1"));
				medal.mdlevel = Integer.valueOf(attributes.getValue(attributes.getIndex("mdlevel")));
				medal.mdname = attributes.getValue(attributes.getIndex("mdname"));
				medal.mdquality = Integer.valueOf(attributes.getValue(attributes.getIndex("mdquality")));
				medal.mddesc = attributes.getValue(attributes.getIndex("mddesc"));
				list.add(medal);
			}
		}
	}
}
