/*
 * Runs a WebSocket server that numbers connections from 1 upward and tells each client its number.
 * Every text message goes to the ServerMSG given at construction, and the close of a known
 * connection is reported to it by number. Sends go through the connection list, either to one ID
 * or to every open socket. The library runs these callbacks on its own threads; that is why the
 * list is copy-on-write, onOpen is synchronized and the ready flag is volatile.
 */
package com.taldetra.servidor;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Capa de red del servidor. Escucha en el puerto indicado, da a cada cliente su identificador
 * (MSG_CLIENT_ID) y entrega sus mensajes a ServerMSG.
 */
class WSServer extends WebSocketServer {

	volatile boolean isReady;
	private ServerMSG serverMSG;
	private List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private int nextID = 1;

	WSServer(int port, ServerMSG serverMSG) {
		// Address reuse is set before start so the port can be bound again while an old socket
		// lingers. start returns at once, and onStart sets isReady later.
		super(new InetSocketAddress(port));
		this.serverMSG = serverMSG;
		setReuseAddr(true);
		start();
	}

	@Override
	public void onStart() {
		isReady = true;
	}

	@Override
	public synchronized void onOpen(WebSocket ws, ClientHandshake handshake) {
		// Synchronization keeps each nextID unique when clients connect together. Attaching the
		// Connection to the socket lets onClose find it without a search.
		Connection c = new Connection(ws, nextID++);
		ws.setAttachment(c);
		connections.add(c);
		ws.send("MSG_CLIENT_ID " + c.getID());
	}

	@Override
	public void onMessage(WebSocket ws, String message) {
		serverMSG.onMessage(message);
	}

	@Override
	public void onClose(WebSocket ws, int code, String reason, boolean remote) {
		Connection c = ws.getAttachment();
		// A null attachment means onOpen never ran for this socket; remove returning false stops a
		// second report for a connection already dropped.
		if (c != null && connections.remove(c)) {
			serverMSG.onClientDisconnected(c.getID());
		}
	}

	@Override
	public void onError(WebSocket ws, Exception ex) {
		ex.printStackTrace();
	}

	/**
	 * Returns false when no connection has that ID or its socket is no longer open, so the caller
	 * can tell that the message was not delivered.
	 */
	boolean sendToClient(int clientID, String message) {
		for (Connection c : connections) {
			if (c.getID() == clientID && c.getWS().isOpen()) {
				c.getWS().send(message);
				return true;
			}
		}
		return false;
	}

	void sendToAll(String message) {
		for (Connection c : connections) {
			if (c.getWS().isOpen()) {
				c.getWS().send(message);
			}
		}
	}

	@Override
	public void stop() {
		try {
			// Waits up to 1000 ms for connections to close. On interruption the interrupt flag is
			// set again so callers can still see it.
			stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * @return this machine's address on the local network, the loopback address when it has no other
	 */
	String getIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Returns the first non-loopback IPv4 address in enumeration order, so on a
					// machine with several adapters the order decides which address is shown.
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return InetAddress.getLoopbackAddress().getHostAddress();
	}
}
