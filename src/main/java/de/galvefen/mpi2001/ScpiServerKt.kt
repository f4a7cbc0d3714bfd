@file:JvmName("ScpiServerKt")

package de.galvefen.mpi2001

import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections
import java.util.Enumeration

const val scpiPort = 5025

/**
 * Returns the first site-local IPv4 address found, or null if there are only loopback, public or
 * IPv6 addresses.
 */
fun getLocalIpAddressV4(): String? {
    val nis: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
    val ias = ArrayList<InetAddress>()
    for (ni in Collections.list(nis)) {
        val addresses = ni.inetAddresses
        ias.addAll(Collections.list(addresses))
    }
    for (ia in ias) {
        if (ia.isSiteLocalAddress && ia is Inet4Address) {
            return ia.hostAddress
        }
    }
    return null
}
