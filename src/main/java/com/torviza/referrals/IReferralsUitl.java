package com.torviza.referrals;

import com.torviza.web.util.OnResultListener;

/**
 * 转诊: apply, the user's own requests, withdraw one, and a doctor's incoming requests with the
 * doctor's answer (status 1 agree, 2 refuse).
 */
public interface IReferralsUitl {
	void setReferralApply(int userId, int hospitalId, int deptId, int objectiveId, String reason,
			OnResultListener listener);

	void seeReferralList(int userId, OnResultListener listener);

	void delReferralInfo(int transId, int userId, OnResultListener listener);

	void disposeReferralApply(int transId, int userId, int doctorId, int status, OnResultListener listener);

	void DoctorReferralList(int doctorId, OnResultListener listener);
}
