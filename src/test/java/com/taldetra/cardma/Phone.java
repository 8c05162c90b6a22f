package com.taldetra.cardma;

import static org.junit.Assert.assertNotNull;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/** A phone at the table: a WebSocket client that keeps what it is told and the cards it holds. */
class Phone extends WebSocketClient {
    final List<String> inbox = new ArrayList<String>();
    final List<String> hand = new ArrayList<String>();
    int id;
    String name;
    /** When set, the phone throws its first card each time its turn starts. */
    volatile boolean autoPlay;

    Phone() throws Exception {
        super(new URI("ws://localhost:8080"));
        connectBlocking();
        id = Integer.parseInt(await("MSG_CLIENT_ID").split(" ")[1]);
    }

    static Phone join(String name) throws Exception {
        Phone p = new Phone();
        p.name = name;
        p.send("MSG_JOIN_GAME " + p.id + " " + name + " " + p.id);
        return p;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public synchronized void onMessage(String message) {
        String[] v = message.split(" ");
        if (v[0].equals("MSG_GIVE_CARD")) {
            hand.add(v[1] + " " + v[2] + " " + v[3] + " " + v[4]);
        } else if (message.startsWith("MSG_SPECIAL_ACTION TAKE_CARD")) {
            hand.remove(find(Integer.parseInt(v[3])));
        } else if (autoPlay && !hand.isEmpty() && message.equals("MSG_TURN_STARTED " + id + " " + name)) {
            throwCard(hand.get(0));
        }
        inbox.add(message);
        notifyAll();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }

    /** Removes and returns the first message that starts with the prefix, waiting up to 10 s for it. */
    String await(String prefix) throws InterruptedException {
        return await(prefix, 10000);
    }

    synchronized String await(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (String m : inbox) {
                if (m.startsWith(prefix)) {
                    inbox.remove(m);
                    return m;
                }
            }
            wait(100);
        }
        assertNotNull(name + " was not told " + prefix, null);
        return null;
    }

    synchronized boolean got(String prefix) {
        for (String m : inbox) {
            if (m.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The card of that number in this phone's hand, as MSG_GIVE_CARD named it. */
    synchronized String find(int number) {
        for (String c : hand) {
            if (c.split(" ")[2].equals(String.valueOf(number))) {
                return c;
            }
        }
        return null;
    }

    /** Throws a card ("spanishSet class number value") from this phone's pile. */
    synchronized void throwCard(String card) {
        hand.remove(card);
        send("MSG_THROW_CARD " + id + " " + name + " " + card + " " + (id * 10 + 1));
    }
}
