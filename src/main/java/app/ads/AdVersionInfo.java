/*
 * Immutable version record that can travel through a Parcel: it holds a version name, two version
 * codes and two flags. The name is either given or built from the codes and the debug flag.
 * writeToParcel emits each field under its own numbered field id, and CREATOR rebuilds instances
 * on the reading side.
 */
package app.ads;

import creators.ParcelableCreatorFactory;

import parcelio.ParcelWriter;

import parcelable.ParcelableBase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.StringHelper;

import strings.VersionStringUtils;

public final class AdVersionInfo extends ParcelableBase 
{
  public final String versionName;
  public final int versionCode;
  public final int minVersionCode;
  public final boolean debugMode;
  public final boolean testMode;
  
  public AdVersionInfo(String name, int k, int j, boolean debugMode, boolean testMode) 
  {
    versionName = name;
    versionCode = k;
    minVersionCode = j;
    this.debugMode = debugMode;
    this.testMode = testMode;
  }
  
  /**
   * Derives versionName from the two codes and the debug flag, then chains to the full
   * constructor.
   */
  public AdVersionInfo(int k, int j, boolean debugMode, boolean testMode) 
  {
    // delegate the initialization to the other constructor.
    this(buildVersionName(k, j, debugMode), 
    		k, j, debugMode, testMode);
  }
  
  public static AdVersionInfo createDefault() 
  {
    return new AdVersionInfo(12451000, 12451000, true, false);
  }
  
  /**
   * A true debug flag maps to suffix "0" and false maps to "1". The capacity is only a sizing
   * hint: two 8-digit codes give 8+8+13+2 = 31.
   */
  private static String buildVersionName(int k, int j, boolean debugMode) 
  {
	String strInfo = (debugMode ? "0" : "1");
    String versionName = "afma-sdk-a-v";
    int mCapacity = String.valueOf(j).length() + 
    		String.valueOf(k).length() + 13;
    StringBuilder builder = new StringBuilder(mCapacity + 2);
    VersionStringUtils.appendAll(builder, 
    		versionName, k, ".", j);
    return StringHelper.append(builder, ".", strInfo);
  }
  
  public static final Parcelable.Creator<AdVersionInfo> CREATOR = new ParcelableCreatorFactory(29);
  
  @Override
  public final void writeToParcel(Parcel p, int i) 
  {
    int i1 = ParcelWriter.beginObjectHeader(p, 20293);
    ParcelWriter.writeString(p, 2, versionName);
    // Each int field is preceded by a header holding its field id and a size of 4 bytes; booleans
    // are written as 1 or 0.
    ParcelWriter.writeHeader(p, 3, 4);
    p.writeInt(versionCode);
    ParcelWriter.writeHeader(p, 4, 4);
    p.writeInt(minVersionCode);
    ParcelWriter.writeHeader(p, 5, 4);
    p.writeInt(debugMode ? 1 : 0);
    ParcelWriter.writeHeader(p, 6, 4);
    p.writeInt(testMode ? 1 : 0);
    ParcelWriter.finishObjectHeader(p, i1);
  }
}
