/*
 * Runs a chat screen for one request over the hub connection that SignalRActivity supplies.
 * onCreate registers the hub listener first, builds the views, calls onCreateSignalR and then sets
 * up the adapter and the send button. Sending calls the hub's sendMessage and appends a local copy
 * marked unsent; when the hub sends back a message with the same id, that copy is marked sent.
 * Every listener callback hops to the main thread before it touches messageList or the views, and
 * messageList is shared by the send path and both callbacks.
 */
package ng.com.epump.station;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import ng.com.epump.station.adapter.MessageListAdapter;
import ng.com.epump.station.model.Message;
import ng.com.epump.station.model.RandomGenerator;

public class MessageListActivity extends SignalRActivity {

	private RecyclerView mMessageRecycler;
	private MessageListAdapter mMessageAdapter;
	Button mBtnSend;
	EditText mtxtMessage;
	List<Message> messageList;
	RandomGenerator randomGenerator;
	String id;
	boolean company;
    boolean connected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // The listener is set before super.onCreate, so it is already registered when the
        // superclass setup runs.
        setOnSignalRListener(new Listeners.signalRListener() {
            @Override
            public void onConnected() {
                // Hub callbacks are posted to the main looper because they change views; the send
                // button is enabled only once this runs.
                Handler threadHandler = new Handler(Looper.getMainLooper());
                threadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connected = true;
                        mBtnSend.setEnabled(true);
                    }
                });
            }

            @Override
            public void onMessageReceived(Message message) {
                Handler threadHandler = new Handler(Looper.getMainLooper());
                threadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Messages match by id, ignoring case. A match updates the existing entry
                        // in place: it becomes sent and takes the hub's company flag and date. The
                        // loop does not stop at the first match, so every entry with that id is
                        // updated. An unknown id is appended as a new message.
                        boolean exists = false;
                        for (Message msg: messageList) {
                            if(message.getMessageId().equalsIgnoreCase(msg.getMessageId())){
                                msg.setSent(true);
                                msg.setCompany(message.isCompany());
                                msg.setDate(message.getDate());
                                exists = true;
                            }
                        }

                        if(!exists){
                            messageList.add(message);
                        }

                        mMessageAdapter.notifyData(messageList);

                        // Scrolls to the last row; with an empty adapter moveTo is -1 and no
                        // scroll happens.
                        int moveTo = mMessageAdapter.getItemCount() - 1;
                        if (moveTo >= 0) mMessageRecycler.smoothScrollToPosition(moveTo);
                    }
                });
            }

            @Override
            public void onMessagesReceived(List<Message> messages) {
                Handler threadHandler = new Handler(Looper.getMainLooper());
                threadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A full history replaces messageList outright, with every entry marked
                        // sent; local unsent messages missing from it are dropped, and later sends
                        // append to this new list.
                        for (Message msg : messages){
                            msg.setSent(true);
                        }

                        messageList = messages;
                        mMessageAdapter.notifyData(messageList);

                        int moveTo = mMessageAdapter.getItemCount() - 1;
                        if (moveTo >= 0) mMessageRecycler.smoothScrollToPosition(moveTo);
                    }
                });
            }
        });

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Objects.requireNonNull(getSupportActionBar()).setTitle("Request Chat");

		mMessageRecycler = findViewById(R.id.reyclerview_message_list);
		mBtnSend = findViewById(R.id.button_chatbox_send);
		mtxtMessage = findViewById(R.id.edittext_chatbox);

		messageList = new ArrayList<Message>();
		randomGenerator = new RandomGenerator();

		mMessageRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// A shrinking bottom edge, such as when the soft keyboard opens, scrolls to the
				// last message after 100 ms so the layout settles first; an
				// IllegalArgumentException raised while scrolling is ignored.
				if (bottom < oldBottom) {
					mMessageRecycler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (mMessageRecycler.getAdapter().getItemCount() > 0) {
									mMessageRecycler.smoothScrollToPosition(
											mMessageRecycler.getAdapter().getItemCount() - 1);
								}
							} catch (IllegalArgumentException ignore) {

							}

						}
					}, 100);
				}
			}
		});

		mtxtMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing keeps the newest message in view.
				int moveTo = mMessageAdapter.getItemCount() - 1;
				if (moveTo >= 0) mMessageRecycler.smoothScrollToPosition(moveTo);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
        super.onCreateSignalR(savedInstanceState);

		// id is the other side of the chat: a company user talks to the branch, anyone else to the
		// company. The company flag tells the hub which side is sending.
		if(role.equalsIgnoreCase("company")){
			id = branchId;
			company = true;
		} else {
			id = companyId;
			company = false;
		}
		mMessageAdapter = new MessageListAdapter(this, messageList, username);


		mMessageRecycler.setLayoutManager(new LinearLayoutManager(this));
		mMessageRecycler.setItemAnimator(new DefaultItemAnimator());
		mMessageRecycler.setAdapter(mMessageAdapter);

		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = mtxtMessage.getText().toString();
				mtxtMessage.setText("");

				// The random id links this local copy to the matching message that later reaches
				// onMessageReceived.
				String messageId = randomGenerator.nextString();

				// The hub call is asynchronous; its result is only logged and errors are only
				// printed, so without a returning message the copy stays unsent. onClick runs on
				// the main thread and the receive handler is posted there, so the local copy is
				// always added before a returning message is matched.
				hubProxy.invoke("sendMessage", message, id, requestId, messageId, company, branchName)
						.done(result -> Log.d("", "run: "))
						.onError(Throwable::printStackTrace);
				Message msg = new Message();
				msg.setMessage(message);
				msg.setRecipient(id);
				msg.setSender(username);
				Date today = Calendar.getInstance().getTime();
				// The timestamp uses the device's default time zone and locale and carries no zone
				// in the text.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				String date = df.format(today);

				msg.setDate(date);
				msg.setMessageId(messageId);
				msg.setSent(false);

				messageList.add(msg);
				mMessageAdapter.notifyData(messageList);

				mMessageRecycler.smoothScrollToPosition(mMessageAdapter.getItemCount() - 1);
			}
		});
	}


}
