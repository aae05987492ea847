package com.torviza.contacts;

import com.torviza.web.util.OnResultListener;

public interface IContactsUitl {

	/**
	 * 获取好友列表（FRIENDLIST）
	 * @param groupId 分组id，0为全部分组
	 */
	void getAllFriends(long userId, int userType, int groupId, OnResultListener listener);

	/**
	 * 获取分组列表（GROUPLIST）
	 */
	void getAllGroups(long userId, OnResultListener listener);

	/**
	 * 新建分组，结果为新分组id
	 */
	void getNewGroups(long userId, int groupType, String groupName, OnResultListener listener);

	/**
	 * 删除分组
	 */
	void getDelGroups(long userId, int groupId, OnResultListener listener);

	/**
	 * 发送好友申请
	 * @param objectiveId 对方用户id
	 * @param groupId 对方加入的分组
	 * @param memo 申请理由
	 */
	void getAddFriends(long userId, int userType, int objectiveId, int objectiveType, int groupId, String memo,
			OnResultListener listener);

	/**
	 * 查看好友申请列表（ADDFRIENDLIST）
	 */
	void getSeeFriendsApply(long userId, OnResultListener listener);

	/**
	 * 处理好友申请
	 * @param opreateStatus 1同意，2拒绝
	 */
	void getHandleFriendsApply(long recordId, int userId, int groupId, int opreateStatus, String rej_memo,
			OnResultListener listener);

	/**
	 * 删除好友申请
	 */
	void delFriendsApply(long recordid, OnResultListener listener);

	/**
	 * 获取监护人（GUARDIANLIST）
	 * @param type 1我的监护人，2我监护的人
	 */
	void getGuardians(int userId, int type, OnResultListener listener);

	/**
	 * 申请做患者的监护人
	 */
	void setGuardians(int operateId, int objectiveId, String relation, String memo, OnResultListener listener);

	/**
	 * 查看监护申请列表（ADDGUARDIALIST）
	 */
	void getSeeGuardianApply(int userId, OnResultListener listener);

	/**
	 * 处理监护申请
	 * @param opreateStatus 1同意，2拒绝
	 */
	void getHandleGuardianApply(long recorId, int userId, int opreateStatus, OnResultListener listener);

	/**
	 * 删除监护申请
	 */
	void getDelGuardianApply(long recorId, OnResultListener listener);

	/**
	 * 解除监护关系
	 */
	void getDelGuardians(int userId, int guardiaId, OnResultListener listener);

	/**
	 * 获取客服列表（MANAGELIST）
	 */
	void getCuservice(OnResultListener listener);

	/**
	 * 扫码自动添加好友
	 * @param objectCode 对方健康号
	 * @param objectType 对方用户类型
	 */
	void getAutomaticAddFriends(int userId, String objectCode, int objectType, OnResultListener listener);

	/**
	 * 从分组中移除好友
	 * @param groupId 分组id，多个用逗号分隔
	 */
	void getDelGroupsFriends(int userId, String groupId, int friendId, OnResultListener listener);

	/**
	 * 添加好友到其他分组
	 * @param toGroupId 分组id，多个用逗号分隔
	 */
	void addFriendsOtherGroups(int userId, int fromGroupId, String toGroupId, int friendid, OnResultListener listener);

	/**
	 * 设置主管医生
	 */
	void setSupervisor(int patientId, int doctorId, OnResultListener listener);

	/**
	 * 添加备注
	 */
	void addBeizhu(int USER_ID, int TO_ID, String CONTENT, OnResultListener listener);

	/**
	 * 获取备注（CONTENT）
	 */
	void getBeizhu(int userId, int toId, OnResultListener listener);
}
