/*
 * Runs a TCP server for one client at a time that reads text line by line, and is driven by
 * repeated read() calls. initialize() binds the listening socket. Each read() then does one step:
 * with no client it waits in accept() and returns Connected; with a client it reads one line into
 * receiveData and returns InputReceived, or it drops the client, returns Disconnected and accepts
 * again on the next call. clientWriter is only set once a client connects, so send() needs a
 * Connected result first. close() releases both sockets.
 */
package de.galvefen.mpi2001

import android.util.Log

import java.io.IOException
import java.io.OutputStream
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.util.Collections
import java.util.Enumeration
import java.util.NoSuchElementException
import java.util.Scanner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Default port for initialize(). 5025 is the port commonly used for raw SCPI over TCP.
 */
const val scpiPort = 5025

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

open class ScpiServer {

    private lateinit var serverSocket: ServerSocket
    private lateinit var clientSocket: Socket
    private lateinit var clientReader: Scanner
    internal lateinit var clientWriter: OutputStream

    /**
     * These flags guard the lateinit sockets: close() and readInternal() only touch serverSocket
     * and clientSocket once the matching flag is set.
     */
    private var socketBound = false
    private var socketConnected = false

    var localPort = 0
    var remotePort = 0
    /**
     * Computed once, at construction. In this class it is only used in log messages.
     */
    val localHostAddress = getLocalIpAddressV4()
    var remoteHostAddress = ""
    /**
     * Holds the last line read, without its terminator, and is cleared to "" on connect and on
     * disconnect.
     */
    var receiveData = ""

    /**
     * Binds only on the first call, and later calls leave the socket as it is. ServerSocket(port)
     * throws if the port cannot be bound, and that exception reaches the caller. Otherwise the
     * result is true.
     */
    fun initialize(port: Int=scpiPort) : Boolean {
        if(Mpi2001Globals.debugLevel>=3) Log.d(Mpi2001Globals.TAG, "ScpiServer.initialize($port) called.")

        localPort = port
        if(!socketBound) {
            serverSocket = ServerSocket(port)

            if (Mpi2001Globals.debugLevel >= 4) Log.d(
                Mpi2001Globals.TAG,
                "Server is now running on address $localHostAddress and port $localPort"
            )

            socketBound= true
            // A fresh listener has no client, so the next read() goes to accept().
            socketConnected = false
        } else {
            if (Mpi2001Globals.debugLevel >= 4) Log.d(
                Mpi2001Globals.TAG,
                "Server is already running on address $localHostAddress and port $localPort"
            )
        }

        return(true)
    }

    /**
     * Closes the client connection and the listening socket, so that a read() blocked on either
     * returns and the port is free for the next server.
     */
    fun close() {
        if(Mpi2001Globals.debugLevel>=3) Log.d(Mpi2001Globals.TAG, "ScpiServer.close() called.")
        if(socketConnected) clientSocket.close()
        if(socketBound) serverSocket.close()
    }

    /**
     * Does one step of the connection cycle. When a client is connected it reads one line,
     * otherwise it waits for a client.
     */
    internal fun readInternal() : Mpi2001Event {
        if(Mpi2001Globals.debugLevel>=3) Log.d(Mpi2001Globals.TAG, "ScpiServer.readInternal() called.")
        if (socketConnected) {
            if(!clientSocket.isConnected) {
                return(Mpi2001Event.Disconnected)
            }
            try {
                // nextLine() blocks until a full line arrives. For example, "*IDN?\n" from the
                // client gives "*IDN?". At end of stream with no input left it throws
                // NoSuchElementException, which is handled below.
                receiveData = clientReader.nextLine() ?: ""
                return (Mpi2001Event.InputReceived)
            } catch(e: NoSuchElementException) {
                Log.d(Mpi2001Globals.TAG, "Exception received: $e. Connection has been disconnected.")
                clientSocket.close()
                socketConnected = false
                receiveData = ""
                return(Mpi2001Event.Disconnected)
            } catch (e: IndexOutOfBoundsException) {
                Log.e(Mpi2001Globals.TAG, "Exception received: $e.")
                receiveData = ""
                clientSocket.close()
                socketConnected = false
                receiveData = ""
                return(Mpi2001Event.Disconnected)
            } catch(e: Exception) {
                Log.e(Mpi2001Globals.TAG, "Exception received: $e.")
                receiveData = ""
                clientSocket.close()
                socketConnected = false
                receiveData = ""
                return(Mpi2001Event.Disconnected)
            }
        }
        // Not connected yet: block until a client connects, or until close() ends the wait
        try {
            // If close() shuts serverSocket during this wait, accept() throws SocketException, and
            // that is reported as NoEvent rather than as a disconnect.
            clientSocket = serverSocket.accept()
        } catch(e: SocketException) {
            Log.d(Mpi2001Globals.TAG, "Exception received: $e. Server has been closed.")
            return(Mpi2001Event.NoEvent)
        }
        remoteHostAddress = clientSocket.inetAddress.hostAddress ?: "<unknown>"
        remotePort = clientSocket.port

        Log.d(Mpi2001Globals.TAG, "Client connected: $remoteHostAddress from port $remotePort")

        // The reader and writer are replaced for each new client.
        clientReader = Scanner(clientSocket.inputStream)
        clientWriter = clientSocket.getOutputStream()
        socketConnected = true
        receiveData = ""
        return(Mpi2001Event.Connected)
    }

    /**
     * Runs the blocking readInternal() on the IO dispatcher, so the calling thread is not held
     * while it waits for a client or a line.
     */
    open suspend fun read() : Mpi2001Event {
        if(Mpi2001Globals.debugLevel>=3) Log.d(Mpi2001Globals.TAG, "ScpiServer.read() called.")

        return withContext(Dispatchers.IO) {
            readInternal()
        }
    }

    /**
     * Returns true once the bytes are written and false on IOException. String.toByteArray()
     * encodes the data as UTF-8.
     */
    open suspend fun send(data: String) : Boolean {
        if(Mpi2001Globals.debugLevel>=3) Log.d(Mpi2001Globals.TAG, "ScpiServer.send() called.")
        try {
            withContext(Dispatchers.IO) {
                // The data is written exactly as given, with no line terminator added.
                clientWriter.write(data.toByteArray())
            }
        } catch(e: IOException) {
            // A client that has gone gives false, and read() reports Disconnected once its input
            // ends.
            Log.e(Mpi2001Globals.TAG, "Exception received: $e.")
            return(false)
        }
        return(true)
    }
}
