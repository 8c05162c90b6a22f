package com.taldetra.servidor;

import org.java_websocket.WebSocket;

/**
 * Conexión individual (de un cliente) al servidor. Contiene los datos necesarios para el funcionamiento del servidor en el acceso a un determinado cliente.
 */
class Connection {
	
	WebSocket ws;
	int clientID;
	public Connection(WebSocket ws, int ID) {
		this.ws = ws;
		clientID = ID;
	}
	
	/**
	 * @return El identificador del cliente asociado con la conexión
	 */
	public int getID(){
		return clientID;
	}
	/**
	 * @return El socket de la conexión con el determinado cliente
	 */
	public WebSocket getWS(){
		return ws;
	}
}
