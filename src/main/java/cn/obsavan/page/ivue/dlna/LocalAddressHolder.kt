package cn.obsavan.page.ivue.dlna

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * This device's address on the local network, which a cast device uses to reach files served
 * from here.
 */
object LocalAddressHolder {
    /** The first IPv4 address of an interface that is up and not loopback, else 127.0.0.1. */
    val ip: String
        get() {
            try {
                for (nif in NetworkInterface.getNetworkInterfaces()) {
                    if (!nif.isUp || nif.isLoopback) continue
                    for (addr in nif.inetAddresses) {
                        if (addr is Inet4Address && !addr.isLoopbackAddress) return addr.hostAddress ?: continue
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return "127.0.0.1"
        }
}
