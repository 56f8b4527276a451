package com.velvenex.ecuador

import java.io.File
import java.net.Socket

/** Starts the stand-in server of stubs/server on the port of BuildConfig.SERVER_URL (8089 unless the build sets another) unless one already answers there. */
object StandInServer {
    val port = java.net.URL(BuildConfig.SERVER_URL).port
    private var process: Process? = null

    private fun answers() = try { Socket("127.0.0.1", port).close(); true } catch (e: Exception) { false }

    @Synchronized
    fun start() {
        if (answers()) return
        process = ProcessBuilder("python3", "stubs/server/server.py", "--port", port.toString())
                .directory(File(System.getProperty("user.dir"))).inheritIO().start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        repeat(100) {
            if (answers()) return
            Thread.sleep(100)
        }
        error("The stand-in server did not start")
    }
}
