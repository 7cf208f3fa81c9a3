/*
 * Builds the guest-chat message body on top of MsgBodyRoot and adds a finger string, a nickname, a
 * chat API id and an avatar file name. constructGuestChatMsgBody fills a new body from its
 * arguments, and toString prints the inherited values together with the nickname.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 游客聊天时所用的消息体内容定义.
 */
public class MsgBody4Guest extends MsgBodyRoot
{
	/**
	 * finger starts as an empty string, while the other three added fields start as null.
	 */
	protected String finger = "";
	
	protected String nickName = null;
	protected String chatApiId = null;
	protected String userAvatarFileName = null;
	
	public String getFinger()
	{
		return finger;
	}

	public void setFinger(String finger)
	{
		this.finger = finger;
	}
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getChatApiId() {
		return chatApiId;
	}

	public void setChatApiId(String chatApiId) {
		this.chatApiId = chatApiId;
	}

	public String getUserAvatarFileName() {
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName) {
		this.userAvatarFileName = userAvatarFileName;
	}


	/**
	 * 本类的默认构造方法。
	 */
	public MsgBody4Guest()
	{
		super();

		this.setCy(1);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("user_uid="+this.f);
		sb.append(",nickName="+this.nickName);
		sb.append(",friend_user_uid="+this.t);
		sb.append(",msg_type="+this.ty);
		sb.append(",msg_content="+this.m);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Maps its arguments in order onto setTy, setF, setNickName, setT and setM; every body made
	 * here also carries the setCy(1) from the constructor.
	 */
	public static MsgBody4Guest constructGuestChatMsgBody(int px_msg_type, String s_id, String s_nickName, String f_id, String msg_content)
	{
		MsgBody4Guest mb = new MsgBody4Guest();
		mb.setF(s_id);
		mb.setNickName(s_nickName);
		mb.setT(f_id);
		mb.setTy(px_msg_type);
		mb.setM(msg_content);
		return mb;
	}
}
