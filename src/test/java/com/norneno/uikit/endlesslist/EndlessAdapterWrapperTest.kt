/*
 * Checks that the endless wrapper asks for the next page, with the last item's value, when the end
 * of the list comes into view, and that it stops after a short page. It also checks that after an
 * error the wrapper waits for a tap on its footer before asking again. A minimal Int adapter is
 * wrapped in a real RecyclerView on a Robolectric activity, and each request is recorded in asked.
 */
package com.norneno.uikit.endlesslist

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.norneno.R
import com.norneno.presentation.base.view.LoadingItemView
import com.norneno.server.AppHost
import com.norneno.uikit.recyclerlist.RecyclerListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class EndlessAdapterWrapperTest {

    /**
     * Shows each Int as "Строка n" in a bare TextView.
     */
    private class Rows : RecyclerListAdapter<Int, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
        override fun onBindCustomViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = "Строка ${getItem(position)}"
        }
    }

    /**
     * Returns consecutive ints starting at from, so page(11, 10) is 11..20.
     */
    private fun page(from: Int, size: Int) = (from until from + size).toList()

    @Test
    fun theNextPageIsAskedWithTheLastItemUntilAShortPageAndAnErrorWaitsForATap() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        // This footer row shows loading or an error and is built from the app's loading item
        // layout.
        val footer = LoadingStatusHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_loading, list, false) as LoadingItemView)
        val wrapper = EndlessAdapterWrapper(Rows(), list, footer)
        val asked = ArrayList<Int>()
        wrapper.onLoadMoreListener = object : EndlessAdapterWrapper.OnLoadMoreListener<Int> {
            override fun onLoadMore(item: Int) {
                asked.add(item)
            }
        }
        list.adapter = wrapper

        // Ten rows plus the footer give itemCount 11, and laying out the end asks for more with
        // the last value, 10.
        wrapper.addFirstItems(page(1, 10))
        AppHost.idle()
        AppHost.idle()
        assertEquals(listOf(10), asked)
        assertEquals(11, wrapper.itemCount)

        // Scrolling to the new end asks again, this time with 20.
        wrapper.addOldItems(page(11, 10))
        list.scrollToPosition(20)
        AppHost.idle()
        assertEquals(listOf(10, 20), asked)

        // A page of only three rows ends the list, giving 23 rows with no footer and no new
        // request.
        wrapper.addOldItems(page(21, 3))
        list.scrollToPosition(22)
        AppHost.idle()
        assertEquals(23, wrapper.itemCount)
        assertEquals(listOf(10, 20), asked)

        wrapper.clearAll()
        wrapper.addFirstItems(page(1, 10))
        AppHost.idle()
        // After the reload asks with 10, the error shows in the footer. Nothing more is asked
        // until the footer is tapped, which asks with 10 again.
        wrapper.setLoadingError("Не удалось загрузить данные")
        AppHost.idle()
        assertTrue(AppHost.visibleTexts(list).contains("Не удалось загрузить данные"))
        assertEquals(listOf(10, 20, 10), asked)
        footer.itemView.performClick()
        AppHost.idle()
        assertEquals(listOf(10, 20, 10, 10), asked)

        // A first page of four rows replaces the list, with no footer and no request.
        wrapper.addFirstItems(page(1, 4))
        AppHost.idle()
        assertEquals(4, wrapper.itemCount)
        assertEquals(listOf(10, 20, 10, 10), asked)
    }
}
