package com.eva.framework.dto;

/** Stand-in for com.eva.framework.dto.DataFromServer (outside library, not served): a REST answer; Gson fills {"success","returnValue"}. */
public class DataFromServer implements java.io.Serializable
{
	private boolean success = false;
	private Object returnValue = null;

	public static DataFromServer createDefaultFailed()
	{
		return new DataFromServer();
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public Object getReturnValue()
	{
		return returnValue;
	}

	public void setReturnValue(Object returnValue)
	{
		this.returnValue = returnValue;
	}
}
