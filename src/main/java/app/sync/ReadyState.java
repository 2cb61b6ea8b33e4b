/*
 * Tracks six readiness bytes. Once every one equals 2, it sends a message of kind 1 carrying a
 * waiting context to the dispatcher's context listeners and clears the navigator's waiting
 * contexts. Setting state A or B to 2 triggers that check.
 */
package app.sync;

import android.content.Context;

import app.imaging.util.MediaHelper;
import app.listeners.ListenerDispatcher;
import app.navigation.AppNavigator;

import java.util.Iterator;

public class ReadyState {
    public byte stateA = 0;
    public byte stateB = 0;
    public byte stateC = 0;
    public byte stateD = 0;
    public byte stateE = 0;
    public byte stateF = 0;
    public boolean ready = false;
    public boolean pending = false;

    public ReadyState(MediaHelper owner) {
    }

    /**
     * Returns true whenever all states are 2, even if nothing was sent because no listener is
     * registered; the waiting contexts are cleared either way.
     */
    public boolean flush() {
        if (allStatesReady()) {
            byte kind = 1;
            ListenerDispatcher d = MediaHelper.dispatcher;
            // Pick the first non-null waiting context
            Context context = null;
            Iterator<Context> iterator = AppNavigator.getInstance().contexts.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }

                context = iterator.next();
            } while (context == null);

            if (d.contextListeners != null && d.contextListeners.size() > 0) {
                ListenerDispatcher.MessageData data = d.new MessageData();
                // If no non-null context is waiting, the payload is null.
                data.payload = context;
                d.sendMessage(kind, data);
            }
            AppNavigator.getInstance().contexts.clear();
            return true;
        }
        return false;
    }

    public boolean allStatesReady() {
        return this.stateA == 2 && this.stateB == 2 && this.stateC == 2 && this.stateD == 2 && this.stateE == 2 && this.stateF == 2;
    }

    /**
     * Each call with 2 runs flush again, so it can send again while all states stay 2.
     */
    public void setStateA(byte state) {
        this.stateA = state;
        if (state == 2) {
            flush();
        }
    }

    public void setStateB(byte state) {
        this.stateB = state;
        if (state == 2) {
            flush();
        }
    }
}
