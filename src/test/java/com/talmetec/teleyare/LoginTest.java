/*
 * Signs in with a phone number and its SMS code, then checks that the verification screen set the
 * success result and that the shared Social state holds the customer's uuid with guest mode off.
 */
package com.talmetec.teleyare;

import com.talmetec.teleyare.activities.CodeVerificationActivity;
import com.talmetec.teleyare.logic.Social;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginTest extends AppTestBase {
    @Test
    public void phoneAndSmsCodeSignIn() throws Exception {
        CodeVerificationActivity verify = signIn("09120000001");
        assertEquals(CodeVerificationActivity.RESULT_AUTHENTICATE_SUCCESSFULLY, Shadows.shadowOf(verify).getResultCode());
        assertEquals("cu1fffffffffffffffff", Social.getInstance(verify).getUserUuid());
        assertFalse(Social.getInstance(verify).isGuestMode());
    }
}
