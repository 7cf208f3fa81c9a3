package com.eva.framework.dto;

/** Stand-in for com.eva.framework.dto.LoginInfo2 (outside library, not served): empty base of the login info DTO. */
public class LoginInfo2 implements java.io.Serializable
{
}
