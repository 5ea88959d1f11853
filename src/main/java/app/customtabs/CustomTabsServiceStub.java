/*
 * Abstract service-side Binder base; adds only a zero flags constant.
 */
package app.customtabs;

import android.os.Binder;

public abstract class CustomTabsServiceStub extends Binder implements ICustomTabsService 
{
	  public static final int NO_FLAGS = 0;
	}
