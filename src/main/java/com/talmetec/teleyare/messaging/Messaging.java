/*
 * Connects the app to an XMPP server and routes chat messages between that connection and the
 * app's send and receive workers. connect stores the credentials and, on a new thread, creates the
 * MyXMPP instance once, connects it and registers an internal listener that passes incoming
 * messages to receivedMessage. receivedMessage and sendMessage each build a fresh ReceiveMessage
 * or SendMessage worker, give it the data and a listener, and run it. Those listeners forward
 * results to the MessagingListener set by setMessagingListener, if there is one. The connection
 * state queries read static flags on MyXMPP, so they reflect the shared connection rather than
 * this object.
 */
package com.talmetec.teleyare.messaging;

import android.content.Context;

import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.messaging.classes.message.ReceiveMessage;
import com.talmetec.teleyare.messaging.classes.message.ReceiveMessageListener;
import com.talmetec.teleyare.messaging.classes.message.SendMessage;
import com.talmetec.teleyare.messaging.classes.message.SendMessageListener;
import com.talmetec.teleyare.messaging.services.MessagingService;
import com.talmetec.teleyare.messaging.vm.MyXMPP;
import com.talmetec.teleyare.models.user.User;

import java.io.File;

public class Messaging{

	private static Messaging mInstance;
	private String USERNAME, DOMAIN, PASSWORD, PORT;

	private MyXMPP mXMPP;
	private Social social;
	private Database myDB;
	private Language language;
	private MessagingListener mListener;
	private String userUUID;
	private SyncPartners syncPartners;
	private MessagingService mMessagingService;

	Context context;

	/**
	 * Assigns context first because getSocial reads it, and getSocial must return before the user
	 * UUID can be read from Social. The UUID is read only here, so a later change in Social does
	 * not reach receivedMessage.
	 */
	public Messaging(MessagingService messagingService, Context context){
		this.context = context;
		social = getSocial();
		mMessagingService = messagingService;
		userUUID = social.getUserUuid();
		myDB = Database.getInstance(context);
		language = Language.getInstance(context);
		iniSyncMessage();
	}

	/**
	 * Lazily takes the Social singleton, so every use after the first returns the same object.
	 */
	private Social getSocial() {
		if(social == null){
			social = Social.getInstance(context);
		}
		return social;
	}

	/**
	 * The listener may stay null; every forwarding callback checks for null and then drops the
	 * event. MessagingListener.NONE can be passed when a non-null no-op is wanted.
	 */
	public void setMessagingListener(MessagingListener listener){
		mListener = listener;
	}

	/**
	 * Runs on the thread started by connect. Only the first call creates and connects; while mXMPP
	 * is non-null, later calls do nothing, so credentials passed to a second connect are not used
	 * by this object.
	 */
	private void m_xmpp_init() {
		if(mXMPP == null){
			mXMPP = MyXMPP.getInstance(mMessagingService, DOMAIN, USERNAME, PASSWORD, PORT);
			mXMPP.connect("onCreate");
			mXMPP.setMessageListener(new MessagingListener() {
				@Override
				public void onSyncStart() {

				}

				@Override
				public void onSyncFinished() {

				}

				@Override
				public void onSentMessage() {

				}

				@Override
				public void onReceiveSystemMessage(String sendMessage, long messageId) {

				}

				@Override
				public void onReceiveSystemMessageError(String sendMessage) {

				}

				// The arguments arrive as (sender, message) but receivedMessage takes them in the
				// order (message, sender).
				@Override
				public void onReceiveMessage(String userSender, String message) {
					receivedMessage(message, userSender);
				}

				@Override
				public void onDateBaseUpdated() {

				}

			});
		}
	}

	/**
	 * Returns false when the background init has not assigned mXMPP yet, for example right after
	 * connect returns. mXMPP is kept after disconnecting, so a later connect will not build a new
	 * instance.
	 */
	public boolean disconnect() {
		if (mXMPP != null){
			mXMPP.disconnect();
			return true;
		}
		return false;
	}

	public boolean isConnected() {
		return MyXMPP.connected;
	}

	public boolean isLoggedIn() {
		return MyXMPP.loggedin;
	}

	/**
	 * The credential fields are assigned before the thread starts so that m_xmpp_init can read
	 * them. The method returns at once and the connection happens in the background.
	 */
	public void connect(final String username, final String password,
						final String domain, final String port){
		this.USERNAME = username;
		this.PASSWORD = password;
		this.DOMAIN = domain;
		this.PORT = port;
		new Thread(new Runnable() {
			@Override
			public void run() {
				m_xmpp_init();
			}
		}).start();
	}

	/**
	 * The ReceiveMessage worker gets the raw message text and the stored user UUID and runs on the
	 * caller's thread. A status change, an expert info update and a failure all report
	 * mListener.onReceiveMessage with the original sender and text. A database update maps to
	 * onDateBaseUpdated.
	 */
	protected void receivedMessage(final String message, final String userSender){
		ReceiveMessageListener receiveMessageListener = new ReceiveMessageListener() {
			@Override
			public void onChangeMessageStatus(String MessageTime, long ServerMessageId) {
				if (mListener != null){
					mListener.onReceiveMessage(userSender, message);
				}
			}

			@Override
			public void onUpdateExpertInfo(String expertUUID) {
				if (mListener != null){
					mListener.onReceiveMessage(userSender, message);
				}
			}

			@Override
			public void onFail(Exception exception) {
				if (mListener != null){
					mListener.onReceiveMessage(userSender, message);
				}
			}

			@Override
			public void onDataBaseUpdate() {
				if (mListener != null){
					mListener.onDateBaseUpdated();
				}
			}
		};
		ReceiveMessage receiveMessage= new ReceiveMessage(context);
		receiveMessage.setJsonMessage(message);
		receiveMessage.setUserUUID(userUUID);
		receiveMessage.setListener(receiveMessageListener);
		receiveMessage.run();
	}

	/**
	 * Copies every argument into a new SendMessage worker and starts it. Its listener forwards
	 * database updates, system messages, system message errors and sent notices to mListener.
	 */
	public void sendMessage(String from, String to, String type, String fileID, String message,
							String messageType, String threadID, String status, String sendTime
			, final File file, final User recipientUserInfo){
		if (!isConnected()){
			if (mXMPP != null){
			}
		}
		SendMessageListener sendMessageListener= new SendMessageListener() {
			@Override
			public void onDataBaseUpdated() {
				if (mListener!= null)
					mListener.onDateBaseUpdated();
			}

			// Send failures are not forwarded, so the MessagingListener gets no callback when
			// sending fails.
			@Override
			public void onFail(Exception e) {

			}

			@Override
			public void onReceiveSystemMessageError(String data) {
				if (mListener!= null)
					mListener.onReceiveSystemMessageError(data);
			}

			@Override
			public void onReceiveSystemMessage(String jsonObject, long message_id) {
				if (mListener!= null)
					mListener.onReceiveSystemMessage(jsonObject, message_id);
			}

			@Override
			public void onSentMessage() {
				if (mListener!= null)
					mListener.onSentMessage();
			}
		};
		SendMessage sendMessage= new SendMessage(context);
		sendMessage.setFrom(from);
		sendMessage.setTo(to);
		sendMessage.setRecipientUserInfo(recipientUserInfo);
		sendMessage.setFile(file);
		sendMessage.setFileID(fileID);
		sendMessage.setType(type);
		sendMessage.setMessageType(messageType);
		sendMessage.setMessage(message);
		sendMessage.setThreadID(threadID);
		sendMessage.setSendTime(sendTime);
		sendMessage.setStatus(status);
		sendMessage.setSendMessageListener(sendMessageListener);
		sendMessage.sendMessage();
	}

	protected void iniSyncMessage() {
	}

	public void getUnSeenMessageCount(boolean pushNotification){

	}

	public interface MessagingListener {

		/**
		 * A shared listener whose callbacks all do nothing, for callers that need a non-null
		 * MessagingListener.
		 */
		public static MessagingListener NONE = new MessagingListener() {
			@Override
			public void onSyncStart() {

			}

			@Override
			public void onSyncFinished() {

			}

			@Override
			public void onSentMessage() {

			}

			@Override
			public void onReceiveSystemMessage(String sendMessage, long messageId) {

			}

			@Override
			public void onReceiveSystemMessageError(String sendMessage) {

			}

			@Override
			public void onReceiveMessage(String userSender, String message) {

			}

			@Override
			public void onDateBaseUpdated() {

			}
		};

		public abstract void onSyncStart();
		public abstract void onSyncFinished();
		public abstract void onSentMessage();
		public abstract void onReceiveSystemMessage(String sendMessage, long messageId);
		public abstract void onReceiveSystemMessageError(String sendMessage);
		public abstract void onReceiveMessage(String userSender, String message);
		public abstract void onDateBaseUpdated();
	}
}
