package com.renvovan.rainbowchat;

/**
 * 常量集合（IMApp._const）。当前代码只把它当作类型使用，没有成员。
 */
public class Const
{
}
