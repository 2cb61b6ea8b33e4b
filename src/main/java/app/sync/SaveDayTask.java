package app.sync;

import app.calendar.model.Track;
import app.sync.StepSyncHandler.Request;
import app.util.AppUtils;

/**
 * Loads hourly steps into the track off the main thread; if that throws, the request is still
 * posted, without the track as its value.
 */
public class SaveDayTask implements Runnable {
   public final StepSyncHandler handler;
   public final Track entry;
   public final Request request;

   public SaveDayTask(StepSyncHandler handler, Track entry, Request request) {
      this.handler = handler;
      this.entry = entry;
      this.request = request;
   }

   @Override
   public void run() {
      try {
         AppUtils.loadHourlySteps(this.entry);
         this.request.value = this.entry;
         this.handler.postRequest(this.request);
      } catch (Exception ignored) {
         this.handler.postRequest(this.request);
      }
   }
}
