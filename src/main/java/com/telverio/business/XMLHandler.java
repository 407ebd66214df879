/*
 * Reads an XML document from a string with a pull parser and passes each record to the database
 * helper inside one transaction. The root must be TelveRio; its children whose names match a
 * Tables value are read as records, and others are skipped. A record's child elements become
 * column/value pairs, except a Giocatori block, whose Giocatore children are stored as records
 * linked to the enclosing record. The tables map is shared across the recursion and counts the
 * records read so far per element name.
 */
package com.telverio.business;

import android.util.Xml;

import com.telverio.database.DatabaseHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLHandler {

	public enum Tables {
		Classifica, Calendario, Squadra, Messaggio, Formazione, Asta, GuestBook, GiocatoriDB, User, Albo
	}

	private static final String namespace = null;
	/**
	 * Cleared at the start of each parse, so counts restart from zero every time.
	 */
	private HashMap<String, Integer> tables = new HashMap<>();

	public void parse(String pXMLText, DatabaseHelper pDbHelper) throws XmlPullParserException, IOException {
		// endTransaction sits in the finally block, so it runs even when parsing throws.
		pDbHelper.beginTransaction();
		try {
			XmlPullParser xmlParser = Xml.newPullParser(); 
			xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			xmlParser.setInput(new StringReader(pXMLText));

			// Moves to the root start tag, which readRoot requires.
			xmlParser.nextTag();

			readRoot(xmlParser, pDbHelper);
		}
		finally {
			pDbHelper.endTransaction();
		}	
	} 

	private void readRoot(XmlPullParser pParser, DatabaseHelper pDbHelper) throws XmlPullParserException, IOException {        
		// The root must be TelveRio. Children matching a Tables name, ignoring case, are read,
		// and others are skipped with their subtree.
		pParser.require(XmlPullParser.START_TAG, namespace, "TelveRio");
		tables.clear();
		while (pParser.next() != XmlPullParser.END_TAG) {
			if (pParser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String vElement = pParser.getName();
			boolean vExists = false;
			for (Tables t: Tables.values()) {
				if (t.name().equalsIgnoreCase(vElement)) {
					readTable(pParser, vElement, null, pDbHelper);
					vExists = true;
					break;
				}
			}
			
			if (!vExists) {
				skip(pParser);
			}
		}  
	}

	private void readTable(XmlPullParser pParser, String pTable, String pTableParent, DatabaseHelper pDbHelper) throws XmlPullParserException, IOException {	        
		HashMap<String, String> vValoriColonne = new HashMap<>();
        if (!tables.containsKey(pTable)) {
			tables.put(pTable, 0);
		}
		// The count is raised before the children are read, so nested Giocatore records see the
		// parent's current count; for the third Formazione that count is 3.
		tables.put(pTable, tables.get(pTable) + 1);
			
        pParser.require(XmlPullParser.START_TAG, namespace, pTable);

		while (pParser.next() != XmlPullParser.END_TAG) {
			if (pParser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String vColonna = pParser.getName();
			// A column with text gets a TEXT event here; an empty element gets END_TAG instead and
			// is left out of the map.
			pParser.next();

			if (vColonna.equals("Giocatori")) {
				// Skips the first child element of Giocatori, reads each Giocatore in a row, then
				// advances to the Giocatori end tag.
				pParser.nextTag();
				skip(pParser);
				do {
					pParser.nextTag();
				} while (!pParser.getName().equals("Giocatore"));

				do {
					readTable(pParser, "Giocatore", pTable, pDbHelper);

					pParser.nextTag();
				} while (pParser.getName().equals("Giocatore"));

				do {
					pParser.nextTag();
				} while (!pParser.getName().equals("Giocatori"));
			}
			else {
				if (pParser.getEventType() == XmlPullParser.TEXT) {
					String vValore = pParser.getText();
					vValoriColonne.put(vColonna, vValore);

					pParser.nextTag();
				}
			}							
		}  
		
		if (pTableParent != null) {
			// Nested records also receive the parent's record count and element name.
			pDbHelper.addTable(pTable, vValoriColonne, tables.get(pTableParent), pTableParent);
		}
		else {
			pDbHelper.addTable(pTable, vValoriColonne);
		}
	}

	/**
	 * Consumes the current element and all of its descendants by tracking depth; for <a><b/></a>
	 * the depth goes 1, 2, 1, 0.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}
}
