package app.ads;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * Object that can write itself to a JsonWriter.
 */
public interface JsonSerializable 
{
  // Writes this object as JSON
  void writeJson(JsonWriter jwr) throws IOException;
}
