package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A group of modifiers; selectType says how many of them, and how many of each, may be taken.
 */
class CategoryModifiers : Serializable, Cloneable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("select_type")
    var selectType: SelectType = SelectType.ALL_UNLIMITED
    /**
     * Something of this group must be chosen.
     */
    @SerializedName("required")
    var isRequired: Boolean = false
    /**
     * Most units that may be chosen in the group in all; 0 means no limit.
     */
    @SerializedName("max_count")
    var maxCount: Int = 0
    @SerializedName("modifiers")
    var modifiers: List<Modifier>? = null

    /**
     * Copies the group and each modifier, so the copy keeps its own counts.
     */
    public override fun clone(): CategoryModifiers {
        val categoryModifiers = super.clone() as CategoryModifiers
        categoryModifiers.modifiers = modifiers?.map { it.clone() }
        return categoryModifiers
    }
}
