// Stand-in for the Decoro mask library (ru.tinkoff.decoro): a TextWatcher that keeps a field formatted by its mask.
package ru.tinkoff.decoro.watchers;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.TextView;

import ru.tinkoff.decoro.MaskImpl;

public class MaskFormatWatcher implements TextWatcher {

    private final MaskImpl mask;
    private TextView textView;
    private boolean formatting;

    public MaskFormatWatcher(MaskImpl mask) {
        this.mask = mask;
    }

    /** Formats what the view already holds and every later change. */
    public void installOnAndFill(TextView textView) {
        if (this.textView != null) {
            this.textView.removeTextChangedListener(this);
        }
        this.textView = textView;
        textView.addTextChangedListener(this);
        CharSequence current = textView.getText();
        String formatted = format(current);
        if (!formatted.contentEquals(current)) {
            formatting = true;
            textView.setText(formatted);
            formatting = false;
        }
        if (textView.getText() instanceof Spannable) {
            Selection.setSelection((Spannable) textView.getText(), textView.getText().length());
        }
    }

    /**
     * Empty in this stub, as is onTextChanged: each change is handled in afterTextChanged by
     * formatting the whole text again, whereas Decoro's FormatWatcher measures the edit here to
     * apply just that change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        int cursor = Selection.getSelectionEnd(s);
        String formatted = format(s);
        int position = cursor >= 0 && cursor < s.length() ? format(s.subSequence(0, cursor)).length() : formatted.length();
        if (!formatted.contentEquals(s)) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
        Selection.setSelection(s, Math.min(position, s.length()));
    }

    private String format(CharSequence text) {
        mask.clear();
        mask.insertFront(text);
        return mask.toString();
    }
}
