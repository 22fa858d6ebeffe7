/*
 * Loads key/value pairs from the assets file config.xml into the public contents map, with itself
 * as the SAX content handler. readConfiguration must run before contents is read. Each property
 * element adds one entry, and a repeated key overwrites the earlier value. A missing attribute
 * gives a null key or value.
 */
package com.syranor.EngineV4s.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GaSaxHandler extends DefaultHandler{
	
	/**
	 * A HashMap accepts the null key or value that a missing attribute yields.
	 */
	public Map<String,String> contents = new HashMap<String, String>();
	
	public void readConfiguration(Context context) {
		try {
			// 1. Get the XML reader
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// startElement matches on localName, which only a namespace-aware parser fills in.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader();

			// 2. Set DefaultHandler
			reader.setContentHandler(this);

			// 3. Load local file. /assets/config.xml
			InputStream ins = context.getAssets().open("config.xml");
			
			// 4. Parse the config.xml file
			if (ins != null) {
				// A SAX error stops the parse and keeps the entries collected so far.
				reader.parse(new InputSource(ins));
				ins.close();
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Collects the key/value attributes of each <property> element
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		// localName is filled only because the factory is namespace-aware.
		if(localName.equals("property")){
			if(attributes == null) return;
			String key = attributes.getValue("key");
			String val = attributes.getValue("value");
			contents.put(key,val);
		}
		super.startElement(uri, localName, qName, attributes);
	}
}
