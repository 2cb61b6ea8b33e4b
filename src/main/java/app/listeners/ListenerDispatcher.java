/*
 * Routes notifications to typed listener lists through a CallbackHandler. The notify methods pack
 * their arguments into a one-item list or a MessageData, then post it with a what code: 1 context,
 * 2 refresh, 3 signal, 4 progress, 5 setting, 6 sample list, 7 bitmap, 8 event, 9 file saved.
 * dispatchMessage takes each message back and calls every live listener in the matching list. Most
 * lists hold weak references, so registering a listener does not keep it alive, and each list is
 * created on its first add. Bitmap requests are keyed by timestamp and held strongly, and only
 * they are guarded by lock.
 */
package app.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import app.model.workout.Sample;

import common.util.os.CallbackHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListenerDispatcher implements CallbackHandler.Callback {
    /**
     * Guards bitmapRequests in addBitmapRequest and in the code 7 dispatch.
     */
    public Object lock = new Object();

    /**
     * Built with this dispatcher as callback, so every message posted by sendMessage comes back to
     * dispatchMessage.
     */
    public CallbackHandler handler = new CallbackHandler(this);

    /**
     * Each listener list stays null until its first add. Cleared weak references stay in a list
     * and are skipped at dispatch.
     */
    public ArrayList<WeakReference<ContextListener>> contextListeners;
    public ArrayList<WeakReference<ProgressListener>> progressListeners;
    public ArrayList<WeakReference<SyncDataListener>> listListeners;
    /**
     * Maps a timestamp to every listener waiting for that bitmap. These listeners are strong
     * references, unlike the weak lists.
     */
    public Map<Long, List<BitmapListener>> bitmapRequests;
    public ArrayList<WeakReference<FileSavedListener>> fileListeners;
    public ArrayList<WeakReference<RefreshListener>> refreshListeners;
    public ArrayList<WeakReference<SettingListener>> settingListeners;
    public ArrayList<WeakReference<TimedEventListener>> eventListeners;
    public ArrayList<WeakReference<TimestampListener>> timestampListeners;
    public ArrayList<WeakReference<CountListener>> countListeners;
    public ArrayList<WeakReference<ReadyListener>> readyListeners;
    public ArrayList<WeakReference<SignalListener>> tickListeners;

    /**
     * Wraps the single sample in a new list, because SyncDataListener takes a list. Posts code 6
     * only if at least one list listener is registered, and otherwise drops the sample.
     */
    public void notifyList(final Sample sample) {
        final ArrayList<Sample> list = new ArrayList<>();
        list.add(sample);
        if (listListeners != null && listListeners.size() > 0) {
            sendMessage(6, list);
        }
    }

    public void addListListener(SyncDataListener syncDataListener) {
        if (listListeners == null) {
            listListeners = new ArrayList<>();
        }

        // Duplicates are not checked, so a listener added twice is called twice for each message.
        listListeners.add(new WeakReference<>(syncDataListener));
    }

    /**
     * Several listeners may wait on one timestamp. For example, two calls for timestamp 1000 build
     * a list of two, and both are called when a code 7 message for 1000 is dispatched.
     */
    public void addBitmapRequest(final long timeStamp, final BitmapListener listener) {
        synchronized (lock) {
            if (bitmapRequests == null) {
                bitmapRequests = new HashMap<>();
            }
            List<BitmapListener> requests = bitmapRequests.get(timeStamp);
            if (requests == null) {
                requests = new ArrayList<>();
                bitmapRequests.put(timeStamp, requests);
            }
            requests.add(listener);
        }
    }

    public void addFileListener(FileSavedListener fileSavedListener) {
        if (fileListeners == null) {
            fileListeners = new ArrayList<>();
        }

        fileListeners.add(new WeakReference<>(fileSavedListener));
    }

    public void addContextListener(ContextListener contextListener) {
        if (contextListeners == null) {
            contextListeners = new ArrayList<>();
        }

        contextListeners.add(new WeakReference<>(contextListener));
    }

    /**
     * With atStart true the listener goes to index 0, so code 4 dispatch calls it before the
     * listeners added earlier.
     */
    public void addProgressListener(ProgressListener progressListener, boolean atStart) {
        if (progressListeners == null) {
            progressListeners = new ArrayList<>();
        }

        if (atStart) {
            progressListeners.add(0, new WeakReference<>(progressListener));
        } else {
            progressListeners.add(new WeakReference<>(progressListener));
        }
    }

    public void addEventListener(TimedEventListener eventListener) {
        if (eventListeners == null) {
            eventListeners = new ArrayList<>();
        }

        eventListeners.add(new WeakReference<>(eventListener));
    }

    public void addReadyListener(ReadyListener readyListener) {
        if (readyListeners == null) {
            readyListeners = new ArrayList<>();
        }

        readyListeners.add(new WeakReference<>(readyListener));
    }

    public void notifySettingChanged(final Context context, final String key, final boolean on) {
        if (settingListeners != null && settingListeners.size() > 0) {
            final MessageData data = new MessageData();
            data.payload = context;
            data.stringArg = key;
            // The boolean travels as 1 or 0, and code 5 dispatch turns it back with intArg == 1.
            data.intArg = on ? 1 : 0;

            sendMessage(5, data);
        }
    }

    /**
     * Posts code 8 with the timestamp and id, only when an event listener is registered.
     */
    public void notifyEvent(long ts, String id) {
        if (eventListeners != null && eventListeners.size() > 0) {
            final MessageData data = new MessageData();
            data.longArg = ts;
            data.stringArg = id;

            sendMessage(8, data);
        }
    }

    /**
     * Matches by identity and keeps the last match, so one call removes a single entry. A listener
     * added twice needs two calls to be fully removed.
     */
    public void removeListListener(SyncDataListener syncDataListener) {
        if (listListeners == null) {
            return;
        }
        WeakReference found = null;
        for (WeakReference listener : listListeners) {
            if (listener.get() == syncDataListener) {
                found = listener;
            }
        }
        if (found != null) {
            listListeners.remove(found);
        }
    }

    public void removeFileListener(FileSavedListener imageListener) {
        WeakReference found = null;
        for (WeakReference listener : fileListeners) {
            if (listener.get() == imageListener) {
                found = listener;
            }
        }
        if (found != null) {
            fileListeners.remove(found);
        }
    }

    /**
     * Unlike the other remove methods, this one matches with equals instead of identity and stops
     * at the first match.
     */
    public void removeProgressListener(ProgressListener progressListener) {
        for (Iterator<WeakReference<ProgressListener>> it = progressListeners.iterator(); it.hasNext(); ) {
            // Cleared references are skipped.
            ProgressListener current = it.next().get();
            if (current != null && current.equals(progressListener)) {
                it.remove();

                break;
            }
        }
    }

    public void removeEventListener(TimedEventListener eventListener) {
        WeakReference found = null;
        for (WeakReference listener : eventListeners) {
            if (listener.get() == eventListener) {
                found = listener;
            }
        }
        if (found != null) {
            eventListeners.remove(found);
        }
    }

    /**
     * Same identity match as the other remove methods; only the last matching entry is removed.
     */
    public void removeTimestampListener(TimestampListener listener1) {
        WeakReference found = null;
        for (WeakReference listener : timestampListeners) {
            if (listener.get() == listener1) {
                found = listener;
            }
        }
        if (found != null) {
            timestampListeners.remove(found);
        }
    }

    /**
     * Same pattern: the last entry whose referent is this listener is removed.
     */
    public void removeReadyListener(ReadyListener listener1) {
        WeakReference found = null;
        for (WeakReference listener : readyListeners) {
            if (listener.get() == listener1) {
                found = listener;
            }
        }
        if (found != null) {
            readyListeners.remove(found);
        }
    }

    public final void sendMessage(int what, Object payload) {
        // Obtaining the message from the handler makes that handler its target.
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = payload;

        handler.sendMessage(message);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void dispatchMessage(Message msg, int arg) {
        long ts;
        String id;

        switch (msg.what) {
            case 4:
                final MessageData data = (MessageData) msg.obj;
                int percent = data.intArg;
                float progress = data.floatArg;

                // Progress carries both an int percent and a float value in a single MessageData.
                for (WeakReference<ProgressListener> listener : progressListeners) {
                    ProgressListener current = listener.get();
                    if (current != null) {
                        current.onProgress(percent, progress);
                    }
                }
                break;
            case 8:
                final MessageData eventData = (MessageData) msg.obj;
                ts = eventData.longArg;
                id = eventData.stringArg;

                for (WeakReference<TimedEventListener> listener : eventListeners) {
                    TimedEventListener current = listener.get();
                    if (current != null) {
                        current.onEvent(ts, id);
                    }
                }
                break;
            case 2:
                for (WeakReference<RefreshListener> listener : refreshListeners) {
                    RefreshListener current = listener.get();
                    if (current != null) {
                        current.onRefresh();
                    }
                }
                break;

            case 6:
                ArrayList<Sample> sampleList;

                sampleList = (ArrayList<Sample>) msg.obj;

                for (WeakReference<SyncDataListener> listener : listListeners) {
                    SyncDataListener current = listener.get();
                    if (current != null) {
                        current.onList(sampleList);
                    }
                }
                break;
            case 1:
                final MessageData data1 = (MessageData) msg.obj;
                Context context = (Context) data1.payload;

                for (WeakReference<ContextListener> listener : contextListeners) {
                    ContextListener current = listener.get();
                    if (current != null) {
                        current.onContext(context);
                    }
                }
                break;
            case 3:
                for (WeakReference<SignalListener> listener : tickListeners) {
                    SignalListener current = listener.get();
                    if (current != null) {
                        current.onSignal();
                    }
                }
                break;
            case 5:
                final MessageData data2 = (MessageData) msg.obj;

                Context context1 = (Context) data2.payload;
                String name = data2.stringArg;
                // For example, notifySettingChanged with on true sets intArg to 1, so value here
                // is true.
                boolean value = data2.intArg == 1;

                for (WeakReference<SettingListener> listener : settingListeners) {
                    SettingListener current = listener.get();
                    if (current != null) {
                        current.onSetting(context1, name, value);
                    }
                }
                break;
            case 9:
                final MessageData data3 = (MessageData) msg.obj;
                Context context2 = (Context) data3.payload;
                ts = data3.longArg;
                String file = data3.stringArg;
                String uri = data3.stringArg2;

                for (WeakReference<FileSavedListener> listener : fileListeners) {
                    FileSavedListener current = listener.get();
                    if (current != null) {
                        current.onFileSaved(context2, ts, file, uri);
                    }
                }
                break;
            case 7:
                final MessageData bitmapResult = (MessageData) msg.obj;

                Bitmap bitmap = (Bitmap) bitmapResult.payload;
                long timeStamp = bitmapResult.longArg;

                // Holds the lock while the listeners run, so addBitmapRequest calls from other
                // threads wait until dispatch finishes.
                synchronized (lock) {
                    final List<BitmapListener> requests = bitmapRequests.get(timeStamp);
                    if (requests != null) {
                        for (BitmapListener request : requests) {
                            // A null bitmap in the payload signals failure, and every waiting
                            // listener gets onBitmapFailed instead.
                            if (bitmap != null) {
                                request.onBitmap(bitmap);
                            } else {
                                request.onBitmapFailed();
                            }
                        }
                        // The key stays in the map with a null value. A later code 7 for the same
                        // timestamp therefore calls no one, and a new addBitmapRequest for it
                        // starts a fresh list.
                        bitmapRequests.put(timeStamp, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inner, non-static class, so it is created only from a dispatcher instance. payload holds a
     * Context or Bitmap, and the other fields hold the arguments for each code.
     */
    public class MessageData {
        public Object payload;
        public long longArg;
        public int intArg;
        public float floatArg;
        public String stringArg;
        public String stringArg2;
    }
}
