package kr.co.CysaZo.Lib;

import kr.co.CysaZo.Company.Company;

/**
 * The 1Day-mOTP check before study (Company URL 66, company_seq and user_id): the server answers
 * whether the user has passed the mobile OTP authentication today.
 */
public class CheckOneDayMotp extends ServerCheck {
	public CheckOneDayMotp() {
		super(Company.eURL_ONE_DAY_MOTP_INFO, "1Day-mOTP 인증이 완료되지 않았습니다.\n오늘의 mOTP 인증을 마친 뒤 학습해 주세요.");
	}
}
