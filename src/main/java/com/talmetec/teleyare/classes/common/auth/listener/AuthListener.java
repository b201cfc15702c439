/*
 * Declares callbacks for a success that passes each user field separately, and for an invalid
 * verification code, an unknown mobile, a failure or an error message.
 */
package com.talmetec.teleyare.classes.common.auth.listener;

import java.util.ArrayList;

public interface AuthListener {
    void onSuccess(String uuid, String name, String family, String email, int genderType, String credit, ArrayList<String> userTypes);
    void onInvalidVerificationCode(String verificationCode);
    void onUserNotFound(String mobile);
    void onFail(Throwable throwable);
    void onError(String message);
}
