/*
 * An OkHttp resolver that answers mapped hostnames with one fixed address and all others through
 * system DNS.
 */
package ir.torvoro.nevisa.net

import java.net.InetAddress
import okhttp3.Dns

class PinnedDns(private val pins: Map<String, String>) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val ip = pins[hostname]
        if (ip != null) return listOf(InetAddress.getByName(ip))
        return Dns.SYSTEM.lookup(hostname)
    }
}
