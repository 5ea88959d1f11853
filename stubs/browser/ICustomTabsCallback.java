/*
 * Stand-in for androidx.browser's ICustomTabsCallback AIDL interface (obfuscated
 * browser.ICustomTabsCallback): the callback binder a custom tabs client hands to the service.
 */
package browser;

import android.os.IInterface;

public interface ICustomTabsCallback extends IInterface {
}
