package com.norneno.data.dto.leftmenu

/**
 * Entries of the left menu; HEADER is the location header, CALL_US dials the branch.
 */
enum class MenuTypeItem {
    HEADER,
    MENU,
    BASKET,
    SALE,
    ORDER_HISTORY,
    NOTIFICATIONS,
    FEEDBACK,
    CHAT,
    ABOUT,
    CALL_US
}
