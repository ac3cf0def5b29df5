package changephone2

/** The phone-change OTP request (legacy's ChangePhoneOtpApi) under the name that the OTP tasks give it. */
typealias ChangePhoneOtpFacade = com.elnorel.elnorel.legacy.preferences.changephone.otp.data.ChangePhoneOtpApi
