/*
 * Holds one lazily created registry for the whole process, whose map groups lists of UserProfile
 * under Long keys; callers reach it through getInstance and work on the map directly.
 */
package app.purchase;

import java.util.ArrayList;
import java.util.HashMap;

import app.calendar.model.UserProfile;

public class CallbackRegistry {
    //@formatter:off
    public static CallbackRegistry instance;
    public        HashMap<Long, ArrayList<UserProfile>> listeners;
    //@formatter:on

    public CallbackRegistry() {
        listeners = new HashMap<>();
    }

    synchronized public static CallbackRegistry getInstance() {
        if (instance == null) {
            instance = new CallbackRegistry();
        }
        return instance;
    }
}
