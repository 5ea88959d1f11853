/*
 * Fills a MapInfo from SAX parsing of map XML. startElement stores a code from 1 to 8 for the open
 * tag in the shared currentElement field. characters parses the text for that code, and endElement
 * sets the code back to 0 so text outside a known element is ignored.
 */
package app.garrelin.ui;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class MapInfoXmlHandler extends DefaultHandler
{
	public final MapInfo mapInfo;
	
	public MapInfoXmlHandler (MapInfo m){this.mapInfo=m;}
	
	@Override public final void characters(char[] ch, int start, int length)
	{
		final String s = new String(ch,start,length);
		MapInfo mi = mapInfo;
		switch(mi.currentElement) 
		{
			case 1: Integer.parseInt(s); break;
			case 2: Integer.parseInt(s); break;
			// For example, <minlat>12.5</minlat> sets code 3, so minLat becomes 12.5; text that is
			// not a number throws NumberFormatException.
			case 3: mi.minLat = Double.parseDouble(s);break;
			case 4: mi.minLon = Double.parseDouble(s);break;
			case 5: mi.maxLat = Double.parseDouble(s);break;
			case 6: mi.maxLon = Double.parseDouble(s);break;
			// The image extension is kept as the raw text, with no parsing.
			case 7: mi.imageExt = s;break;
			case 8: mi.rotation = Double.parseDouble(s);break;
		}
	}
	
	@Override public final void endElement(String uri, String localName, String qName)
	{
		mapInfo.currentElement = 0;
	}
	
	@Override public final void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		MapInfo m = mapInfo;
		// Tag names are matched ignoring case, and an unknown tag leaves the current code
		// unchanged.
		if(qName.equalsIgnoreCase("rows"))
			m.currentElement = 1;
		if(qName.equalsIgnoreCase("columns"))
			m.currentElement = 2;
		if(qName.equalsIgnoreCase("minlat"))
			m.currentElement = 3;
		if(qName.equalsIgnoreCase("minlon"))
			m.currentElement = 4;
		if(qName.equalsIgnoreCase("maxlat"))
			m.currentElement = 5;
		if(qName.equalsIgnoreCase("maxlon"))
			m.currentElement = 6;
		if(qName.equalsIgnoreCase("imageext"))
			m.currentElement = 7;
		if(qName.equalsIgnoreCase("rotation"))
			m.currentElement = 8;
	}
}
