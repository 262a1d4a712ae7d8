/*
 * Opens a support chat in a WebView through JivoSdk. On the first start, the most recent order is
 * loaded and used to build the chat's opening message. Regional chat settings supply the site and
 * widget ids. The built model is cached in chatModel, so later onStart calls restart the chat
 * without reloading history. If chat settings are missing, the app is restarted; if the fields or
 * ids are missing, a debug toast is shown and no chat starts.
 */
package com.norneno.presentation.feature.chat

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast

import com.norneno.R
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.dto.history.Order
import com.norneno.data.ws.response.OrderHistoryResponse
import com.norneno.domain.background.callback.BaseLoadCallback
import com.norneno.domain.command.GetOrderHistoryCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.extension.toColorHex
import com.norneno.presentation.base.dialog.MessageDialog
import com.norneno.presentation.base.fragment.BaseMainFragment
import com.norneno.presentation.base.view.IProgress
import com.fensanix.sdk.IProgressLoad
import com.fensanix.sdk.JivoSdk
import com.fensanix.sdk.JivoSettingsModel
import com.octo.android.robospice.persistence.exception.SpiceException

import java.text.SimpleDateFormat
import java.util.Locale

import javax.inject.Inject

class ChatMainFragment : BaseMainFragment() {

    @Inject
    lateinit var settingsDao: SettingsDao

    /**
     * Non-null only after initChat has validated the settings; onStart uses this to decide between
     * starting directly and loading history first.
     */
    private var chatModel: JivoSettingsModel? = null

    private lateinit var webView: WebView
    private lateinit var progressView: IProgress
    private lateinit var jivoSdk: JivoSdk

    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.fragment_web_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both views are kept for the load callback's progress display and for the SDK's progress
        // hooks.
        webView = view.findViewById(R.id.norneno_web_view)
        progressView = view.findViewById<View>(R.id.progress_view) as IProgress
    }

    override fun onStart() {
        super.onStart()
        // let returns Unit, which is non-null, so the elvis branch runs only when chatModel is
        // null.
        chatModel?.let(this::startChat) ?: loadLastOrder()
    }

    private fun loadLastOrder() {
        // activity!! throws if the fragment is detached when loading begins; the same holds for
        // each activity!! below.
        val command = GetOrderHistoryCommand(activity!!, null, 1)

        val callback = BaseLoadCallback<OrderHistoryResponse>()
        callback.setProgress(progressView)
        // Only SpiceException failures show the error dialog; any other error is ignored here.
        callback.setOnError {
            if (it is SpiceException) {
                MessageDialog(activity!!, R.string.error_loading).show()
            }
        }
        // A null or empty order list passes null, which leads to the opening message for a user
        // with no last order.
        callback.setOnSuccess { initChat(it.orders?.firstOrNull()) }

        norneNoController.execute(command, callback)
    }

    private fun initChat(order: Order?) {
        val chatSettings = settingsDao.getRegionalSettings()?.chat
        // Without regional chat settings, the chat cannot be configured, and the app is restarted
        // instead.
        if (chatSettings == null) {
            restartApplication()
            return
        }

        val fields = chatSettings.fields
        if (fields == null) {
            val error = String.format(activity!!.getString(R.string.error_debug), "Don't set fields in chat")
            Toast.makeText(activity!!, error, Toast.LENGTH_LONG).show()
            return
        }
        // Both ids must be present; createModel depends on this check for its non-null assertions.
        if (fields[SITE_ID_KEY] == null || fields[WIDGET_ID_KEY] == null) {
            val error = String.format(activity!!.getString(R.string.error_debug), "Don't set SITE_ID_KEY or WIDGET_ID_KEY")
            Toast.makeText(activity!!, error, Toast.LENGTH_LONG).show()
            return
        }
        // The model is stored before starting, so the next onStart skips loading history.
        chatModel = createModel(fields, order)

        startChat(chatModel!!)
    }

    private fun createModel(fields: Map<String, String>, order: Order?): JivoSettingsModel {
        val model = JivoSettingsModel()
        model.firstMessage = createFirstMessage(order)
        val colorPrimary = ContextCompat.getColor(activity!!, R.color.main_color)
        // The resource colors are converted to hex strings for the SDK.
        model.colorPrimary = colorPrimary.toColorHex()
        val colorText = ContextCompat.getColor(activity!!, R.color.white)
        model.colorText = colorText.toColorHex()
        model.siteId = fields[SITE_ID_KEY]!!
        model.widgetId = fields[WIDGET_ID_KEY]!!
        model.appLink = "NorneNo_Mobile_Android"
        return model
    }

    private fun createFirstMessage(order: Order?): String {
        return if (order == null) {
            activity!!.getString(R.string.support_not_last_order)
        } else {
            // The pattern uses the device's default locale, giving text such as "14:05 3 March".
            val time = SimpleDateFormat("HH:mm d MMMM", Locale.getDefault()).format(order.date)
            val message = activity!!.getString(R.string.support_last_order)

            // The support_last_order format takes the formatted time first and the order number
            // second.
            String.format(message, time, order.number)
        }
    }

    private fun startChat(chatModel: JivoSettingsModel) {
        // A new JivoSdk is created on each start and bound to the current WebView; its loading
        // indicator is routed to progressView.
        jivoSdk = JivoSdk(webView)
        jivoSdk.progressLoad = object : IProgressLoad {
            override fun show() = progressView.showProgress()
            override fun hide() = progressView.hideProgress()
        }
        jivoSdk.start(chatModel)
    }

    override fun getTitleResId(context: Context) = R.string.support_chat

    companion object {
        /**
         * These are the keys looked up in the regional chat fields map.
         */
        private const val SITE_ID_KEY = "site_id"
        private const val WIDGET_ID_KEY = "widget_id"

        fun newInstance(): ChatMainFragment {
            return ChatMainFragment()
        }
    }
}
