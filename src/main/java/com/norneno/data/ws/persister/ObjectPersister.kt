package com.norneno.data.ws.persister

import android.app.Application
import com.octo.android.robospice.persistence.exception.CacheLoadingException
import java.io.File
import com.octo.android.robospice.persistence.ObjectPersister as SpiceObjectPersister

private const val CACHE_FOLDER = "norneno_cache"

/**
 * A RoboSpice persister keeping one file per cache key in a folder of its own handled class.
 * Subclasses write and read the files; the cache bookkeeping is done here from the folder.
 */
abstract class ObjectPersister<T>(
    application: Application,
    clazz: Class<T>
) : SpiceObjectPersister<T>(application, clazz) {

    protected val cacheFolder: File = File(File(application.cacheDir, CACHE_FOLDER), clazz.simpleName)

    abstract fun removeData(cacheKey: Any): Boolean

    abstract fun removeAllData(): Boolean

    override fun removeDataFromCache(cacheKey: Any): Boolean = removeData(cacheKey)

    override fun removeAllDataFromCache() {
        allCacheKeys.forEach { removeData(it) }
        removeAllData()
    }

    override fun getAllCacheKeys(): List<Any> = cacheFolder.list()?.toList() ?: emptyList()

    override fun loadAllDataFromCache(): List<T> = allCacheKeys.mapNotNull { loadDataFromCache(it, 0L) }

    @Throws(CacheLoadingException::class)
    override fun getCreationDateInCache(cacheKey: Any): Long {
        val file = File(cacheFolder, cacheKey.toString())
        if (!file.exists()) {
            throw CacheLoadingException("Data could not be found in cache for cacheKey=$cacheKey")
        }
        return file.lastModified()
    }

    /**
     * A maxTimeInCache of 0 means the entry never expires.
     */
    override fun isDataInCache(cacheKey: Any, maxTimeInCache: Long): Boolean {
        val file = File(cacheFolder, cacheKey.toString())
        return file.exists() &&
            (maxTimeInCache == 0L || System.currentTimeMillis() - file.lastModified() < maxTimeInCache)
    }
}
