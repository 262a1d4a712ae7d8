/*
 * Robolectric tests of DataBaseHelper's settings and user DAOs against the app's SQLite file
 * norneno.db. Test data comes from the backend's data file and is parsed with the app's own Gson,
 * so the DTOs are read as the network layer reads them. The first test saves a location, regional
 * settings and a user, then reads them back through a new helper, and again after deleting the
 * address rows with raw SQL. The second test reads the settings table directly. The third builds a
 * version-1 file by hand and checks the upgrade.
 */
package com.norneno.data.db

import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.j256.ormlite.android.AndroidConnectionSource
import com.j256.ormlite.table.TableUtils
import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.dto.Address
import com.norneno.data.db.dto.User
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.ws.network.NetworkUtility
import com.norneno.domain.Globals
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class StorageTest {

    private val app = RuntimeEnvironment.getApplication() as Globals
    /**
     * Parsed once per test instance. The tests take the first country and branch 101 from it.
     */
    private val data = JsonParser.parseString(File(BackendServer.DATA_FILE).readText()).asJsonObject
    private val gson = NetworkUtility.defaultGson

    @Test
    fun locationSettingsAndUserOutliveTheConnection() {
        val country = gson.fromJson(data.getAsJsonArray("countries")[0], Country::class.java)
        val city = country.cityList!![0]
        SharedPrefUtil.saveChainId(app, city.chainId)
        val helper = DataBaseHelper(app)
        helper.getSettingsDao().apply {
            saveCountry(country)
            // Index 1 is the second district of the first city; the read-back below expects that
            // district's name.
            saveDistrict(city.districts!![1])
            saveRegionalSettings(gson.fromJson(branch101()["regional_settings"], RegionalSettings::class.java))
        }
        val user = User().apply {
            name = "Анна"
            phone = "+7 (915) 123-45-67"
            address.street = "Московская"
            address.home = "12"
            address.apartment = "5"
        }
        helper.getUserDao().saveUser(user)

        // As read on the next start, through a new connection.
        val next = DataBaseHelper(app)
        assertEquals("Кимры", next.getSettingsDao().getCity()!!.name)
        assertEquals("Савёловский", next.getSettingsDao().getDistrict()!!.name)
        val settings = next.getSettingsDao().getRegionalSettings()!!
        assertEquals("+74951234567", settings.info!!.phone)
        assertEquals("kimry-widget", settings.chat!!.fields!!["widget_id"])
        val saved = next.getUserDao().getUser()
        assertEquals(listOf("Анна", "+7 (915) 123-45-67", "Московская", "12", "5"),
                listOf(saved.name, saved.phone, saved.address.street, saved.address.home, saved.address.apartment))

        // A user whose address row is missing (its save failed) reads with an empty address.
        SQLiteDatabase.openDatabase(app.getDatabasePath("norneno.db").path, null, SQLiteDatabase.OPEN_READWRITE).use { it.execSQL("DELETE FROM address") }
        // A new helper reads after the raw delete. The pair shows that the name survives and that
        // address.street is null, so the user still comes back with a non-null address object.
        val withoutAddress = DataBaseHelper(app).getUserDao().getUser()
        assertEquals("Анна" to null, withoutAddress.name to withoutAddress.address.street)
    }

    @Test
    fun settingsAreOneJsonRowPerKey() {
        val dao = DataBaseHelper(app).getSettingsDao()
        // On a fresh database there is no regional settings row, and the getter returns null.
        assertNull(dao.getRegionalSettings())
        val districts = data.getAsJsonArray("countries")[0].asJsonObject.getAsJsonArray("cities")[0].asJsonObject.getAsJsonArray("districts")
        dao.saveDistrict(gson.fromJson(districts[0], District::class.java))
        // The second save replaces the first. The raw read finds a single District row holding the
        // JSON of the last saved district, so each settings key keeps one row.
        dao.saveDistrict(gson.fromJson(districts[2], District::class.java))
        assertEquals(listOf("District" to "{\"id\":1013,\"name\":\"Заречье\"}"), rows())
        // After clear, both the DAO getter and the raw table find nothing.
        dao.clear()
        assertNull(dao.getDistrict())
        assertEquals(emptyList<Pair<String, String>>(), rows())
    }

    @Test
    fun upgradeFromVersionOneKeepsTheAddressAndAddsTheOtherTables() {
        val path = app.getDatabasePath("norneno.db")
        // The file is deleted and its directory recreated, so openOrCreateDatabase starts from an
        // empty file.
        app.deleteDatabase("norneno.db")
        path.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
            TableUtils.createTable(AndroidConnectionSource(db), Address::class.java)
            // Row id 0 is the address the upgrade must keep. Setting the version to 1 next makes
            // the helper run its upgrade when it opens the file.
            db.execSQL("INSERT INTO address (id, street, home) VALUES (0, 'Ленина', '7')")
            db.version = 1
        }
        // Opening the helper upgrades the file. The settings save and read that follow show the
        // settings table now exists.
        val helper = DataBaseHelper(app)
        helper.getSettingsDao().saveDistrict(District().apply { id = 1011; name = "Центр" })
        assertEquals("Центр", helper.getSettingsDao().getDistrict()!!.name)
        // A separate read-only connection checks that the stored version is now 2 and that the
        // address row inserted before the upgrade is unchanged.
        SQLiteDatabase.openDatabase(path.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            assertEquals(2, db.version)
            db.rawQuery("SELECT street, home FROM address WHERE id = 0", null).use {
                it.moveToFirst()
                assertEquals(listOf("Ленина", "7"), listOf(it.getString(0), it.getString(1)))
            }
        }
        // Saving and reading a user also works after the upgrade, so the user table was added.
        helper.getUserDao().saveUser(User().apply { name = "Олег" })
        assertEquals("Олег", helper.getUserDao().getUser().name)
    }

    private fun branch101(): JsonObject = data.getAsJsonObject("branches").getAsJsonObject("101")

    /**
     * Returns every settings row as a key/value pair in cursor order. generateSequence stops at
     * the first null, which comes when moveToNext returns false.
     */
    private fun rows(): List<Pair<String, String>> =
            SQLiteDatabase.openDatabase(app.getDatabasePath("norneno.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT key, value FROM settings", null).use { cursor ->
                    generateSequence { if (cursor.moveToNext()) cursor.getString(0) to cursor.getString(1) else null }.toList()
                }
            }
}
