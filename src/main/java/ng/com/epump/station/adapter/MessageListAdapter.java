/*
 * Shows a chat thread in a RecyclerView, laying out each message as sent or received by whether
 * its sender equals the logged-in user. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder casts the holder back by that same
 * type before binding. Sent rows show the body, the time and a sent or sending indicator. Received
 * rows show the body, the time and the sender's name. notifyData swaps in a new list and redraws
 * every row.
 */
package ng.com.epump.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.com.epump.station.R;
import ng.com.epump.station.model.Message;
import ng.com.epump.station.model.Util;

public class MessageListAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    /**
     * The logged-in user is static, so it is shared by every instance, and each constructor call
     * sets it for all of them.
     */
    private Context mContext; private static String mloggedInUser; private List<Message> mMessageList;

    public MessageListAdapter(Context context, List<Message> messageList, String loggedInUser) {
        mContext = context; mMessageList = messageList; mloggedInUser=loggedInUser;
    }

    @Override public int getItemCount() { return mMessageList.size(); }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override public int getItemViewType(int position) {
        Message message = mMessageList.get(position);

        // The comparison is exact and case-sensitive, so "User1" and "user1" count as different
        // senders.
        if (message.getSender().equals(mloggedInUser)) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_received, parent, false);
            return new ReceivedMessageHolder(view);
        }
        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = mMessageList.get(position);
        // The holder's own type was fixed when getItemViewType chose its class, so each cast
        // matches the holder it is given.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT: ((SentMessageHolder) holder).bind(message); break;
            case VIEW_TYPE_MESSAGE_RECEIVED: ((ReceivedMessageHolder) holder).bind(message); break;
        }
    } public void notifyData(List<Message> messageList) { mMessageList=messageList;
        notifyDataSetChanged(); }

    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText; ImageView sentImage, sendingImage;
        SentMessageHolder(View itemView) {
            super(itemView);
            messageText=itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            sentImage=itemView.findViewById(R.id.image_sent);
            sendingImage=itemView.findViewById(R.id.image_sending);
        }
        void bind(Message message) {
            messageText.setText(message.getMessage()); timeText.setText(Util.csDateToTimeString(message.getDate()));
            // Exactly one of the two indicators is visible: the sent image once isSent is true,
            // and the sending image until then.
            if(message.isSent()){
                sentImage.setVisibility(View.VISIBLE); sendingImage.setVisibility(View.GONE);
            }else {
                sentImage.setVisibility(View.GONE); sendingImage.setVisibility(View.VISIBLE); }
        }
    }

    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText, nameText;
        ImageView profileImage;
        ReceivedMessageHolder(View itemView) {
            super(itemView);
            messageText=itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            nameText = itemView.findViewById(R.id.text_message_name);
            profileImage=itemView.findViewById(R.id.image_message_profile);
        }
        void bind(Message message) {
            messageText.setText(message.getMessage()); timeText.setText(Util.csDateToTimeString(message.getDate()));
            // Received rows add the sender's name; sent rows never show it.
            nameText.setText(message.getSender());
        }
    }
}
