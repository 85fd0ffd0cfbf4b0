package io.github.jalvitra.offlinewebsearch

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import kotlinx.coroutines.runBlocking
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/** Helpers shared by the tests: a fresh configuration, a created database, a local HTTP server. */
object TestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The configuration of a fresh install (each test has its own empty files folder). */
    fun freshConfig() = AppConfigManager.initialize(context)

    /** Creates a writable database from the schema, makes it active and marks the app initialized. */
    fun activeDatabase(name: String = "test.db"): DatabaseState {
        freshConfig()
        runBlocking { AppConfigManager.createDatabaseFromAsset(context, name) }
        AppConfigManager.updateConfig { it.copy(activeDatabase = name, initialized = true) }
        return AppConfigManager.config.value.activeDatabaseState!!
    }

    fun <T> DatabaseState.write(block: (SQLiteDatabase) -> T): T =
        SQLiteDatabase.openDatabase(File(context.filesDir, localFileName).path, null, SQLiteDatabase.OPEN_READWRITE).use(block)

    /** Inserts a row into table with the given column values; returns its id. */
    fun SQLiteDatabase.row(table: String, vararg values: Pair<String, Any?>): Long =
        insertOrThrow(table, null, ContentValues().apply {
            values.forEach { (k, v) ->
                when (v) {
                    null -> putNull(k)
                    is Int -> put(k, v)
                    is Long -> put(k, v)
                    is Float -> put(k, v)
                    is Boolean -> put(k, if (v) 1 else 0)
                    else -> put(k, v.toString())
                }
            }
        })

    /** Counts the rows of table that match where. */
    fun DatabaseState.count(table: String, where: String = "1", vararg args: String): Long =
        write { db -> db.rawQuery("SELECT COUNT(*) FROM $table WHERE $where", args).use { it.moveToFirst(); it.getLong(0) } }
}

/** Serves fixed answers from 127.0.0.1 on a free port; a path not served gets a 404. */
class LocalServer : Closeable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = ConcurrentHashMap<String, Triple<Int, String, ByteArray>>()
    val requests = ConcurrentHashMap<String, Int>()

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests.merge(path, 1, Int::plus)
            val (status, type, body) = routes[path] ?: Triple(404, "text/plain", "not found".toByteArray())
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun serve(path: String, body: ByteArray, contentType: String, status: Int = 200) {
        routes[path] = Triple(status, contentType, body)
    }

    fun serve(path: String, body: String, contentType: String = "text/html; charset=utf-8", status: Int = 200) =
        serve(path, body.toByteArray(), contentType, status)

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    override fun close() = server.stop(0)
}
