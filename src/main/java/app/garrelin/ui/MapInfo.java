package app.garrelin.ui;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class MapInfo {
   public double minLat;
   public double minLon;
   public double maxLat;
   public double maxLon;
   public double rotation;
   public String imageExt;
   public int currentElement = 0;

   /**
    * Sets rotation to 0 and imageExt to ".png" before parsing. Any parse error is only printed, so
    * fields keep whatever was set before it.
    */
   public final void parseFile(File worldFile) {
      this.rotation = 0.0D;
      this.imageExt = ".png";

      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         SAXParser parser = factory.newSAXParser();
         MapInfoXmlHandler handler = new MapInfoXmlHandler(this);
         parser.parse(worldFile, handler);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
