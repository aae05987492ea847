/*
 * Declares the keys and contracts for per-table access. IDType lists one key per table, and each
 * nested interface names the operations on one table and carries its key as the constant ID.
 * Callers pass an interface's class together with its ID to DatabaseManager.queryInterface, which
 * returns the matching object or null.
 */
package com.torviza.db;

import com.torviza.bean.Cuservice;
import com.torviza.bean.Medicine;
import com.torviza.entity.ChatMessage;
import com.torviza.entity.Friend;
import com.torviza.entity.Groups;
import com.torviza.entity.Guardias;
import com.torviza.entity.Sessions;

import java.util.List;

public interface IDatabaseManager {
	
	/**
	 * A new constant also needs a case in DatabaseManager.getInterface, which otherwise returns
	 * null for it.
	 */
	public enum IDType
	{
		ID_GROUP_MANAGER,
		ID_CHATMESSAGE_DBM,
		ID_SESSION_DBM,
		ID_GUARDIAS_DBM,
		ID_FRIENDS_DBM,
		ID_SERVICE_DBM,
		ID_LASTMESSAGE_DBM,
		ID_MP_DBM,
		
		
	}
	
	
	//群组节点
	public interface IDBMGroupManager
	{
		/**
		 * Interface fields are implicitly public static final, so IDBMGroupManager.ID can be
		 * passed straight to queryInterface along with IDBMGroupManager.class.
		 */
		IDType ID=IDType.ID_GROUP_MANAGER;
		void insertGroup(int groupId, int groupType,String groupName);
		void updateGroup(long id, String groupName);
		void deleteGroup(int groupId);
		void deleteAll();
		List<Groups> queryAll(int iGroupType);
		List<Groups> queryAll();
		List<Groups> queryGroupTypeAll(int iGroupType);
	}
	
	//聊天信息表
	public interface IDBMChatMessage
	{
		IDType ID=IDType.ID_CHATMESSAGE_DBM;
		int insert(ChatMessage message);
		void delete(int id);
		void update(int iStatus, int iId);
		void delete(ChatMessage chatMessage);
		/**
		 * These void queries return nothing, so any results can reach the caller only through the
		 * list argument.
		 */
		void queryAll(List<ChatMessage> t_chat_list);
		void deleteAll();
		void update(ChatMessage chatMessage);
		void queryAllMessage(List<ChatMessage> t_chat_list);
		
		
		int queryPersonal(int iUserId, int iType,int iGuarId, int status,List<ChatMessage> t_chat_list);
		int queryIsThere(int iUserId, int iGuarId);
		void insertList(List<ChatMessage> list);
		boolean isExist(long id);
	     }
	
	//监护人表
	public interface IDBMGuardias
	{
		IDType ID=IDType.ID_GUARDIAS_DBM;
		 int insert(Guardias guardia);
		 List<Guardias> queryAll();
		  void insertList(List<Guardias> listTemp, int type);
		  
		  void delete(int id);
		Guardias query(int iUserId);
	     }
	
	// 好友表
	public interface IDBMFriends
	{
		IDType ID=IDType.ID_FRIENDS_DBM;
		int insert(Friend friend);
		 List<Friend> queryFriendIdAll(int friendtype);
		List<Friend> queryAll();
		 void insertList(List<Friend> list);
		Friend queryFriendId(int iFriendId);
		void delete(Friend friend);
		 void delete(int type,List<Integer> list);
	     }

	//客服表
		public interface IDBMCustomerService
		{
			IDType ID=IDType.ID_SERVICE_DBM;
			int insert(Cuservice cuservice);
			 Cuservice query(int iCusId);
			void insertList(List<Cuservice> listTemp);
			 void update(Cuservice cuservice);
			 void delete(Cuservice cuservice);
			 List<Cuservice> queryAll();
		     }
		
		
		
		
		//最近消息表
		public interface IDBMLastMessage
		{
			IDType ID=IDType.ID_LASTMESSAGE_DBM;
			/**
			 * This interface and IDBMSession both work with the Sessions entity, matching the
			 * columns their two tables share.
			 */
			int insert(Sessions sessions);
			void delete(int userId);
			void insertList(List<Sessions> list);
			void queryAll(List<Sessions> sessions_list);
			void delete(Sessions sessions);
			Sessions queryMsgId(int msgid);
		     }

		
		//会话表
		public interface IDBMSession
		{
			IDType ID=IDType.ID_SESSION_DBM;
			int insert(Sessions sessions);
			
			void update(Sessions sessions);
			
			void queryAll(List<Sessions> sessions_list);
			
			void delete(Sessions sessions);
			
			void insertList(List<Sessions> listSession);
			
			Sessions queryMsgId(int msgid);
		}
		
		
		
		//药品表
		public interface IDBMp
		{
			IDType ID=IDType.ID_MP_DBM;
			void insertList(List<Medicine> list, int type);
			  List<Medicine> queryAll(int type);
		     }
	
	
}
