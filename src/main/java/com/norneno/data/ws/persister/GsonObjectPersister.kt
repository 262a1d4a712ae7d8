/*
 * Caches objects of one class as text files in cacheFolder, one file per cache key string. Saving
 * turns the object into JSON with Utils.toJson and writes it as UTF-8. Loading first checks the
 * file's age against maxTimeInCache, then reads the text back and parses it with Utils.fromJson
 * into clazz. Write and read failures come back as null instead of exceptions.
 */
package com.norneno.data.ws.persister

import android.app.Application
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException

class GsonObjectPersister<O : Any>(
    application: Application,
    private val clazz: Class<O>
) : ObjectPersister<O>(application, clazz) {

    /**
     * Returns the same instance it was given when the write succeeds, or null when save throws
     * IOException.
     */
    override fun saveDataToCacheAndReturnData(data: O, cacheKey: Any): O? {
        val jsonData = Utils.toJson(data)
        try {
            save(jsonData, cacheKey.toString())
            return data
        } catch (ex: IOException) {
            return null
        }
    }

    override fun loadDataFromCache(cacheKey: Any, maxTimeInCache: Long): O? {
        return try {
            val json = read(cacheKey.toString(), maxTimeInCache)
            Utils.fromJson(json, clazz)
        } catch (ex: UnsupportedEncodingException) {
            null
        } catch (ex: IOException) {
            null
        }
    }

    override fun removeData(cacheKey: Any): Boolean {
        // File.delete returns false when no file exists for this key.
        return File(cacheFolder, cacheKey.toString()).delete()
    }

    override fun removeAllData(): Boolean {
        if (cacheFolder.exists()) {
            // The folder goes with every entry file in it; true only when all of it was deleted.
            return cacheFolder.deleteRecursively()
        } else return false
    }

    @Throws(IOException::class)
    private fun save(json: String, fileName: String) {
        if (!cacheFolder.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, the FileOutputStream
            // below throws IOException instead.
            cacheFolder.mkdirs()
        }

        // FileOutputStream truncates an existing file, so saving again replaces the entry and
        // refreshes the lastModified time that read uses for its age check.
        OutputStreamWriter(FileOutputStream(File(cacheFolder, fileName)), UTF_8).use { outputStreamWriter -> outputStreamWriter.write(json) }
    }

    // A maxTimeInCache of 0 means the cached entry never expires
    @Throws(IOException::class, UnsupportedEncodingException::class)
    private fun read(fileName: String, maxTimeInCache: Long): String? {
        val file = File(cacheFolder, fileName)
        // For example, an entry written 5000 ms ago with maxTimeInCache 3000 gives 5000 < 3000,
        // which is false, so null is returned. A missing file reports lastModified 0, so it also
        // counts as expired unless the limit is 0.
        if (maxTimeInCache == 0L || System.currentTimeMillis() - file.lastModified() < maxTimeInCache) {
            InputStreamReader(FileInputStream(file), UTF_8).use { inputStreamReader -> return inputStreamReader.readAll() }
        } else return null
    }

    private fun InputStreamReader.readAll(): String {
        val linesList = ArrayList<String>()
        val bufferedReader = BufferedReader(this)
        // Lines are joined with no separator, so any line breaks in the file are lost.
        bufferedReader.forEachLine { line -> linesList.add(line) }
        val sb = StringBuilder()
        for (line in linesList) {
            sb.append(line)
        }

        return sb.toString()
    }
}

private const val UTF_8 = "UTF-8"
