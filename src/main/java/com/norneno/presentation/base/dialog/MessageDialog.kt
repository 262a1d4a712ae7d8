package com.norneno.presentation.base.dialog

import android.app.Dialog
import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import com.norneno.R

/**
 * Стандартный диалог для отображения сообщения с устанавливаемой кнопкой
 * "ОК" и коллбеком на закрытие диалога (вызывается после нажатия кнопки на диалоге,
 * если коллбек привязан к диалогу). При показе диалог закрыть нельзя.
 */
class MessageDialog : AbsDialog {

    /**
     * Runs only after the OK button has dismissed the dialog; when null, OK just closes it.
     */
    var closeConsumer: ((Context) -> Unit)? = null

    constructor(context: Context, message: String) : super(context, message)

    constructor(context: Context, @StringRes messageResId: Int) : super(context, context.getString(messageResId))

    override fun initDialog(dialog: Dialog) {
        // Back and outside touches cannot close the dialog, so OK is the only way out and the only
        // path that reaches closeConsumer.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun initButtons(builder: AlertDialog.Builder) {
        builder.setPositiveButton(R.string.general_ok) { dialog, _ ->
            dialog.dismiss()
            closeConsumer?.invoke(context)
        }
    }

    /**
     * Позволяет установить, можно ли закрыть диалог с помощью нажатия вне или кнопки Back
     * @param isCancelable - true - можно закрыть, false - нет
     */
    fun setCancelable(isCancelable: Boolean) {
        // Acts on the built dialog and overrides the non-cancelable setup from initDialog.
        dialog.setCancelable(isCancelable)
        dialog.setCanceledOnTouchOutside(isCancelable)
    }
}
