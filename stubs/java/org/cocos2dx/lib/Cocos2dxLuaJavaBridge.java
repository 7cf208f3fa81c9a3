package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the cocos2d-x engine's Lua bridge (no Lua here): prints each call to a Lua function, keeps the calls and the released handles for the example and tests to read. */
public class Cocos2dxLuaJavaBridge
{
	private static final List<String> calls = new ArrayList<String>();
	private static final List<Integer> released = new ArrayList<Integer>();

	/** Prints and records "lua <handle> <- <s>". */
	public static void callLuaFunctionWithString(int luaFunctionId, String s)
	{
		String line = "lua " + luaFunctionId + " <- " + s;
		System.out.println(line);
		synchronized(calls)
		{
			calls.add(line);
		}
	}

	public static void releaseLuaFunction(int luaFunctionId)
	{
		synchronized(released)
		{
			released.add(luaFunctionId);
		}
	}

	/** A copy of the calls so far, oldest first, each "lua <handle> <- <string>". */
	public static List<String> calls()
	{
		synchronized(calls)
		{
			return new ArrayList<String>(calls);
		}
	}

	/** A copy of the handles released so far, in order. */
	public static List<Integer> releasedHandles()
	{
		synchronized(released)
		{
			return new ArrayList<Integer>(released);
		}
	}

	/** Forgets the recorded calls and released handles. */
	public static void clear()
	{
		synchronized(calls)
		{
			calls.clear();
		}
		synchronized(released)
		{
			released.clear();
		}
	}
}
