/*
 * Defines one constant: the HTTP address that file uploads are posted to.
 */
package com.talmetec.teleyare.messaging.upload.manager;

public class Config {

    public static final String FILE_UPLOAD_URL = "http://upload.example/files/up.php";

}
