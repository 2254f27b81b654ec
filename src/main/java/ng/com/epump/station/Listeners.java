/*
 * Callback contracts for two live channels: a TCP one that delivers strings with a direction flag
 * plus connection events, and a SignalR one that delivers Message objects.
 */
package ng.com.epump.station;

import java.util.List;

import ng.com.epump.station.model.Message;

public interface Listeners {
    interface tcpListener{
        void onMessageReceived(String getMessage, int direction);
        void onConnected();
        void onConnectError(String statusCode);
        void onDisconnected();
        void onMessagesReceived(List<String> transList);
    }

    interface signalRListener{
        void onMessageReceived(Message message);
        void onConnected();
        void onMessagesReceived(List<Message> msg_list);
    }
}
