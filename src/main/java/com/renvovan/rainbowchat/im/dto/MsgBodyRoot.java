/*
 * Common chat-message body with short JSON keys, plus a lenient parser that turns sender text into
 * this type or null.
 */
package com.renvovan.rainbowchat.im.dto;

import com.google.gson.Gson;

/**
 * 聊天消息体的公共部分。字段名即JSON的key：
 * f 发送者uid，t 接收者uid（群聊时为gid），ty 消息内容类型，m 消息内容，cy 消息体种类标识.
 */
public class MsgBodyRoot
{
	protected String f = null;
	protected String t = null;
	protected int ty = 0;
	protected String m = null;
	/**
	 * cy has a setter but no getter; it is only read back through toString.
	 */
	protected int cy = 0;

	public MsgBodyRoot()
	{
	}

	/**
	 * 解析发送方发来的消息体JSON.
	 *
	 * @return 不是这种JSON对象（例如纯文本消息）时返回null
	 */
	public static MsgBodyRoot parseFromSender(String text)
	{
		if(text == null)
			return null;
		String s = text.trim();
		// Text that does not begin with "{" after trimming is not a body: "hello" gives null,
		// while ' {"f":"a"} ' yields f = a.
		if(!s.startsWith("{"))
			return null;
		try
		{
			// Gson builds a plain MsgBodyRoot, never a subclass; malformed JSON is caught and
			// gives null.
			return new Gson().fromJson(s, MsgBodyRoot.class);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String getF()
	{
		return f;
	}

	public void setF(String f)
	{
		this.f = f;
	}

	public String getT()
	{
		return t;
	}

	public void setT(String t)
	{
		this.t = t;
	}

	public int getTy()
	{
		return ty;
	}

	public void setTy(int ty)
	{
		this.ty = ty;
	}

	public String getM()
	{
		return m;
	}

	public void setM(String m)
	{
		this.m = m;
	}

	public void setCy(int cy)
	{
		this.cy = cy;
	}

	@Override
	public String toString()
	{
		return "[f=" + f + ",t=" + t + ",ty=" + ty + ",m=" + m + ",cy=" + cy + "]";
	}
}
