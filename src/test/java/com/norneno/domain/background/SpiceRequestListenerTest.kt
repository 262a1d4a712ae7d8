package com.norneno.domain.background

import com.norneno.data.ws.response.BaseResponse
import com.norneno.data.ws.response.SalesResponse
import com.norneno.domain.background.callback.ILoadCallback
import com.norneno.domain.command.GetNotificationsCommand
import com.norneno.domain.command.GetSalesCommand
import com.norneno.domain.command.ICommand
import com.norneno.domain.exception.ServerErrorException
import com.norneno.presentation.feature.SectionHost
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import com.octo.android.robospice.exception.NoNetworkException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The cache protocol every cached command rests on: the timestamp of the kept copy goes with the
 * request, "cache" answers and offline failures are served from the kept copy, and only fresh
 * answers replace it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class SpiceRequestListenerTest {

    private lateinit var server: BackendServer
    private val spiceManager = NorneNoSpiceManager()

    private class Outcome<T> : ILoadCallback<T> {
        var result: T? = null
        var error: Throwable? = null
        override fun onPreExecute() {}
        override fun onSuccess(result: T) { this.result = result }
        override fun onError(error: Throwable) { this.error = error }
    }

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        AppHost.useBackend(server.url())
        SectionHost.saveLocation(server)
        AppHost.bindSpiceService(SectionHost.app)
        spiceManager.start(SectionHost.app)
    }

    @After
    fun tearDown() {
        spiceManager.shouldStop()
        server.stop()
    }

    @Test
    fun cachedCopyIsSentOnCacheAnswersAndOfflineAndOnlyFreshAnswersReplaceIt() {
        val fresh = load(GetSalesCommand(SectionHost.app)).result!!
        assertEquals(3, fresh.sales!!.size)
        assertEquals("GET /api/sales?branch_id=101", lastSalesRequest())
        awaitKept(fresh)

        // Unchanged: the server answers "cache" without data and the kept copy is delivered.
        assertEquals(3, load(GetSalesCommand(SectionHost.app)).result!!.sales!!.size)
        assertEquals("GET /api/sales?timestamp=${fresh.timestampLong}&branch_id=101", lastSalesRequest())

        // An error answer is an error, and it does not replace the kept copy.
        server.setFailure("/api/sales", 503, "Сервер занят")
        val error = load(GetSalesCommand(SectionHost.app)).error
        assertTrue(error.toString(), error is ServerErrorException && error.message == "Сервер занят")
        server.setFailure("/api/sales", 0, null)
        assertEquals(3, load(GetSalesCommand(SectionHost.app)).result!!.sales!!.size)
        assertTrue(lastSalesRequest().contains("timestamp=${fresh.timestampLong}&"))

        // A fresh answer replaces the kept copy and its timestamp.
        server.updateData { it.getAsJsonObject("branches").getAsJsonObject("101").getAsJsonArray("sales").remove(0) }
        val changed = load(GetSalesCommand(SectionHost.app)).result!!
        assertEquals(listOf("Самовывоз выгоднее", "Роллы в подарок"), changed.sales!!.map { it.title })
        assertTrue(changed.timestampLong > fresh.timestampLong)
        awaitKept(changed)

        // Offline: the kept copy for a cached command, an error for one without a cache.
        SectionHost.setOnline(false)
        val requests = server.requests().size
        assertEquals(changed.sales!!.map { it.title }, load(GetSalesCommand(SectionHost.app)).result!!.sales!!.map { it.title })
        assertTrue(load(GetNotificationsCommand(SectionHost.app, null, 10)).error is NoNetworkException)
        assertEquals(requests, server.requests().size)
    }

    private fun <T : BaseResponse<*>> load(command: ICommand<T>): Outcome<T> {
        val outcome = Outcome<T>()
        spiceManager.loadData(command, outcome)
        assertTrue(AppHost.waitFor(10_000) { outcome.result != null || outcome.error != null })
        return outcome
    }

    private fun kept() = spiceManager.getDataFromCache(SalesResponse::class.java, GetSalesCommand(SectionHost.app).cacheKey).get()

    /**
     * The answer is written to the cache after it is delivered.
     */
    private fun awaitKept(answer: SalesResponse) =
            assertTrue(AppHost.waitFor(5_000) { kept()?.timestampLong == answer.timestampLong })

    private fun lastSalesRequest() = server.requests().last { it.startsWith("GET /api/sales") }
}
