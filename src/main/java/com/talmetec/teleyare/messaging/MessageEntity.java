package com.talmetec.teleyare.messaging;

/**
 * Values stored in a message's status, userType, messageType and fileStatus fields. Code compares
 * against these exact strings, so renaming a value changes what matches.
 */
public class MessageEntity {

	public static String MESSAGE_SENDING_STATUS= "sending"; // messageBox status
	public static String MESSAGE_SENT_STATUS= "sent"; // messageBox status
	public static String MESSAGE_SEEN_STATUS= "seen"; // messageBox status
	public static String MESSAGE_FAILED_STATUS= "failed"; // messageBox status
	public static String MESSAGE_DELIVERED_STATUS= "delivered"; // messageBox status
	public static String USER_TYPE_IS_MINE= "isMine"; // messageBox userType
	public static String USER_TYPE_OPPONENT= "opponent"; // messageBox userType
	public static String MESSAGE_TYPE_MESSAGE= "message"; // messageBox messageType
	public static String MESSAGE_TYPE_FILE= "file"; // messageBox messageType
	public static String FILE_NOT_COMPLETE_STATUS= "FILE_NOT_COMPLETE_STATUS"; // messageBox fileStatus
	public static String FILE_COMPLETE_STATUS= "FILE_COMPLETE_STATUS"; // messageBox fileStatus

}
