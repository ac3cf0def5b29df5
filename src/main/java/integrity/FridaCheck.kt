/*
 * Looks for signs of the Frida toolkit in three places in turn: the process's own memory map, the
 * output of ps, and the output of netstat. isCompromised returns at the first match, so the shell
 * commands run only when the earlier checks find nothing.
 */
package integrity

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

class FridaCheck : IntegrityCheck {

    override val name: String = "Frida Detection Check"

    private companion object {

        const val ProcFileSelfMaps: String = "/proc/self/maps"
        const val Frida: String = "frida"
        const val FridaServer: String = "frida-server"
        const val Ps: String = "ps"
        const val Netstat: String = "netstat -an"
        const val Port27042: String = "27042"
        const val Port27043: String = "27043"

    }

    /**
     * Each test is a case-sensitive substring search over the whole text, and no match anywhere
     * gives false.
     */
    override fun isCompromised(): Boolean {
        if (File(ProcFileSelfMaps).readText().contains(Frida)) return true //check /proc for frida artifacts
        val processList = readCommandOutput(Ps) //check running processes
        if (processList.contains(FridaServer)) return true
        val networkConnections = readCommandOutput(Netstat) //check open ports
        if (networkConnections.contains(Port27042) || networkConnections.contains(Port27043)) return true
        return false
    }

    /**
     * Runtime.exec splits the command on whitespace, so "netstat -an" passes one argument. Only
     * standard output is read, to its end, and the finally block closes the streams and destroys
     * the process even when reading throws.
     */
    private fun readCommandOutput(command: String): String {
        val process = Runtime.getRuntime().exec(command)
        try {
            return process.inputStream.bufferedReader().use { it.readText() }
        } finally {
            process.outputStream.close()
            process.errorStream.close()
            process.destroy()
        }
    }
}
