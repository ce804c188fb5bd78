/*
 * Runs the attendance screen: a phone registers with the server once, syncs its branch's
 * employees, and then each attendance is taken by picking an employee (from a tile or a QR photo),
 * choosing an event type, photographing through the camera app and confirming. Panels are swapped
 * by visibility: registration or names, then names, attendance type and camera. The chosen
 * employee, type and overtime details wait in fields between these steps and are read when the
 * photo is stored. Network, camera and dialog steps are suspend functions run in lifecycleScope,
 * and the camera's result reaches takePhoto through the photoTaken deferred.
 */
package com.lorlavo.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lorlavo.camera.data.AppDatabase
import com.lorlavo.camera.data.AttendanceCaptureEntity
import com.lorlavo.camera.data.EmployeeEntity
import com.lorlavo.camera.net.ApiClient
import com.lorlavo.camera.net.RegistrationRequest
import com.lorlavo.camera.sync.SyncWorker
import com.lorlavo.camera.sync.toEntity
import com.lorlavo.camera.sync.uploadPending
import com.lorlavo.camera.time.ServerClock
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {
    /**
     * These lateinit views are bound in buildUi, and touching one before onCreate has run buildUi
     * throws.
     */
    lateinit var status: TextView
    lateinit var namesPanel: View
    lateinit var captureButton: Button
    private lateinit var registrationPanel: View
    private lateinit var phoneName: EditText
    private lateinit var searchInput: EditText
    private lateinit var namesContainer: LinearLayout
    private lateinit var serverLed: View
    private lateinit var serverLedLabel: TextView
    private lateinit var uploadLed: View
    private lateinit var uploadLedLabel: TextView
    private lateinit var selectedEmployeeLabel: TextView
    private lateinit var attendanceTypePanel: View
    private lateinit var attendanceTypeEmployeeLabel: TextView
    private lateinit var cameraPanel: View
    private lateinit var capturedPreview: ImageView

    /**
     * Colours resolve on first use, once the activity has a context; tests compare the upload LED
     * against yellowColor.
     */
    val greenColor by lazy { getColor(R.color.farm_ok) }
    val yellowColor by lazy { getColor(R.color.farm_warn) }
    private val redColor by lazy { getColor(R.color.farm_alert) }

    /**
     * This is the last list read from the database; showTiles filters it in memory, so search
     * never queries the database.
     */
    private var employees: List<EmployeeEntity> = emptyList()
    /**
     * selected, attendanceType and the overtime fields carry choices from earlier panels into
     * capture and saveCapture; nothing clears them after a save, and the next select and
     * chooseType overwrite them.
     */
    private var selected: EmployeeEntity? = null
    private var attendanceType = ""
    private var overtimeReason = ""
    private var overtimeApprovedBy = ""
    /**
     * Each takePhoto call replaces this deferred, and the result callback completes whichever one
     * is current, so only the latest camera launch gets an answer.
     */
    private var photoTaken: CompletableDeferred<Boolean>? = null
    /**
     * The launcher is registered as a field initializer because activity-result launchers must be
     * registered before the activity reaches STARTED.
     */
    private val camera = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        photoTaken?.complete(it.resultCode == RESULT_OK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        buildUi()
    }

    /**
     * Binds every view first, because the listeners and coroutines started below read these
     * fields.
     */
    private fun buildUi() {
        status = findViewById(R.id.status)
        namesPanel = findViewById(R.id.namesPanel)
        captureButton = findViewById(R.id.captureButton)
        registrationPanel = findViewById(R.id.registrationPanel)
        phoneName = findViewById(R.id.phoneName)
        searchInput = findViewById(R.id.searchInput)
        namesContainer = findViewById(R.id.namesContainer)
        serverLed = findViewById(R.id.serverLed)
        serverLedLabel = findViewById(R.id.serverLedLabel)
        uploadLed = findViewById(R.id.uploadLed)
        uploadLedLabel = findViewById(R.id.uploadLedLabel)
        selectedEmployeeLabel = findViewById(R.id.selectedEmployeeLabel)
        attendanceTypePanel = findViewById(R.id.attendanceTypePanel)
        attendanceTypeEmployeeLabel = findViewById(R.id.attendanceTypeEmployeeLabel)
        cameraPanel = findViewById(R.id.cameraPanel)
        capturedPreview = findViewById(R.id.capturedPreview)

        // Shows the stored phone name for editing; registration sends whatever text is in the
        // field at that moment.
        phoneName.setText(ApiClient.phoneName(this))
        findViewById<TextView>(R.id.deviceUidLabel).text = "Device: ${ApiClient.deviceUid(this)}"
        // A blank token means the phone has never registered, so only the registration panel
        // shows.
        showRegistration(ApiClient.token(this).isBlank())

        // Suspending actions run in lifecycleScope and are cancelled when the activity is
        // destroyed.
        findViewById<View>(R.id.registerButton).setOnClickListener { lifecycleScope.launch { register() } }
        findViewById<View>(R.id.healthButton).setOnClickListener { lifecycleScope.launch { testServerConnection() } }
        findViewById<View>(R.id.refreshButton).setOnClickListener { lifecycleScope.launch { refreshEmployees(true) } }
        findViewById<View>(R.id.qrButton).setOnClickListener { lifecycleScope.launch { scanQr() } }
        // Every text change rebuilds the tiles from the in-memory employees.
        searchInput.doAfterTextChanged { showTiles() }
        findViewById<View>(R.id.timeInButton).setOnClickListener { chooseType("time_in") }
        findViewById<View>(R.id.timeOutButton).setOnClickListener { chooseType("time_out") }
        // Overtime types first collect a reason and an approver in a dialog; the other types go
        // straight to the camera panel.
        findViewById<View>(R.id.overtimeInButton).setOnClickListener { askOvertime("overtime_in") }
        findViewById<View>(R.id.overtimeOutButton).setOnClickListener { askOvertime("overtime_out") }
        findViewById<View>(R.id.attendanceBackButton).setOnClickListener { showNames() }
        captureButton.setOnClickListener { lifecycleScope.launch { capture() } }

        // Until fine location is granted, currentLocation returns null, which blocks registration
        // and any capture on a GPS-required branch.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1)
        }
        lifecycleScope.launch { syncOnBuildUi() }
    }

    private fun showRegistration(show: Boolean) {
        registrationPanel.visibility = if (show) View.VISIBLE else View.GONE
        namesPanel.visibility = if (show) View.GONE else View.VISIBLE
    }

    fun setUploadLed(label: String, color: Int) {
        uploadLed.setBackgroundColor(color)
        uploadLedLabel.text = label
    }

    /**
     * Any exception, such as no network, counts as offline. A server time is stored only from a
     * healthy reply.
     */
    suspend fun testServerConnection() {
        val ok = try {
            val health = ApiClient.api(this).health().body()
            if (health?.ok == true) ServerClock.saveSync(this, health.serverTimeUtc)
            health?.ok == true
        } catch (e: Exception) {
            false
        }
        serverLed.setBackgroundColor(if (ok) greenColor else redColor)
        serverLedLabel.text = if (ok) "Server online" else "Server offline"
    }

    /**
     * A location fix is required first, because the request carries the phone's coordinates and
     * accuracy along with its build identifiers.
     */
    private suspend fun register() {
        val location = currentLocation()
        if (location == null) {
            status.text = "The phone's location is needed to register. Turn on GPS, then try again."
            return
        }
        @Suppress("DEPRECATION")
        val request = RegistrationRequest(
            ApiClient.deviceUid(this), phoneName.text.toString().trim(), Build.PRODUCT, Build.MODEL,
            Build.MANUFACTURER, Build.BRAND, Build.DEVICE, Build.SERIAL,
            location.latitude, location.longitude, location.accuracy,
        )
        // Only a thrown exception (no connection, bad URL) ends here; an HTTP error reply does not
        // throw and is handled below.
        val reply = try {
            ApiClient.api(this).register(request)
        } catch (e: Exception) {
            status.text = "Registration failed: ${e.message}"
            return
        }
        val body = reply.body()
        val token = body?.token
        // Success is judged only by a non-blank token. An error reply has no body, so the status
        // falls back to the code, for example "Registration failed (HTTP 500)."
        if (token.isNullOrBlank()) {
            status.text = body?.message ?: "Registration failed (HTTP ${reply.code()})."
            return
        }
        ApiClient.saveToken(this, token)
        // The server's name for the phone wins over the typed one when the reply has it.
        ApiClient.savePhoneName(this, body.phone?.name ?: request.name)
        // Persists the base URL in use now, so later runs address the server this phone registered
        // with.
        ApiClient.saveBaseUrl(this, ApiClient.baseUrl(this))
        status.text = body.message
        showRegistration(false)
        // A sync follows at once so the names panel is filled.
        refreshEmployees(true)
    }

    /** With fromServer, asks api/sync first; either way redraws the stored list. */
    suspend fun refreshEmployees(fromServer: Boolean) {
        // Only a reply with a body changes stored data: the settings, the server time and the
        // employee table are replaced together. An HTTP error or an exception leaves all of them
        // as they were.
        if (fromServer) {
            try {
                val reply = ApiClient.api(this).sync(ApiClient.token(this), ApiClient.deviceUid(this))
                val body = reply.body()
                if (body == null) {
                    status.text = "Sync failed (HTTP ${reply.code()}); showing the stored employees."
                } else {
                    BranchSettings.save(this, body.settings)
                    ServerClock.saveSync(this, body.serverTimeUtc)
                    replaceEmployees(body.employees.map { toEntity(it) })
                    status.text = "Synced ${body.employees.size} employees."
                }
            } catch (e: Exception) {
                status.text = "Sync failed: ${e.message}; showing the stored employees."
            }
        }
        // This is reached on success and failure alike, so the tiles always show what is stored.
        employees = loadEmployees()
        showTiles()
    }

    private fun showTiles() {
        // Matching is case-insensitive on "First Last" or on the employee code, so "rey" matches
        // Ana Reyes. An empty query matches everyone, since every string contains the empty
        // string.
        val query = searchInput.text.toString().trim()
        namesContainer.removeAllViews()
        for (e in employees) {
            val name = "${e.firstName} ${e.lastName}"
            if (!name.contains(query, true) && !e.employeeCode.contains(query, true)) continue
            namesContainer.addView(Button(this).apply {
                text = name
                // Each tile's listener captures its own employee.
                setOnClickListener { select(e) }
            })
        }
    }

    /**
     * Both the tiles and scanQr use this. It also hides the camera panel, so a QR match always
     * lands on the type choice.
     */
    private fun select(employee: EmployeeEntity) {
        selected = employee
        val name = "${employee.firstName} ${employee.lastName}"
        selectedEmployeeLabel.text = "Selected: $name"
        attendanceTypeEmployeeLabel.text = name
        namesPanel.visibility = View.GONE
        cameraPanel.visibility = View.GONE
        attendanceTypePanel.visibility = View.VISIBLE
    }

    private fun showNames() {
        attendanceTypePanel.visibility = View.GONE
        cameraPanel.visibility = View.GONE
        namesPanel.visibility = View.VISIBLE
    }

    /**
     * Both fields are passed on as typed, empty ones included; Cancel leaves the type panel
     * showing with nothing chosen.
     */
    private fun askOvertime(type: String) {
        val reason = EditText(this).apply { hint = "Reason" }
        val approver = EditText(this).apply { hint = "Approved by" }
        val fields = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(reason)
            addView(approver)
        }
        AlertDialog.Builder(this).setTitle("Overtime").setView(fields)
            .setPositiveButton("OK") { _, _ -> chooseType(type, reason.text.toString(), approver.text.toString()) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Plain time_in or time_out calls reset the overtime fields to empty, so an earlier overtime
     * reason never carries over to them.
     */
    private fun chooseType(type: String, reason: String = "", approver: String = "") {
        attendanceType = type
        overtimeReason = reason
        overtimeApprovedBy = approver
        // Clears the previous capture's preview before the camera panel appears.
        capturedPreview.setImageDrawable(null)
        attendanceTypePanel.visibility = View.GONE
        cameraPanel.visibility = View.VISIBLE
    }

    /**
     * The steps run in order: GPS check, cooldown, photo, confirmation, storage and upload. The
     * button is disabled so a second tap cannot start a parallel capture.
     */
    private suspend fun capture() {
        val employee = selected ?: return
        captureButton.isEnabled = false
        // Settings are read on every capture, so a sync's changes apply to the next one.
        val settings = BranchSettings.load(this)
        if (settings.attendanceGpsRequired && currentLocation() == null) {
            showGpsRequiredStatus()
            return
        }
        try {
            // last_event_<id> holds the epoch milliseconds of that employee's last stored event,
            // which saveCapture writes. With no event it is 0, which makes wait negative.
            val last = getSharedPreferences("lorlavo", MODE_PRIVATE).getLong("last_event_${employee.id}", 0L)
            // With a 5-minute cooldown and the last event 2 min 1 s ago, wait is 179000 ms.
            // toMinutes truncates that to 2 and the +1 shows "Please wait 3 min", so the figure is
            // rounded up.
            val wait = last + TimeUnit.MINUTES.toMillis(settings.attendanceCooldownMinutes.toLong()) - System.currentTimeMillis()
            if (wait > 0) {
                status.text = "Please wait ${TimeUnit.MILLISECONDS.toMinutes(wait) + 1} min before ${employee.firstName}'s next attendance."
                return
            }
            // Only the value "selfie" asks for the front camera; any other value leaves the camera
            // app's default.
            val file = takePhoto(settings.attendanceCamera == "selfie")
            if (file == null) {
                status.text = "No photo was taken."
                return
            }
            // The photo is shown behind the confirmation dialog so it can be judged.
            capturedPreview.setImageBitmap(BitmapFactory.decodeFile(file.path))
            if (confirmPhoto()) {
                saveAttendanceCapture(file, employee)
                status.text = "Saved ${attendanceType.replace('_', ' ')} for ${employee.firstName} ${employee.lastName}."
                showNames()
                // The upload is tried at once; if it fails, the row stays pending in the database.
                submitPendingUploadsNow()
            } else {
                status.text = "Photo discarded."
            }
        } finally {
            captureButton.isEnabled = true
        }
    }

    /** The phone's camera app takes the photo into a file of the app's; null when it took none. */
    private suspend fun takePhoto(front: Boolean): File? {
        // One fixed cache file is reused. Deleting it first stops a leftover photo from passing
        // the length check below.
        val file = File(cacheDir, "photo.jpg").apply { delete() }
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        // The deferred is stored before launch so the result callback can complete it.
        val taken = CompletableDeferred<Boolean>().also { photoTaken = it }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (front) intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        camera.launch(intent)
        // Both an OK result and a non-empty file are needed; a cancelled camera, or one that wrote
        // nothing, gives null.
        return if (taken.await() && file.length() > 0) file else null
    }

    /**
     * Suspends until one of the dialog listeners resumes the continuation; if the coroutine is
     * cancelled, the dialog goes to ConfirmPhotoDismiss.
     */
    private suspend fun confirmPhoto(): Boolean = suspendCancellableCoroutine { continuation ->
        val dialog = AlertDialog.Builder(this).setMessage("Use this photo?")
            .setPositiveButton("Yes", ConfirmPhotoYesListener(continuation))
            .setNegativeButton("No", ConfirmPhotoNoListener(continuation))
            .setOnCancelListener(ConfirmPhotoCancelListener(continuation))
            .show()
        continuation.invokeOnCancellation(ConfirmPhotoDismiss(dialog))
    }

    /**
     * Re-encodes the photo as WebP at quality 80 and stores it with the time, type, overtime
     * details and location. Then it starts the employee's cooldown and deletes the cached JPEG.
     */
    suspend fun saveCapture(file: File, employee: EmployeeEntity) {
        val webp = ByteArrayOutputStream()
        @Suppress("DEPRECATION")
        BitmapFactory.decodeFile(file.path).compress(Bitmap.CompressFormat.WEBP, 80, webp)
        // ServerClock falls back to the device clock until a server time has been saved since boot.
        val timeMode = if (ServerClock.isSynced(this)) "server" else "device"
        // The same estimated UTC fills both the capture time and the UTC QR time, while
        // Instant.now() keeps the raw device clock beside them.
        val utc = ServerClock.estimatedUtcInstant(this).toString()
        val location = currentLocation()
        // Arguments follow the attendance_captures columns in order, with a random UUID as the
        // clientSubmissionId key. A null location leaves latitude, longitude and accuracy null,
        // which the table allows.
        AppDatabase.get(this).attendance().insert(
            AttendanceCaptureEntity(
                UUID.randomUUID().toString(), employee.id, ApiClient.deviceUid(this), webp.toByteArray(),
                utc, Instant.now().toString(), timeMode, utc, attendanceType, overtimeReason,
                overtimeApprovedBy, location?.latitude, location?.longitude, location?.accuracy,
            ),
        )
        // This runs only after the insert returns, so a failed insert does not start the cooldown.
        getSharedPreferences("lorlavo", MODE_PRIVATE).edit().putLong("last_event_${employee.id}", System.currentTimeMillis()).apply()
        file.delete()
    }

    /**
     * Only a cached last-known fix is read, GPS first and then network. No new fix is requested,
     * so the result is null on a phone that has not located itself yet, and it may be old.
     */
    private fun currentLocation(): Location? {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return null
        val manager = getSystemService(LocationManager::class.java)
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * A camera that took no photo ends the scan without a message.
     */
    private suspend fun scanQr() {
        val file = takePhoto(BranchSettings.load(this).qrScanCamera == "selfie") ?: return
        val bitmap = BitmapFactory.decodeFile(file.path)
        // The whole bitmap is copied row by row (stride = width) as ARGB ints for ZXing, which
        // builds luminance from them, binarizes it and decodes.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val code = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        } catch (e: ReaderException) {
            status.text = "No QR code found in the photo."
            return
        }
        // Looks up the stored employees, not the filtered tiles, and compares the decoded text
        // exactly.
        val employee = loadEmployees().firstOrNull { it.employeeQrcode == code }
        if (employee == null) status.text = "No employee has the QR code $code." else select(employee)
    }

    /**
     * Without a token nothing is sent and the upload LED is left as it was.
     */
    suspend fun submitPendingUploadsNow() {
        val token = ApiClient.token(this)
        if (token.isBlank()) return
        showUploadingStatus()
        val sent = try {
            // sent is the number of rows uploaded. An exception counts as 0 and shows its message,
            // and the LED then reports the rows still pending.
            uploadPending(AppDatabase.get(this), ApiClient.api(this), token, ApiClient.deviceUid(this))
        } catch (e: Exception) {
            status.text = "Upload failed: ${e.message}"
            0
        }
        showUploadResult(pendingAttendanceCount(), sent)
    }

    /**
     * Runs SyncWorker every 15 minutes, the shortest period WorkManager allows, and only with a
     * network. KEEP leaves an existing "sync" schedule in place, so calling this again does not
     * reset its timing.
     */
    fun enqueueSync() {
        val request = PeriodicWorkRequest.Builder(SyncWorker::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("sync", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
