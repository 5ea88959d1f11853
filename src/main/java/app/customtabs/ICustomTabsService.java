/*
 * Service interface whose descriptor, "android.support.customtabs.ICustomTabsService", is each
 * proxy call's token.
 */
package app.customtabs;

import android.os.IInterface;

public interface ICustomTabsService extends IInterface 
{
	String descriptor = "android$support$customtabs$ICustomTabsService".replace('$', '.');
}
