/*
 * Shows a pre-order switch with date and time fields and keeps the chosen delivery moment in
 * currentDateTime. The init block loads city, district, delivery info and regional settings, and
 * builds a DeliveryManager and the minimum lead time minInterval from them. If any of these is
 * missing, it resets the settings and opens the location screen instead. onFinishInflate then
 * wires the checkbox and pickers and sets the starting time. Each picker result, and each call to
 * checkCorrectTimePreOrder, passes through checkCorrectIntervalAndShowMessage, which shows a
 * snackbar for the first rule the time breaks.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Build
import android.support.annotation.AttrRes
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.norneno.R
import com.norneno.analytics.eventprovider.OrderEvents
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.getMinTime
import com.norneno.data.dto.settings.isAlways
import com.norneno.domain.Globals
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.managers.DeliveryManager
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.utils.SnackBarManagers
import com.norneno.uikit.snakbar.ExtendedSnackBar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

/**
 * Both formatters use the default locale and are shared by every PreOrderView, here only inside
 * updateTextField.
 */
internal val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
internal val dateFormat = SimpleDateFormat("dd MMMM", Locale.getDefault())

private const val MILLI_SECOND_IN_MINUTE = 1000 * 60L
/**
 * 60,000 × 60 × 24 × 7 = 604,800,000 ms, the furthest ahead of now a pre-order may be placed.
 */
private const val MAX_INTERVAL = MILLI_SECOND_IN_MINUTE * 60 * 24 * 7 //неделя

class PreOrderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val isEnabledCheckBox by bind<CheckBox>(R.id.pre_order_enabled_checkbox)
    private val timeTextView by bind<TextView>(R.id.pre_order_time_select)
    private val dateTextView by bind<TextView>(R.id.pre_order_date_select)
    private val dateTimeGroup by bind<View>(R.id.pre_order_data_time_group)

    /**
     * Set to the construction moment, then moved forward in onFinishInflate; pickers replace it
     * only with times that pass validation.
     */
    val currentDateTime: Calendar = Calendar.getInstance()
    /**
     * Stays 0 when the init block takes the missing-settings branch.
     */
    private var minInterval: Long = 0

    @Inject
    lateinit var norneNoController: NorneNoController

    @Inject
    lateinit var settingsDao: SettingsDao

    private var city: City? = null
    private var district: District? = null
    private var deliveryInfo: DeliveryInfo? = null
    private var regionalSettings: RegionalSettings? = null
    private var deliveryManager: DeliveryManager? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        isEnabledCheckBox.setOnCheckedChangeListener { _, isChecked ->
            OrderEvents.chosenPreOrder(isChecked)
            if (isChecked) {
                dateTimeGroup.visible()
            } else {
                dateTimeGroup.gone()
            }
        }

        // The init block has already run during construction, so regionalSettings is loaded here.
        // Because the listener is registered first, checking the box also shows the group and logs
        // the event, and disabling it stops the user from turning pre-order off.
        if (isAlways(regionalSettings?.preOrderSettings)) {
            isEnabledCheckBox.isChecked = true
            isEnabledCheckBox.isEnabled = false
        }

        timeTextView.setOnClickListener {
            showTimePickerDialog()
        }

        dateTextView.setOnClickListener {
            showDatePickerDialog()
        }
        //Устанавливаем текущее время + удвоенный минимальный интервал пред заказа
        currentDateTime.timeInMillis = currentDateTime.timeInMillis + minInterval * 2
        updateTextField()
    }

    /**
     * Injection must run before settingsDao is read. The context must be a NorneNoBaseActivity or
     * the cast throws.
     */
    init {
        ((context as NorneNoBaseActivity).application as Globals).appComponent.inject(this)
        city = settingsDao.getCity()
        district = settingsDao.getDistrict()
        deliveryInfo = settingsDao.getDeliveryInfo()
        regionalSettings = settingsDao.getRegionalSettings()

        // On this branch deliveryManager stays null and minInterval stays 0.
        if (city == null || district == null || deliveryInfo == null || regionalSettings == null) {
            norneNoController.resetAllSettings()
            LocationActivity.startActivityAsTop(context)
        } else {
            deliveryManager = DeliveryManager(city!!, district!!, deliveryInfo!!)
            // A value of 0 falls back to the delivery duration; for example, 45 minutes gives 45 ×
            // 60,000 = 2,700,000 ms.
            var minIntervalMinute = getMinTime(regionalSettings!!.preOrderSettings)
            if (minIntervalMinute == 0) {
                minIntervalMinute = deliveryManager!!.getTimeDelivery()
            }
            minInterval = minIntervalMinute.toLong() * MILLI_SECOND_IN_MINUTE
        }
    }

    private fun showTimePickerDialog() {
        // The callback edits a copy, so only hour and minute change and the chosen date is kept. A
        // rejected time leaves currentDateTime and the fields unchanged.
        val dialog = TimePickerDialog(context,
            dialogStyle,
            TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                val calendar = Calendar.getInstance()
                calendar.time = currentDateTime.time
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                if (checkCorrectIntervalAndShowMessage(calendar.timeInMillis)) {
                    currentDateTime.time = calendar.time
                    updateTextField()
                }
            }, currentDateTime.get(Calendar.HOUR_OF_DAY), currentDateTime.get(Calendar.MINUTE), true)
        dialog.show()
    }

    private fun showDatePickerDialog() {
        val currentDayOfMonth = currentDateTime.get(Calendar.DAY_OF_MONTH)
        val currentMonth = currentDateTime.get(Calendar.MONTH)
        val currentYear = currentDateTime.get(Calendar.YEAR)

        val dialog =
            DatePickerDialog(context, dialogStyle, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val calendar = Calendar.getInstance()
                calendar.time = currentDateTime.time
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                if (checkCorrectIntervalAndShowMessage(calendar.timeInMillis)) {
                    currentDateTime.time = calendar.time
                    updateTextField()
                }
            }, currentYear, currentMonth, currentDayOfMonth)
        dialog.show()
    }

    private val dialogStyle
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.style.DialogStyle
        else 0


    private fun updateTextField() {
        timeTextView.text = timeFormat.format(currentDateTime.time)
        dateTextView.text = dateFormat.format(currentDateTime.time)
    }

    /**
     * Reports whether pre-order is switched on, not the view's ordinary enabled state.
     */
    override fun isEnabled(): Boolean = isEnabledCheckBox.isChecked

    /**
     * Checks the stored time against the clock again, because a time that was valid when picked
     * can fall inside the minimum interval later. It shows the message as a side effect.
     */
    fun checkCorrectTimePreOrder(): Boolean = checkCorrectIntervalAndShowMessage(currentDateTime.timeInMillis)

    private fun checkCorrectIntervalAndShowMessage(selectedTime: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = selectedTime

        // Rules are checked in order and only the first failure is shown: in the past, then closer
        // than minInterval, then more than a week ahead, then checkInNotWork. With a 30-minute
        // interval and now at 12:00, 12:20 fails the second rule and 12:40 goes on to the later
        // ones.
        return when {
            selectedTime < currentTime -> {
                showMessage(R.string.pre_order_error_time_before)
                false
            }
            selectedTime - minInterval < currentTime -> {
                // Turns the milliseconds back into whole minutes for the message, e.g. 1,800,000
                // ms gives 30.
                val minIntervalMinute = (minInterval.toDouble() / MILLI_SECOND_IN_MINUTE).toInt()
                val message = String.format(context.getString(R.string.pre_order_error_min_interval), minIntervalMinute)
                showMessage(message)
                false
            }
            currentTime + MAX_INTERVAL < selectedTime -> {
                showMessage(R.string.pre_order_error_max_interval)
                false
            }
            deliveryManager!!.checkInNotWork(calendar) -> {
                showMessage(R.string.pre_order_error_check_is_work)
                false
            }
            else -> true
        }
    }

    private fun showMessage(@StringRes resId: Int) {
        showMessage(context.getString(resId))
    }

    private fun showMessage(message: String) {
        // The snackbar is anchored to the date and time group.
        SnackBarManagers.show(ExtendedSnackBar(dateTimeGroup, message, Snackbar.LENGTH_SHORT).snackBar)
    }

}
