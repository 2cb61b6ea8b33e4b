/*
 * Signs in to a Google account with fitness read scopes and connects live and recorded step and
 * distance data to the rest of the app. The constructor starts three worker threads and attaches a
 * Handler to each; fetch and sync requests are posted as messages to the history thread. connect()
 * performs a silent sign-in, stores the account, updates the profile photo, name and stored
 * account id, and then calls checkPermissionsAndConnect(). That method sets state to 0 (all
 * granted), 2 (no fine location) or 1 (fitness permission requested), subscribes recording and
 * live sensors only in state 0, and reports the state a second later. Live step points are
 * forwarded together with the distance gathered since the previous step point.
 */
package app.core

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import androidx.core.content.ContextCompat
import app.sync.StepSyncHandler
import app.navigation.AppNavigator
import app.fitness.ActivitySegmentsThread
import app.fitness.FitHourlyThread
import app.imaging.ImageMath
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.OnDataPointListener
import com.google.android.gms.fitness.request.SensorRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.drabevik.treadmill.async.GFHistoryDataThread
import app.imaging.util.MediaHelper
import android.util.Log
import java.util.concurrent.TimeUnit

/**
 * The context must be non-null because the constructor dereferences it with !!. Constructing an
 * instance starts its three threads at once.
 */
class GoogleFitManager(context: Context?) : ContextBase(context) {
    /**
     * Sum of distance values received since the last step data point; dataListener sets it back to
     * 0 after each step point.
     */
    var pendingDistance = 0f
    /**
     * Stays null until silent sign-in succeeds; the methods below that use account!! throw if
     * called before then.
     */
    var account: GoogleSignInAccount? = null
    val signInClient: GoogleSignInClient
    val historyThread: GFHistoryDataThread
    @JvmField val dataThread: FitHourlyThread
    val workerThread: ActivitySegmentsThread

    init {
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestScopes(Scope("https://www.googleapis.com/auth/fitness.activity.read"),
                        Scope("https://www.googleapis.com/auth/fitness.body.read"),
                        Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .build()
        signInClient = GoogleSignIn.getClient(context!!, googleSignInOptions)

        historyThread = GFHistoryDataThread(context)
        historyThread.start()
        // The Handler is created only after start(), because it is built on the looper of the
        // running thread; the same order is repeated for the other two threads.
        historyThread.handler = Handler(historyThread.getLooper(), historyThread.callback)

        dataThread = FitHourlyThread(context)
        dataThread.start()
        dataThread.handler = Handler(dataThread.getLooper(), dataThread.callback)

        workerThread = ActivitySegmentsThread(context)
        workerThread.start()
        workerThread.handler = Handler(workerThread.getLooper(), workerThread.callback)
    }

    override fun unsubscribeSensors() {
        // Only state 0 removes the listener, since checkPermissionsAndConnect registers sensors
        // only in that state.
        if (state == 0.toByte()) {
            Fitness.getSensorsClient(context, account!!).remove(dataListener)
            stepsSubscribed = false
            distanceSubscribed = false
        }
    }

    override fun updateProfileFromAccount() {
        if (account != null) {
            // The photo is updated only when assignedSegment is 1.
            if (MediaHelper.session.assignedSegment == 1.toByte() && account != null && context != null) {
                if (account!!.photoUrl != null) {
                    // The sz=480 query is appended to the account photo URL. Comparing the result
                    // with the stored promoUrl skips the save and the fetch when the photo has not
                    // changed.
                    val photoUrl = "${account!!.photoUrl}?sz=480"

                    if (photoUrl != MediaHelper.session.promoUrl) {
                        MediaHelper.session.setPromoUrl(context, photoUrl)
                        MediaHelper.session.setSegmentFlag0(context, true)

                        var id: Long
                        val counter = MediaHelper.friendsStore.getSelfFriend()
                        // Without a self friend the bitmap is keyed under -1234.
                        id = if (counter == null) {
                            -1234
                        } else {
                            counter.localId
                        }

                        // The saver is registered under the id before the fetch starts, so the
                        // fetched bitmap has a receiver under that same id.
                        MediaHelper.dispatcher.addBitmapRequest(id, BitmapSaver(this))
                        MediaHelper.startBitmapFetch(photoUrl, id)
                    }
                }
            }

            // The name is copied only when nextSegmentStatus is 1 and the display name is
            // non-empty.
            if (MediaHelper.session.nextSegmentStatus == 1.toByte() && account!!.displayName != null && account!!.displayName!!.isNotEmpty()) {
                var chars = account!!.displayName
                var atStart = true
                var start = 0
                // compareTo(' ') <= 0 also trims control characters. For "  Ann " the loop ends
                // with start = 2 and end = 4, giving "Ann". An all-blank name ends with start past
                // end and yields an empty string.
                var end = chars!!.length - 1

                // trims characters up to and including the space from both ends
                while (start <= end) {
                    var blank = chars[if (atStart) start else end].compareTo(' ') <= 0

                    if (atStart) {
                        if (blank) {
                            start++
                        } else {
                            atStart = false
                        }
                    } else if (blank) {
                        end--
                    } else {
                        break
                    }
                }

                chars = account!!.displayName
                // The trimmed name keeps indices start through end inclusive, so end + 1 is the
                // exclusive bound.
                val name = chars!!.subSequence(start, end + 1).toString()
                MediaHelper.friendsStore.setName(context, name)
            }
        }
    }

    override fun connect() {
        try {
            signInClient.silentSignIn()
                    .addOnSuccessListener { googleSignInAccount ->
                        account = googleSignInAccount
                        // updateProfileFromAccount() runs right after account is set, so the photo and
                        // name updates see the new account.
                        updateProfileFromAccount()

                        // If a different account id is already stored, the new id is saved,
                        // segment flag 5 is set and persisted, and flagEnabled is turned off; if
                        // no id is stored yet, the id is just saved.
                        if (account != null && account!!.id != null) {
                            if (MediaHelper.session.hashedAppId != "") {
                                if (account!!.id != MediaHelper.session.hashedAppId) {
                                    MediaHelper.session.setHashedAppId(context, account!!.id)
                                    val flags = MediaHelper.session.segments
                                    flags[5] = 1
                                    MediaHelper.saveSegmentString(context, ImageMath.joinInts(flags))
                                    MediaHelper.session.flagEnabled = false
                                }
                            } else {
                                MediaHelper.session.setHashedAppId(context, account!!.id)
                            }
                        }

                        // The permission check runs only after a successful sign-in, so account is
                        // set by then.
                        checkPermissionsAndConnect()
                    }
                    .addOnFailureListener { exception ->
                        exception.printStackTrace()

                        // After 200 ms the interactive sign-in screen is launched from the current
                        // activity with request code 4.
                        Handler().postDelayed({
                            val intent = signInClient.signInIntent
                            AppNavigator.getInstance().currentActivity!!.startActivityForResult(intent, 4)
                        }, 200L)
                    }
        } catch (ex: Exception) {
            Log.d(javaClass.simpleName, "Google Fit Client silentSignIn exception: $ex")
            // A sign-in exception is logged, and the error dialog is handed to runWhenActive.
            AppNavigator.getInstance().runWhenActive(ConnectionErrorDialog)
        }
    }

    override fun getResult(): Any {
        // Throws if no account has been set yet.
        return account!!
    }

    fun subscribeSensors() {
        // Each data type is registered only while its flag is false; the flags become true only
        // once the add task succeeds.
        if (!stepsSubscribed) {
            val stepsRequest = SensorRequest.Builder()
                    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .setSamplingRate(3L, TimeUnit.SECONDS)
                    .build()

            Fitness.getSensorsClient(context, account!!).add(stepsRequest, dataListener)
                    .addOnCompleteListener(SyncResultListener.STEPS_SUBSCRIBE)
        }

        if (!distanceSubscribed) {
            val distanceRequest = SensorRequest.Builder()
                    .setDataType(DataType.TYPE_DISTANCE_DELTA)
                    .setSamplingRate(3L, TimeUnit.SECONDS)
                    .build()

            Fitness.getSensorsClient(context, account!!).add(distanceRequest, dataListener)
                    .addOnCompleteListener(SyncResultListener.DISTANCE_SUBSCRIBE)
        }
    }

    fun checkPermissionsAndConnect() {
        // 0 is PackageManager.PERMISSION_GRANTED: state 0 means fine location is granted and 2
        // means it is missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
            state = 0
        } else {
            state = 2
        }

        val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .build()

        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), fitnessOptions)) {
            // If the fitness permissions are missing they are requested with request code 1, and
            // state becomes 1 whatever the location result. This cast needs the context to be an
            // Activity.
            GoogleSignIn.requestPermissions(context as Activity, 1, GoogleSignIn.getLastSignedInAccount(context), fitnessOptions)
            state = 1
        }

        if (state == 0.toByte()) {
            // Background recording is subscribed for step, distance and activity segment types,
            // and the success listeners do nothing.
            val data_steps = Fitness.getRecordingClient(context, account!!).subscribe(DataType.TYPE_STEP_COUNT_DELTA)

            data_steps.addOnSuccessListener { }

            val data_calories = Fitness.getRecordingClient(context, account!!).subscribe(DataType.TYPE_DISTANCE_DELTA)

            data_calories.addOnSuccessListener { }

            val data_distance = Fitness.getRecordingClient(context, account!!).subscribe(DataType.TYPE_ACTIVITY_SEGMENT)

            data_distance.addOnSuccessListener { }

            subscribeSensors()
        }

        // The lambda reads state only when it runs, one second later, and passes that value to
        // notifyListener.
        Handler().postDelayed({ notifyListener(state) }, 1000L)
    }

    override fun queueFetch(request: StepSyncHandler.Request) {
        val message = Message.obtain()
        // what 1 marks a fetch and what 3 a sync; the history thread's callback handles both.
        message.what = 1
        message.obj = request
        historyThread.getHandler().sendMessage(message)
    }

    override fun queueSync(request: StepSyncHandler.Request) {
        val message = Message.obtain()
        message.what = 3
        message.obj = request
        historyThread.getHandler().sendMessage(message)
    }

    override fun onProgress(resultCode: Int) {
        // -1 is Activity.RESULT_OK, so only a successful result starts another connect.
        if (resultCode == -1) {
            connect()
        }
    }

    /**
     * Example: distance points of 1.5 and 2.0 followed by a step point of 6 send message 4 with
     * intArg 6 and floatArg 3.5. pendingDistance is then reset to 0, even when no progress
     * listeners are registered.
     */
    val dataListener = OnDataPointListener { dataPoint ->
        for (field in dataPoint.dataType.fields) {
            if (field.name == Field.FIELD_STEPS.name) {
                val millis = dataPoint.getValue(field).asInt()

                val dispatcher = MediaHelper.dispatcher
                val fPending = pendingDistance
                val list = dispatcher.progressListeners

                if (list != null && list.size > 0) {
                    val data = dispatcher.MessageData()
                    data.intArg = millis
                    data.floatArg = fPending
                    dispatcher.sendMessage(4, data)
                }

                pendingDistance = 0f
            }

            if (field.name == Field.FIELD_DISTANCE.name) {
                pendingDistance += dataPoint.getValue(field).asFloat()
            }
        }
    }

    /**
     * Only the two instances below exist: value 0 sets the steps flag and value 1 the distance
     * flag, and each flag is set only when its task succeeds.
     */
    private class SyncResultListener<TResult> private constructor(private val value: Int) : OnCompleteListener<Void> {
        companion object {
            val STEPS_SUBSCRIBE = SyncResultListener<Void>(0)
            val DISTANCE_SUBSCRIBE = SyncResultListener<Void>(1)
        }

        override fun onComplete(task: Task<Void>) {
            when (this.value) {
                0 -> if (task.isSuccessful) {
                    stepsSubscribed = true
                }
                1 -> if (task.isSuccessful) {
                    distanceSubscribed = true
                }
            }
        }
    }

    private object ConnectionErrorDialog : Runnable {
        override fun run() {
            // The dialog cannot be cancelled, so it closes only through the OK button.
            val builder = AlertDialog.Builder(AppNavigator.getInstance().currentActivity)
                    .setCancelable(false)
                    .setTitle("Error")
                    .setMessage("Error connecting to your Google Account.")
                    .setPositiveButton("OK", DismissDialogListener)
            builder.create().show()
        }

        private object DismissDialogListener : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                di.dismiss()
            }
        }
    }

    companion object {
        /**
         * These flags are shared by all instances, and unsubscribeSensors clears both.
         */
        @JvmField
        var stepsSubscribed: Boolean = false
        @JvmField
        var distanceSubscribed: Boolean = false
    }
}
