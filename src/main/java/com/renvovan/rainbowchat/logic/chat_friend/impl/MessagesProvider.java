/*
 * Keeps one in-memory, observable message list per peer uid and mirrors changes to the SQLite chat
 * history table. getMessages creates a peer's list on first use and fills it from the database.
 * Every method below that touches a peer's messages goes through it, so the cache and the table
 * stay paired. A second map, keyed by protocol fingerprint, holds messages from putMessage until
 * an acknowledgement, a timeout or removeMessage takes them out. Each database step gets the
 * shared table instance, opens it, does one operation and closes it in finally, logging and
 * swallowing any failure. Both maps are plain HashMaps with no locking in this class.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.content.Context;
import android.util.Log;

import com.eva.android.ArrayListObservable;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

/**
 * 本类对聊天记录进行内存中的列表管理，并负责与SQLite中的聊天记录同步.
 */
public class MessagesProvider
{
	private static final String TAG = MessagesProvider.class.getSimpleName();

	/**
	 * Peer uid to that peer's message list. Entries are created only by getMessages and never
	 * removed here; removeMessages only empties a list.
	 */
	private HashMap <String, ArrayListObservable<ChatMsgEntity>> allFriendsMessages = new HashMap<String, ArrayListObservable<ChatMsgEntity>>();
	/**
	 * Fingerprint to message: the QoS ghost list. A repeated fingerprint overwrites the earlier
	 * entry.
	 */
	private HashMap <String, ChatMsgEntity> allFriendsMessagesGhostForNoReceived = new HashMap<String, ChatMsgEntity>();
	
	/**放入消息时用于通知该消息chatApiId的监听者*/
	private Observer chatApiIdListener = null;
	
	/**
     * 设置某条消息的评价并更新UI界面
     * 
     * @param context
     * @param otherUid
     * @param fp
     * @param pStar 要评价的星数
     */
    public void updateEvaluation(Context context, String otherUid, String fp, int pStar)
    {
        // 设置本地数据库的消息评价信息
        ChatHistoryTable ct = null;
        // The database update comes first, but a failure is only logged, so the in-memory
        // evaluation below is still changed even when the SQLite row was not.
        try
        {
            ct = ChatHistoryTable.getInstance(context); // 上下文实例
            ct.open();
            ct.updateEvaluation(fp, pStar);  
        }
        catch (Exception e) {Log.w(TAG, e);}
        finally
        {
            if(ct != null)
                try{ct.close();}catch (Exception ce){}
        }

        // 设置本地内存中的消息评价信息
        ArrayListObservable<ChatMsgEntity> al = getMessages(context, otherUid);
        // getMessages never returns null, because it creates the list when missing, so this branch
        // always runs.
        if(al != null)
        {
            // Only the first message with a matching fingerprint is updated, and a null fp matches
            // nothing. The notify call after the loop refreshes every cached peer list, not just
            // this one.
            for(ChatMsgEntity p : al.getDataList())
            {
                // 更新哪条
                if(p.getFingerPrintOfProtocal()!=null && p.getFingerPrintOfProtocal().equals(fp))
                {
                    p.setEvaluation(true);
                    p.setStarCount(pStar);
                    break;
                }
            }
    
            // 通知界面更新
            notifyAllObserver();
        }
    }
	
	/**
     * 根据服务端返回的消息ID从sqlite数据库表中查询出消息ID关联的某条本地消息记录.
     *
     * @param pContext
     * @param chatApiId
     * @return
     */
    public ChatMsgEntity findSQLChatApiId(Context pContext, String chatApiId)
    {
        // Stays null when getting, opening or querying the table throws; the exception is only
        // logged.
        ChatMsgEntity result = null;
        ChatHistoryTable ct = null;
        try
        {
            ct = ChatHistoryTable.getInstance(pContext); // 上下文实例
            ct.open();
            result = ct.findChatApiId(chatApiId);
        }
        catch (Exception e)
        {
            Log.w(TAG, e);
        }
        finally
        {
            if (ct != null)
                try
                {
                    ct.close();
                }
                catch (Exception ce)
                {}
        }
        return result;
    }
    
    /**
     * 更新对方发给自己的消息是否已经阅读的标志。
     *
     * @param pContext
     * @param otherUid
     */
    public void updateProxyUserRead(Context pContext, String otherUid)
    {
    	// Set only after the database update returns normally, so the in-memory read flags change
    	// only when SQLite was updated too.
    	boolean hasSentSQLRead = false;
    	
        // 设置本地数据库中消息的已读状态
        RosterElementEntity localUserInfo = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
        // With no logged-in local user, neither the database nor the memory list is touched.
        if(localUserInfo != null)
        {
            ChatHistoryTable ct = null;
            try
            {
                ct = ChatHistoryTable.getInstance(pContext); // 上下文实例
                ct.open();
                ct.updateRecvHistory2read(localUserInfo.getUser_uid(), otherUid);   
                
                hasSentSQLRead = true;
            }
            catch (Exception e)
            {
                Log.w(TAG, e);
            }
            finally
            {
                if (ct != null)
                    try
                    {
                        ct.close();
                    }
                    catch (Exception ce)
                    {}
            }
        }
        
        // 只有在正常更新SQLLite状态下才有往下执行的必要
        if(hasSentSQLRead)
        {
            // 设置本地内存中的消息所属读取状态
            ArrayListObservable<ChatMsgEntity> al = getMessages(pContext, otherUid);
            if(al != null)
            {
                for(ChatMsgEntity p : al.getDataList())
                {
                    // Only incoming messages are marked read; the ones this user sent keep their
                    // flag.
                    if(!p.isOutgoing() )
                    {
                        p.setIsread(true);
                    }
                }
    
                // 通知界面更新
                notifyAllObserver();
            }
        }
    }
    
    /**
     * 更新自己发给对方的消息的已被对方阅读标志的方法。
     * 
     * @param pContext
     * @param otherUid
     */
    public void updateMySendMsg2Read(Context pContext, String otherUid)
    {
        // 设置本地数据库中消息的已读状态
        RosterElementEntity localUserInfo = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
        if(localUserInfo != null)
        {
            ChatHistoryTable ct = null;
            try
            {
                ct = ChatHistoryTable.getInstance(pContext); // 上下文实例
                ct.open();

                ChatHistoryTable cht = ChatHistoryTable.getInstance(pContext);
                cht.updateSendHistory2read(localUserInfo.getUser_uid(), otherUid);   
            }
            catch (Exception e)
            {
                Log.w(TAG, e);
            }
            finally
            {
                // 只要取得了表实例，关闭后即更新内存中的读取状态
                if (ct != null)
                    try
                    {
                        // The in-memory update runs inside finally once the table instance was
                        // obtained, so it also runs when the SQLite update threw. An exception
                        // from close or from the loop is swallowed silently.
                        ct.close();

                        // 设置本地内存中的消息所属读取状态
                        ArrayListObservable<ChatMsgEntity> al = getMessages(pContext, otherUid);
                        if(al != null)
                        {
                            for(ChatMsgEntity p : al.getDataList())
                            {
                                // Only messages this user sent are marked read here, the mirror of
                                // updateProxyUserRead.
                                if(p.isOutgoing() )
                                {
                                    p.setIsread(true);
                                }
                            }
                
                            // 通知界面更新
                            notifyAllObserver();
                        }
                    }
                    catch (Exception ce)
                    {}
            }
        }
    }
	
	/**
	 * 把指定的消息放入对应otherUid的观察者聊天记录对象中.
	 * 
	 * @param pContext
	 * @param otherUid
	 * @param entity
	 */
	public void putMessage(Context pContext, String otherUid, ChatMsgEntity entity)
	{
		// 将消息放到其目标uid所对应的消息列表中
		ArrayListObservable<ChatMsgEntity> al = getMessages(pContext, otherUid);
		 // 记录这条消息到内存（用于后期页面实时刷新用） 
		al.add(entity);
		
		/**************** ghost 机制相关的代码 START ******************/
		// 消息类型3不放入ghost列表
		if(entity.getMsgType() != ChatMsgEntity.MsgType.comeStar)
		{
            // 记录这条消息到内存（用于qos的ghost机制中用）
			if(entity.getFingerPrintOfProtocal() != null)
            {
            	// Keyed by fingerprint so that friendReceivedMessage or sendToFriendFaild can
            	// later find and drop it. comeStar messages and messages without a fingerprint
            	// never enter this map, but they still go into the list and SQLite.
            	allFriendsMessagesGhostForNoReceived.put(entity.getFingerPrintOfProtocal(), entity);
            	
            	Log.w(TAG, "【QoS------------A0】fingerPrint="+entity.getFingerPrintOfProtocal()+"已发出，正在放入ghost列表中哦."+allFriendsMessagesGhostForNoReceived.size());
            }
		}
		/**************** ghost 机制相关的代码 END ******************/
		
		// 保存所有聊天记录（包括“已发送的”和“已接收的”全部保存）到SQLite
		saveToSqlite(pContext, otherUid, entity);
		
		// 通知chatApiId的监听者（如有）本条消息的chatApiId
		Observer chatApiIdListener = getChatApiIdListener();
		// The listener is told last, after the SQLite insert, with a null Observable and the
		// message's chatApiId as the argument.
		if(chatApiIdListener != null)
			chatApiIdListener.update(null, entity.getChatApiId());
	}
	
	/**
	 * 把指定指纹的消息从对应otherUid的聊天记录中（内存、ghost列表及SQLite）删掉.
	 */
	public void removeMessage(Context pContext, String otherUid, String fingerPrint)
	{
		ArrayListObservable<ChatMsgEntity> al = getMessages(pContext, otherUid);
		// The list entry is found through the ghost map's entry, so the in-memory removal depends
		// on the fingerprint still being pending there.
		ChatMsgEntity entity = allFriendsMessagesGhostForNoReceived.remove(fingerPrint);
		al.remove(al.getDataList().indexOf(entity), true);
		// The SQLite row is deleted by fingerprint whatever the ghost map held.
		deleteChatMessageHistory(pContext, otherUid, fingerPrint);
	}

	/**
	 * 获得指定（好友）对应的聊天记录观察者对象.
	 * 
	 * @param pContext
	 * @param otherUid
	 * @return
	 */
	public ArrayListObservable<ChatMsgEntity> getMessages(Context pContext, String otherUid)
	{
		ArrayListObservable<ChatMsgEntity> al = allFriendsMessages.get(otherUid);
		// Only the first access for a uid loads from the database, which also prunes expired rows.
		// Later calls return the cached list without rereading, so rows written by other paths
		// appear only if also added in memory.
		if(al == null)
		{
			// 观察者模式
			al = new ArrayListObservable<ChatMsgEntity>();
			// 在诞生的第一时间就把数据库中的聊天记录读取上来供观察者使用哦
			loadChatMessageHistory(pContext, al, otherUid);
			
			allFriendsMessages.put(otherUid, al);
		}
		// Returns the map's value, which is the same list as al.
		return allFriendsMessages.get(otherUid);
	}
	
	/**
	 * 删除指定用户的聊天记录列表.
	 * 
	 * @param pContext
	 * @param otherUid
	 * @param removeLocalMessages 是否同时删除本地数据库中的聊天记录
	 */
	public void removeMessages(Context pContext, String otherUid, boolean removeLocalMessages)
	{
		// 重置指定id的聊天记录
		ArrayListObservable<ChatMsgEntity> al = allFriendsMessages.get(otherUid);
		// The list is emptied but stays in the map, so a later getMessages returns it empty rather
		// than reloading history from SQLite.
		if(al != null)
			al.clear();
		
		// 删除本地的聊天历史记录
		if(removeLocalMessages)
			deleteChatMessageHistory(pContext, otherUid);
	}
	
	/**
	 * 通知所有注册者本observable发生了变化.
	 */
	public void notifyAllObserver()
	{
		// Every cached peer list is notified with update type unknow and null data, whichever peer
		// changed.
		for(String id : allFriendsMessages.keySet())
		{
			ArrayListObservable<ChatMsgEntity> al = allFriendsMessages.get(id);
			if(al != null)
				al.notifyObservers(new ArrayListObservable.UpdateDataToObserver<>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
		}
	}
	
	
	/**
	 * 保存所有聊天消息到SQLite的方法
	 * 
	 * @param pContext
	 * @param otherUid
	 * @param message2otherUid
	 */
	protected void saveToSqlite(Context pContext, String otherUid, ChatMsgEntity message2otherUid)
	{
        RosterElementEntity localUserInfo = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		// Without a local user the message is not persisted, although putMessage has already added
		// it to memory.
		if(localUserInfo == null)
			return;
		
		ChatHistoryTable ct = null;
		try
		{
			ct = ChatHistoryTable.getInstance(pContext);	// 上下文实例
			ct.open();
			ct.insertHistory(localUserInfo.getUser_uid(), otherUid, message2otherUid);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			if(ct != null)
				try{ct.close();}catch (Exception e){}
		}
	}
	
	/**
	 * 加载指定（idInDB:otherUid）聊天记录到List集合中的方法.
	 * 
	 * @param pContext
	 * @param observale
	 * @param idInDB
	 */
	protected void loadChatMessageHistory(Context pContext, ArrayListObservable<ChatMsgEntity> observale, String idInDB)
	{
		if(observale != null)
		{
			// 从本地db中读取聊天记录
			RosterElementEntity localUserInfo = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
	        if(localUserInfo == null)
                return;
			
			ChatHistoryTable ct = null;
            try
            {     
            	ct = ChatHistoryTable.getInstance(pContext);	// 上下文实例
            	// Old rows are pruned before the read, so the loaded list never includes history
            	// past the storage limit.
            	ct.open();
            	// 删除超出存储期限的老聊天记录
            	long deletedRow = ct.deleteOldHistory(localUserInfo.getUser_uid(), idInDB);
            	Log.i(TAG, "删除与uid:"+idInDB+"的超出存储期限的老聊天消息完成，影响的行数为："+deletedRow);
            	
            	ArrayList<ChatMsgEntity> messages = ct.findHistory(localUserInfo.getUser_uid(), idInDB);
            	if(messages != null && messages.size() > 0)
            	{
            		// Each row is inserted at index 0, so the list ends up in the reverse of
            		// findHistory's order: rows A, B, C become C, B, A.
            		for(ChatMsgEntity m : messages)
                        observale.add(0, m, false);    // 插入到列表头部
                    Log.i(TAG, "与uid:"+idInDB+"本地历史记录读取完成，读取的行数为："+messages.size());
            	}
            	else
            		Log.i(TAG, "与uid:"+idInDB+"本地历史记录读取完成，但没有数据记录.");
            }
            catch (Exception e)
            {
            	Log.w(TAG, e);
            }
            finally
            {
            	if(ct != null)
            		try{ct.close();}catch (Exception e){}
            }
		}
	}
	
	
	/**
	 * 将指定好友的聊天信息从sqlite表中删掉.
	 * 
	 * @param pContext
	 * @param otherUid
	 */
	protected void deleteChatMessageHistory(Context pContext, String otherUid)
	{
		deleteChatMessageHistory(pContext, otherUid, null);
	}

	/**
	 * 同{@link #deleteChatMessageHistory(Context, String)}，fingerPrint不为null时只删该条消息.
	 */
	private void deleteChatMessageHistory(Context pContext, String otherUid, String fingerPrint)
	{
		RosterElementEntity localUserInfo = IMApp.getInstance().getIMClientManager().getLocalUserInfo();
		// A null otherUid or a missing local user skips the deletion entirely.
		if(localUserInfo != null && otherUid != null)
		{
			ChatHistoryTable ct = null;
			try
			{
				ct = ChatHistoryTable.getInstance(pContext);	// 上下文实例
				ct.open();
				// A null fingerprint deletes the whole conversation with otherUid; otherwise only
				// that message's row is deleted.
				if(fingerPrint == null)
					ct.deleteHistory(localUserInfo.getUser_uid(), otherUid);
				else
					ct.deleteHistory(localUserInfo.getUser_uid(), otherUid, fingerPrint);
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
			finally
			{
				if(ct != null)
					try{ct.close();}catch (Exception e){}
			}
		}
	}
	
	/****************************** ghost数据结构相关方法 START**********************************/
	/**
	 * 对方已收到消息时，将其从ghost列表中删除.
	 * 
	 * @param fingerPrint
	 */
	public void friendReceivedMessage(String fingerPrint)
	{
		if(fingerPrint != null)
		{
			ChatMsgEntity removedMsg = allFriendsMessagesGhostForNoReceived.remove(fingerPrint);
			// Unknown or already removed fingerprints are ignored, and the log is written only
			// when an entry was actually removed.
			if(removedMsg != null)
			{
				Log.w(TAG, "【QoS------------R1】fingerPrint="+fingerPrint+"已收到应答，已从ghost中删除！"+allFriendsMessagesGhostForNoReceived.size());
			}
		}
	}
	
	/**
	 * Returns the live map itself, so callers' changes act on this provider's ghost list.
	 */
	public HashMap<String, ChatMsgEntity> getAllFriendsMessagesGhostForNoReceived()
	{
		return allFriendsMessagesGhostForNoReceived;
	}

	/**
	 * Drops the ghost entry on timeout; the message stays in the memory list and in SQLite.
	 */
	public void sendToFriendFaild(String fingerPrint)
	{
		if(fingerPrint != null)
		{
			allFriendsMessagesGhostForNoReceived.remove(fingerPrint);
			Log.w(TAG, "【QoS------------R2】fingerPrint="+fingerPrint+"未收到应答且超时了，已从ghost中删除！"+allFriendsMessagesGhostForNoReceived.size());
		}
	}
	/****************************** ghost数据结构相关方法 END**********************************/

	
	
	
	/*************** getter & setter *****************/
	public Observer getChatApiIdListener()
	{
		return chatApiIdListener;
	}
	
	/**
	 * Only one listener is held: setting replaces the previous one, and null stops the
	 * notification in putMessage.
	 */
	public void setChatApiIdListener(Observer chatApiIdListener)
	{
		this.chatApiIdListener = chatApiIdListener;
	}

}
