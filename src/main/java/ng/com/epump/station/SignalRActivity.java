package ng.com.epump.station;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.signalr4j.client.NullLogger;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.github.signalr4j.client.transport.ServerSentEventsTransport;

import java.util.ArrayList;
import java.util.Arrays;

import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Message;

/**
 * Base of the screens that talk over the backend's SignalR hub (the request chat). It reads the
 * user from credentialFile and the request from the Intent, connects to the hub on the host of the
 * REST API with the bearer token, and hands what the hub sends to the listener set by the
 * subclass. The listener is called on SignalR's own threads.
 */
public class SignalRActivity extends AppCompatActivity {
    HubConnection hubConnection;
    HubProxy hubProxy;
    Listeners.signalRListener signalRListener;
    String role, username, branchId, companyId, branchName, requestId;

    public void setOnSignalRListener(Listeners.signalRListener listener) {
        signalRListener = listener;
    }

    /**
     * Called by the subclass once its views are set; the listener must already be set. The extras
     * BRANCH_ID, COMPANY_ID and BRANCH_NAME (as the request screens pass them) take the place of
     * the stored ones, so a company user reaches the request's branch.
     */
    protected void onCreateSignalR(Bundle savedInstanceState) {
        SharedPreferences settings = getSharedPreferences("credentialFile", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        role = settings.getString("ROLE", "");
        username = settings.getString("USERNAME", "");
        branchId = extras.getString("BRANCH_ID", settings.getString("BRANCH_ID", ""));
        companyId = extras.getString("COMPANY_ID", settings.getString("COMPANY_ID", ""));
        branchName = extras.getString("BRANCH_NAME", settings.getString("BRANCH_NAME", ""));
        requestId = extras.getString("REQUEST_ID", "");

        // The hub is served under /signalr on the REST API's host. The request id in the query
        // lets the hub send that request's earlier messages.
        hubConnection = new HubConnection(System.getProperty("epump.api.url", "https://api.fuelstation.example"),
                "requestId=" + requestId, true, new NullLogger());
        hubConnection.addHeader("Authorization", "Bearer " + Constants.ACCESS_TOKEN);
        hubProxy = hubConnection.createHubProxy("chatHub");
        hubProxy.on("receiveMessage", message -> signalRListener.onMessageReceived(message), Message.class);
        hubProxy.on("loadMessages", messages -> signalRListener.onMessagesReceived(new ArrayList<>(Arrays.asList(messages))), Message[].class);
        // Server-sent events: signalr4j's automatic choice starts with web sockets and, when the
        // server doesn't take them, drops the whole connection instead of falling back.
        hubConnection.start(new ServerSentEventsTransport(new NullLogger()))
                .done(result -> signalRListener.onConnected())
                .onError(Throwable::printStackTrace);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hubConnection != null) {
            hubConnection.stop();
        }
    }
}
