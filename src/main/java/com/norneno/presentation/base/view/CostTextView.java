package com.norneno.presentation.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norneno.domain.utility.CostFormatUtility;

/**
 * Shows amounts in the stored cost format (currency and number pattern of CostFormatUtility).
 */
public class CostTextView extends TextView {

    private static final String FULL_COST_FORMAT = "%s × %d = %s";

    private double cost;

    public CostTextView(Context context) {
        super(context);
    }

    public CostTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CostTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The amount shown last: the cost, or the total of setFullCost.
     */
    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
        setText(format(cost));
    }

    /**
     * Shows the unit price times the count with the total, e.g. "150 ₽ × 3 = 450 ₽".
     */
    public void setFullCost(double cost, int count) {
        this.cost = cost * count;
        setText(String.format(FULL_COST_FORMAT, format(cost), count, format(this.cost)));
    }

    private String format(double cost) {
        return CostFormatUtility.Companion.getInstance(getContext()).getNewFormatting(cost);
    }
}
