package com.norneno.tmporder

import org.junit.runner.RunWith
import org.junit.runners.Suite

@RunWith(Suite::class)
@Suite.SuiteClasses(com.norneno.analytics.AnalyticsTrackerTest::class, com.norneno.presentation.feature.SectionsTest::class, com.norneno.domain.background.SpiceRequestListenerTest::class)
class TmpOrderSuite
