/*
 * A DBHelper subclass whose only member is a constructor that passes the context to DBHelper.
 */
package com.talmetec.teleyare.messaging.classes.partner;

import android.content.Context;

import com.talmetec.teleyare.helper.DBHelper;

public class PartnerDB extends DBHelper {
    public PartnerDB(Context mContext) {
        super(mContext);
    }

}
