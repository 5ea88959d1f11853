/*
 * Stand-in for the Google maps SDK's GoogleMap under the obfuscated name that MapCallbackStub uses
 * (O.a_2): the same map as O.MapHandle, with the members called under their obfuscated names
 * (r the delegate, s setMapType, p getUiSettings, q moveCamera).
 */
package O;

import delegates.GoogleMapDelegate;

import k0.i_2;

import v0.f_2;

public final class a_2 extends MapHandle {

    public final GoogleMapDelegate r;

    public a_2(GoogleMapDelegate delegate) {
        super(delegate);
        r = delegate;
    }

    public void s(int type) {
        setMapType(type);
    }

    public f_2 p() {
        return new f_2(delegate.uiSettings);
    }

    public void q(i_2 update) {
        moveCamera(update);
    }
}
