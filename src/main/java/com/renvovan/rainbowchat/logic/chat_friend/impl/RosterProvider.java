/*
 * Keeps the friend list in one observable list created at construction and offers lookup,
 * insertion, removal and counting over it, all by linear scan on user uid. Entries arrive through
 * putFriend or putFriends, or from refreshRosterAsync, whose background task hands the fetched
 * list to putFriends. putFriends then notifies the list's observers. getRosterDatasFromServer is
 * the static network step behind such a fetch and needs a logged-in local user.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.content.Context;

import com.eva.android.ArrayListObservable;
import com.eva.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.IMApp;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.RefreshRosterAsyncTask;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * 输入好友在线状态的：提供者类。
 *
 */
public class RosterProvider
{
	@SuppressWarnings("unused")
	private static final String TAG = RosterProvider.class.getSimpleName();
	
	/**
	 * getRosterData hands out this same object, so any caller that observes it sees every change
	 * made here.
	 */
	private ArrayListObservable<RosterElementEntity> rosterData = null;

	public RosterProvider()
	{
		rosterData = new ArrayListObservable<>();
	}

	/**
	 * 试图将好友加入到好友列表中以备UI界面使用。
	 * 若好友已在列表中，则加到其已有的位置上。
	 * 
	 * @param pos 加入的位置
	 * @param re 好友信息
	 * @see #putFriend(RosterElementEntity)
	 * @see #putFriends(ArrayList)
	 */
	public void putFriend(int pos, RosterElementEntity re)
	{
		// When the uid is already listed, the insert uses the index of its current entry instead
		// of pos, e.g. a friend found at index 3 goes to 3 even if pos is 0.
		if(isUserInRoster(re.getUser_uid()))
			rosterData.add(getIndex(re.getUser_uid()), re);
		else
			rosterData.add(pos, re);
	}
	
	public boolean isUserInRoster(String user_uid)
	{
		return getIndex(user_uid) != -1;
	}
	
	/**
	 * 同{@link #putFriend(int , RosterElementEntity)}，但此方法默认添加位置是第一个.
	 * 
	 * @see #putFriends(ArrayList)
	 */
	public void putFriend(RosterElementEntity re)
	{
		putFriend(0, re); // 默认新加的好友放在第一个位置
	}

	public void putFriends(ArrayList<RosterElementEntity> rosterData)
	{
		this.rosterData.putDataList(rosterData, false);

		// An empty list sends no notification; otherwise one notification of type unknow carries
		// the last entry, e.g. a 5-entry list sends the entry at index 4.
		if (this.rosterData.getDataList().size() > 0)
		{
			// 通知UI刷新
			ArrayListObservable.UpdateDataToObserver ud = new ArrayListObservable.UpdateDataToObserver<>(ArrayListObservable.UpdateTypeToObserver.unknow,
					this.rosterData.get(this.rosterData.getDataList().size() - 1));
			this.rosterData.notifyObservers(ud);
		}

	}

	public boolean remove(int pos)
	{
		return remove(pos, true);
	}

	public boolean remove(int pos, boolean notify)
	{
		return rosterData.remove(pos, notify) != null;
	}

	public boolean refreshRosterSync(Context context)
	{
		return true;
	}
	
	/**
	 * 启动异步方式刷新Roster数据（同时会自动刷新到rosterData对象引用中去，
	 * 看方便起见，对于非必要需要同步的使用此方法即可）.
	 * 此方法内部使用{@link RefreshRosterAsyncTask}方式实现，同时在此方法内部对应好了
	 * 异步Task的启动、用户数据的填充（放到rosterData对象引用中去），以及
	 * 相关UI界面的实时修正工作.
	 * 
	 * @param context context上下文
	 * @see #refreshRosterSync(Context)
	 */
	public void refreshRosterAsync(Context context)
	{
		// The anonymous task routes its result into putFriends, so the list update and
		// notification happen when the task delivers, not when this method returns.
		new RefreshRosterAsyncTask(context)
		{
			@Override
			protected void postData(ArrayList<RosterElementEntity> rosterData)
			{
				putFriends(rosterData);
			}
		}.execute(new String[]{});	
	}

	public ArrayListObservable<RosterElementEntity> getRosterData(Context context, boolean async)
	{
		return rosterData;
	}

	public RosterElementEntity getFriendInfoByUserId(String user_id)
	{
		return getFriendInfoByUid(user_id);
	}

	/**
	 * Returns the first entry whose uid equals the argument, or null when none does; getIndex uses
	 * the same comparison, so both agree on the matching entry.
	 */
	public RosterElementEntity getFriendInfoByUid(String uid)
	{
		if(rosterData != null)
		{
			for (RosterElementEntity u : this.rosterData.getDataList())
			{
				if (u.getUser_uid().equals(uid))
					return u;
			}
		}
		return null;
	}

	/**
	 * 返回指定uid的好友在好友列表中的位置index。
	 * 
	 * @param uid 好友的uid
	 * @return 找到指定好友的，则返回 > -1 的int，否则返回-1
	 */
	public int getIndex(String uid)
	{
		if(rosterData != null)
		{
			for (int i=0; i<rosterData.getDataList().size(); i++)
			{
				RosterElementEntity u = rosterData.get(i);
				if (u.getUser_uid().equals(uid))
					return i;
			}
		}
		return -1;
	}

	/**
	 * 返回指定对象的好友在好友列表中的位置index。
	 * 
	 * @param userEntity 好友对象
	 * @return 找到指定好友的，则返回 > -1 的int，否则返回-1
	 */
	public int getIndex(RosterElementEntity userEntity)
	{
		return getIndex(userEntity.getUser_uid());
	}

	/**
	 * 获取当前在线好友数量.
	 * 
	 * @return 在线好友数量，>=0
	 */
	public int onlineCount()
	{
		int count = 0;
		if(rosterData != null)
			for(RosterElementEntity re : rosterData.getDataList())
				if(re.isOnline())
					count ++;
		return count;
	}

	/**
	 * 获取好友总数量（分在线和离线的一起加起来的好友档案总数）.
	 * 
	 * @return 好友数量
	 */
	public int size()
	{
		return rosterData.getDataList().size();
	}

	/**
	 * Calls offline on each entry in place; this method itself sends no list notification.
	 */
	public void offlineAll()
	{
		if(rosterData != null)
		{
			for (RosterElementEntity u : rosterData.getDataList())
				u.offline();
		}
	}

	/**
	 * 从服务器上获取最新的好友列表数据（依赖于本地用户信息，
	 * 故你必须保证登录成功后才可以）.
	 * <p>
	 * <b>请注意：</b>此方法是网络同步方法，调用之前请确保你是在非UI线程中！
	 * 
	 * @param context context上下文
	 * @return 服务端返回的结果，本地用户信息不存在时返回默认的失败结果
	 */
	public static DataFromServer getRosterDatasFromServer(Context context)
	{
		// 如果当前本地用户信息还未初始化，则表示用户并未登陆成功呢
		if(IMApp.getInstance().getIMClientManager().getLocalUserInfo() == null)
		{
			// With no local user, the alert is shown and the default failed result is returned
			// without contacting the server.
			ToolKits.fetalErrorAlert(context);
			// 必须保证此对象不为空(否则就拿不到 A_UID的值了)
			return DataFromServer.createDefaultFailed();
		}

		return HttpRestHelper.submitGetRosterToServer(IMApp.getInstance().getIMClientManager().getLocalUserInfo().getUser_uid());
	}

}
