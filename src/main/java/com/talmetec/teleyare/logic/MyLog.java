/*
 * Builds plain-text records of a page, user id, request, response and extra data, and appends them
 * to one log file in the public Downloads directory, keeping a single static writer open between
 * calls.
 */
package com.talmetec.teleyare.logic;

import android.content.Context;
import android.os.Environment;

import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.classes.categories.models.CatModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class MyLog
{
    private static final boolean ENABLED = false;
    /**
     * Opened on the first write and reused afterwards; reset to null after an I/O error.
     */
    private static BufferedWriter mBufferWriter;

    public static void logCategoryList (final BaseActivity activity, final String requestedUrl, final List<CatModel> categoryList, final long categoryID)
    {
    }

    public static void log (final Context context, final String page, final String requestedUrl, final String response, final String extraData)
    {
    }

    private static void m_saveToFile (String userUuid, String page, String requestedUrl, String response, String extraData)
    {
        // Each field sits on its own CRLF-ended line, and a dashed rule plus blank lines separate
        // records.
        String row = "page : " + page + "\r\n";
        row += "uuid : " + userUuid + "\r\n";
        row += "request url : " + requestedUrl + "\r\n";
        row += "response : \r\n" + response + "\r\n\r\n";
        row += "extra : \r\n" + extraData + "\r\n-------------------------------\r\n\r\n\r\n\r\n";

        try
        {
            if (mBufferWriter == null)
            {
                // mkdirs also builds any missing parent directories.
                File sdCard = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS);

                // have the object build the directory structure, if needed.
                if (!sdCard.exists ())
                    sdCard.mkdirs ();

                File logFile = new File (sdCard.getPath (), "teleyare.log");
                // Append mode keeps earlier records across app runs.
                mBufferWriter = new BufferedWriter (new FileWriter (logFile, true));
            }

            mBufferWriter.write (row);
            mBufferWriter.newLine ();

            // Flushing each record puts it on disk at once, since the writer stays open.
            mBufferWriter.flush ();
        }
        catch (IOException E)
        {
            // Dropping the writer makes the next call open the file again.
            mBufferWriter = null;
            E.printStackTrace ();
        }
        finally
        {
            if (mBufferWriter != null)
            {
            }
        }
    }
}
