/*
 * Loads step totals for a time window on a worker thread, then posts the request back through
 * StepSyncHandler so its callback runs from the handler. Types 1 to 4 take the window from
 * calendarSource bounds for the given date. Types 5 to 7 use the session's pendingTime and
 * resumeTime. Any other type leaves both bounds at 0.
 */
package app.sync;

import app.calendar.model.CalendarDate;
import app.imaging.util.MediaHelper;
import app.sync.StepSyncHandler.Request;
import app.util.AppUtils;

public class LoadDataTask implements Runnable {
   public final int type;
   public final CalendarDate data;
   public final Request request;
   public final StepSyncHandler handler;

   public LoadDataTask(StepSyncHandler handler, int type, CalendarDate data, Request request) {
      this.handler = handler;
      this.type = type;
      this.data = data;
      this.request = request;
   }

   @Override
   public void run() {
      long oldest = 0L;
      long newest = 0L;
      switch (this.type) {
         case 1:
         case 2:
         case 3:
         case 4:
            long[] range = MediaHelper.calendarSource.getBounds(this.data, this.type);
            oldest = range[0];
            newest = range[1];
            break;
         case 5:
         case 6:
         case 7:
            oldest = MediaHelper.session.pendingTime;
            newest = MediaHelper.session.resumeTime;
      }

      this.request.value = AppUtils.loadStepTotals(oldest, newest);
      this.handler.postRequest(this.request);
   }
}
