package com.taldetra.servidor;

import com.taldetra.cardma.Card;
import com.taldetra.screens.Tableview;

/**
 * Capa de aplicación del servidor. Procesa los mensajes entrantes y salientes pertenecientes al cliente.
 */
public class ServerMSG {
	
	Tableview s;
	WSServer wss;
	
	// Constructor
	public ServerMSG(int port, Tableview s) {
		
		// Iniciamos el servidor en el puerto indicado, recibiendo el juego que se está ejecutando (puntero al juego)
		this.s = s;
		wss = new WSServer(port, this);
		
	}
	
	/**
	 * Procesa un mensaje entrante (procedente de un cliente), y lo transforma en una o más llamadas a los servicios
	 * del juego que corresponda.
	 * @param message
	 */
	void onMessage(String message){
		String[] values = message.split("\\s+");
		if(values[0].equals("MSG_JOIN_GAME")){
			s.getGameServer().onPlayerJoinedGame(	Integer.valueOf(values[1]), //ID
													values[2], 		//NAME
													Integer.valueOf(values[3])); //TYPE
		}
		else if(values[0].equals("MSG_QUIT_GAME")){
			s.getGameServer().onPlayerQuitGame(	Integer.valueOf(values[1]), //ID
												values[2]);	//REASON	
			// Le transmitimos al resto de jugadores que uno ha salido del juego
			sendMessageToAll("MSG_QUIT_GAME" + " " +
							values[1] 					 + " " +
							values[2]);
			
		}
		else if(values[0].equals("MSG_END_TURN")){
			s.getGameServer().onPlayerEndTurn(	Integer.valueOf(values[1]), //ID
												values[2]); //REASON
			sendMessageToAll("MSG_TURN_ENDED" + " " +
							 values[1]				   	    + " " +
							 values[2]);
		}
		else if(values[0].equals("MSG_TAKE_CARD")){
			s.getGameServer().onCardRequest(	Integer.valueOf(values[1]),	// Player ID
												values[2],					// Name
												Integer.valueOf(values[3]));//Destination
		}
		else if(values[0].equals("MSG_THROW_CARD")){
			s.getGameServer().onCardReceived(	Integer.valueOf(values[1]),
												values[2],
												values[3],
												values[4],
												Integer.valueOf(values[5]),
												Integer.valueOf(values[6]),
												Integer.valueOf(values[7]));
		}
		else if(values[0].equals("MSG_SPECIAL_ACTION")){
			s.getGameServer().onSpecialAction(	values[1],
												Integer.valueOf(values[2]),
												values[3],
												values[4],
												values[5]);
		}
		else{
			System.out.println("CLIENT: NOT RECOGNIZED MSG : " + message);
		}
	}
	
	
	/**
	 * Envía un mensaje a un cliente concreto
	 * @param clientID the client to send the message to
	 * @param message the message to send
	 */
	private boolean sendMessageToClient(int clientID, String message){
		return wss.sendToClient(clientID, message);
	}
	
	/**
	 * Envía un mensaje individual a todos los clientes conectados. (Broadcast)
	 * @param message
	 */
	private void sendMessageToAll(String message){
		wss.sendToAll(message);
	}
	
	/**
	 * Function to close all WebSockets
	 */
	public void close() {
		wss.stop();
	}

	/********************************************************************************************************/
	/********************************************************************************************************/
	/******************************************* Servicios del ServerMSG ************************************/
	/********************************************************************************************************/
	/********************************************************************************************************/

	/**
	 * To send the event "GameStarted" to the clients
	 */
	public void startGame(String game) {
		sendMessageToAll("MSG_GAME_STARTED" + " " + game);
		
	}

	/**
	 * To send the endGame event to all the clients
	 * @param reason
	 * @param playerID
	 * @param nameWinner
	 * @param winnerScore
	 */
	public void endGame(String reason, int playerID, String nameWinner, int winnerScore) {
		// Without a winner (playerID -1) the reason is sent instead of the winner's name
		if (playerID!=-1)
			sendMessageToAll("MSG_GAME_FINISHED" + " " + playerID + " " + nameWinner + " " + winnerScore);
		else
			sendMessageToAll("MSG_GAME_FINISHED" + " " + playerID + " " + reason + " " + winnerScore);
	}

	/**
	 * Sends the "GiveCard" events to the specified clients, and all the players (with no card code)
	 * @param card
	 * @param playerID
	 * @param playerName
	 * @param pileID
	 */
	public void giveCard(Card card, int playerID, String playerName, int pileID) {
		String toSend = card.toSend();
		sendMessageToClient(playerID, "MSG_GIVE_CARD" + " " + toSend + " " + pileID);
		sendMessageToAll("MSG_CARD_GIVEN" + " " + playerID + " " + playerName + " " + card.getCardSet() + " " + pileID);
	
	}

	/**
	 * To send an error to a player, so the only way to advice him directly with a message
	 * @param error
	 * @param playerID
	 */
	public void sendErrorToPlayer(String error, int playerID) {
		sendMessageToClient(playerID, "MSG_ERROR" + " " + error);
		
	}

	/**
	 * To start the turn, received by the server
	 * @param playerID
	 * @param playerName
	 */
	public void startTurn(int playerID, String playerName) {
		sendMessageToClient(playerID, "MSG_TURN_STARTED" + " " + playerID + " " + playerName);
		
	}

	/**
	 * To end the turn, received by the server
	 * @param playerID
	 * @param playerName
	 */
	public void endTurn(int playerID, String playerName) {
		sendMessageToClient(playerID, "MSG_TURN_ENDED" + " " + playerID + " " + playerName);
		
	}

	/**
	 * To send a special action to a player
	 * @param action
	 * @param extraParam1
	 * @param extraParam2
	 */
	public void specialAction(int playerID, String playerName, String action, String extraParam1, String extraParam2) {
		sendMessageToClient(playerID, "MSG_SPECIAL_ACTION" 
										+ " " + action + 
										" " + extraParam1	+
										" " + extraParam2);
	}

	/**
	 * Wrapper to send the clientID of the disconnected client
	 * @param clientID
	 */
	public void onClientDisconnected(int clientID) {
		s.onPlayerDisconnected(clientID);
		
	}
	
	public String getIP(){
		return wss.getIP();
	}
	
	public boolean isListening(){
		return wss.isReady;
	}

}
