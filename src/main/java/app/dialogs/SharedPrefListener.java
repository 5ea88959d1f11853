/*
 * Reacts to changes in a SharedPreferences file, with one of four behaviours chosen by the
 * constructor that was called. The kind 0 listener walks the subscriptions of a SubscriptionHub
 * and marks app settings as unsynced when a watched key changes. The kind 1 and kind 2 listeners
 * pass the change on to their owner objects. The kind 3 listener keeps a JSONObject mirror of
 * selected keys, and its owner must be assigned a List of key names before changes arrive. Each
 * behaviour takes its owner and string from the constructor and keeps them for the object's
 * lifetime.
 */
package app.dialogs;

import android.content.SharedPreferences;

import app.AppUtils;
import app.garrelin.web.AppComponents;

import com.google.android.gms.internal.ads.Bf;
import com.google.android.gms.internal.ads.If;
import com.google.android.gms.internal.ads.Jf;
import com.google.android.gms.internal.ads.co;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharedPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Picks the branch of onSharedPreferenceChanged: 0, 1 or 2 from the typed constructors, and 3
     * from the no-argument one, which falls to the default branch.
     */
    public final int kind;
    /**
     * A String key for kinds 0 to 2, and the mutable JSONObject snapshot for kind 3.
     */
    public final Object extra;
    /**
     * Left unassigned by the kind 3 constructor; the default branch casts it to a List of watched
     * keys.
     */
    public Object owner;

    public SharedPrefListener(SubscriptionHub hub, String str) {
        this.kind = 0;
        Objects.requireNonNull(hub);
        this.owner = hub;
        this.extra = str;
    }

    public SharedPrefListener(Jf jf, String str) {
        this.kind = 1;
        Objects.requireNonNull(jf);
        this.owner = jf;
        this.extra = str;
    }

    /**
     * Locks the owner while iterating its entry list. An entry matches when its map has this
     * listener's key and the set under it holds the changed key. Each match triggers a call with
     * -1 and the current time.
     */
    private final void onAdsPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        Jf jf = (Jf) this.owner;
        synchronized (jf) {
            Iterator it = ((ArrayList) jf.b).iterator();
            while (it.hasNext()) {
                If entry = (If) it.next();
                String key = (String) this.extra;
                Jf entryOwner = entry.a;
                entryOwner.getClass();
                HashMap hashMap = entry.b;
                // For example, with key "A" and changed key "x", an entry holding {"A": {"x"}}
                // matches, while {"B": {"x"}} does not.
                if (hashMap.containsKey(key) && ((Set) hashMap.get(key)).contains(str)) {
                    ((Bf) entryOwner.d.tracker).a(-1, System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Starts with an empty snapshot, which fills only as watched keys change.
     */
    public SharedPrefListener() {
        this.kind = 3;
        this.extra = new JSONObject();
    }

    public SharedPrefListener(co coVar, String str) {
        this.kind = 2;
        this.owner = coVar;
        this.extra = str;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        switch (this.kind) {
            case 0: {
                SubscriptionHub subscriptionHub = (SubscriptionHub) this.owner;
                // Holds the hub's monitor for the whole walk, so any code that changes
                // subscriptions while holding the same lock cannot run in between.
                synchronized (subscriptionHub) {
                    Iterator it = ((ArrayList) subscriptionHub.subscriptions).iterator();
                    while (it.hasNext()) {
                        Subscription subscription = (Subscription) it.next();
                        String key = (String) this.extra;
                        HashMap hashMap = subscription.topics;
                        if (hashMap.containsKey(key) && ((Set) hashMap.get(key)).contains(str)) {
                            // Several matching subscriptions repeat the same call, so one match
                            // and many have the same effect.
                            AppComponents.instance.rootCache.getSettings().setSynced(false);
                        }
                    }
                }
                return;
            }
            case 1:
                onAdsPreferenceChanged(sharedPreferences, str);
                return;
            case 2:
                ((co) this.owner).i.set(AppUtils.readBundleFromPrefs(((co) this.owner).b, (String) this.extra));
                return;
            default:
                // Android passes a null key when the preferences are cleared, and that case leaves
                // the snapshot as it was.
                if (str != null) {
                    List list = (List) this.owner;
                    if (list.contains(str)) {
                        try {
                            // A null value means the key was removed, so it is dropped from the
                            // snapshot rather than stored as null.
                            Object obj = sharedPreferences.getAll().get(str);
                            JSONObject json = (JSONObject) this.extra;
                            if (obj != null) {
                                json.put(str, obj);
                            } else {
                                json.remove(str);
                            }
                        } catch (JSONException e) {
                            // JSONObject.put throws for non-finite doubles. Such a failure is
                            // reported, and the snapshot keeps its previous value for that key.
                            AppComponents.instance.rootCache.reportException("InspectorSharedPreferenceCollector.onSharedPreferenceChanged", e);
                        }
                    }
                }
                return;
        }
    }
}
