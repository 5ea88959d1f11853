package app.garrelin.ui;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class MapInfo {
   public double valueA;
   public double valueB;
   public double valueC;
   public double valueD;
   public double valueE;
   public String imageSuffix;
   public int count = 0;

   /**
    * Sets valueE to 0 and the suffix to ".png" before parsing. Any parse error is only printed, so
    * fields keep whatever was set before it.
    */
   public final void parseFile(File worldFile) {
      this.valueE = 0.0D;
      this.imageSuffix = ".png";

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
