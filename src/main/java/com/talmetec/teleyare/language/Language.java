/*
 * Holds the app's translated UI strings as a key-to-text map and manages the language files they
 * come from. A language loads from a JSON file named by its abbreviation plus ".lng" in the app's
 * language directory, or from a raw resource of that name when the file can't be read. The JSON
 * must hold an object under "language" whose entries become the map, and loading also switches the
 * process locale. getText() loads the default language on first use. Downloaded languages are
 * recorded in the "language" database table, and updateDownloadedLanguages() re-downloads those
 * already recorded.
 */
package com.talmetec.teleyare.language;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.InflateException;
import android.widget.Toast;

import com.talmetec.teleyare.helper.DBHelper;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.LanguageWebService;
import com.talmetec.teleyare.models.LanguageModel;
import com.x.download.DownloadController;
import com.x.download.DownloadListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Language {
    /**
     * Created by getInstance() on its first call and kept for the process; the constructor is
     * public too, so other instances with their own map can exist.
     */
    private static Language mInstance;
    private Context mContext;
    private final DBHelper mDBHelper;
    private String languageDir;
    public String getLanguageDir(){
        return languageDir;
    }
    /**
     * Keyed by the string ids in the language file; null until a language is first loaded, and
     * replaced by a fresh map at the start of every load.
     */
    private HashMap<String,String> lang;

    public Language(Context context) {
        this.mContext = context;
        this.mDBHelper = DBHelper.getInstance(context);
        // Directory from Social, resolved through the application context; downloads and .lng
        // reads both use it.
        this.languageDir = Social.getInstance(context.getApplicationContext()).getAppLanguagesDir().getPath();
    }

    /**
     * A missing key returns the key itself, so an untranslated id appears as its own name instead
     * of null. For example, with no "format_language_updated" entry, getText gives
     * "format_language_updated".
     */
    public String getText(String key) {
        HashMap<String,String> languages = getLang();
        String value = languages.get(key);
        if(value != null){
            return value;
        }
        return key;
    }

    /**
     * forceDefault true reads the raw resource instead of the file. The map is reset and the
     * locale changed before reading, so a failed read leaves an empty map with the new locale
     * already applied.
     */
    private void setLanguage(boolean forceDefault,String languageAbbreviation) throws Exception {
        String f= languageAbbreviation + ".lng";
        String readed = "";
        lang = new HashMap<String,String>();
        initLocale(f);
        if(forceDefault){
            readed += m_getRawJsonLanguageFromAssets(languageAbbreviation);
        }else{
            File languageFile = new File(languageDir,f);
            readed = m_getRawJsonLanguage(languageFile);
        }

        // Throws JSONException when the text is not a JSON object or has no "language" object;
        // setLanguage(String) treats that the same as a missing file.
        JSONObject languagesJson = new JSONObject("" + readed);
        JSONObject object = languagesJson.getJSONObject("language");
        Iterator<String> x = object.keys();
        JSONArray jsonArray = new JSONArray();

        // Every member of "language" is read with getString, so non-string values are stored in
        // their string form.
        while (x.hasNext()) {
            String key = x.next();
            String value = object.getString(key);
            lang.put(key, value);
        }
    }

    /**
     * Tries the downloaded file first and falls back to the bundled raw resource of the same name.
     * When both fail, lang ends up empty and getText() returns keys; the fallback's stack trace
     * prints before the first one.
     */
    public void setLanguage(String language) {
        try{
            setLanguage(false,language);
        }catch (Exception e1){
            try{
                setLanguage(true,language);
            }catch (Exception e2){
                e2.printStackTrace();
            }
            e1.printStackTrace();
        }
    }

    /**
     * Reads only the downloaded file, with no resource fallback; IO and JSON errors are printed
     * and leave lang empty. Lines are joined without newlines.
     */
    public void setLanguage(LanguageModel languageModel) {
        String f= languageModel.getAbbreviation() + ".lng";
        String readed = "";
        lang = new HashMap<String,String>();

        initLocale(f);

        StringBuilder text = new StringBuilder();
        File languageFile = new File(languageDir,f);

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(languageFile));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            readed = "" + text;
            JSONObject languagesJson = new JSONObject("" + readed);
            JSONObject object = languagesJson.getJSONObject("language");
            Iterator<String> x = object.keys();
            JSONArray jsonArray = new JSONArray();

            while (x.hasNext()) {
                String key = x.next();
                String value = object.getString(key);
                lang.put(key, value);
            }

        } catch (IOException ionnoExcep) {
            ionnoExcep.printStackTrace();
        } catch (InflateException infExcep) {
            infExcep.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(br);
        }
    }

    public void setDefaultLanguage() {
        setLanguage(Social.getInstance(mContext).getLanguage());
    }

    /**
     * Picks the locale by substring, not exact match: "en.lng" and "de.lng" both set "en", while
     * "fa.lng" or any name containing neither "en" nor "de" sets "fa".
     */
    private void initLocale(String f) {
        if (f.contains("en") || f.contains("de"))
            setLocaleTo("en");
        else
            setLocaleTo("fa");
    }

    /**
     * An empty map counts as not loaded, so after a failed load every getText() call tries the
     * default language again.
     */
    private HashMap<String,String> getLang(){
        if(lang == null || lang.size() == 0){
            //if language haven't been initiated
            //default language
            setLanguage(Social.getInstance(mContext).getLanguage());
        }
        return lang;
    }

    /**
     * Changes the JVM-wide default locale as well as this context's resource configuration.
     */
    private void setLocaleTo(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
    }

    /**
     * The first caller's context is kept; contexts passed in later calls are ignored.
     */
    public static Language getInstance(Context appContext) {
        if  (mInstance == null) {
            mInstance= new Language(appContext);
        }
        return mInstance;
    }

    /**
     * Removes in place every entry whose abbreviation is stored with a date at least as new. i--
     * keeps the index on the element shifted into the freed slot. Example: for [a, b, c] with a
     * and b downloaded, i=0 removes a and drops to -1, then i=0 removes b, then i=0 checks c.
     */
    public void removeAlreadyDownloadedLanguageOf(List<LanguageModel> languageModelList) {
        for (int i = 0; i < languageModelList.size(); i++) {
            if(isAlreadyDownloadedLanguage(languageModelList.get(i))) {
                languageModelList.remove(i);
                i--;
            }
        }

    }

    /**
     * Looks only at the first row with the same abbreviation; any query or cursor error is printed
     * and counts as not downloaded.
     */
    private boolean isAlreadyDownloadedLanguage(LanguageModel languageModel) {
        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = mDBHelper.getWritableDatabase();
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM language WHERE abbr=?", new String[]{languageModel.getAbbreviation()});
            int totalItems = cursor.getCount();
            if (totalItems >= 1) {
                if (cursor.moveToFirst()) {
                    LanguageModel dbResult = LanguageModel.fromCursor(cursor);
                    // Equal dates count as already downloaded, so only a strictly newer server
                    // date keeps the language in the list.
                    if (dbResult.getDate() >= languageModel.getDate())
                        result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void insertNewLanguageToDB(LanguageModel result) {
        mDBHelper.insertLanguage(result);
    }

    public void updateLanguageToDB(LanguageModel languageModel) {
        mDBHelper.updateLanguage(languageModel);
    }

    /**
     * Returns one model per row of the language table, in the order the cursor gives them, or an
     * empty list when the table has no rows.
     */
    public List<LanguageModel> getDownloadedLanguage() {
        List<LanguageModel> languageModelList = new ArrayList<LanguageModel>();
        LanguageModel languageModel;
        SQLiteDatabase sqLiteDatabase = mDBHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM language ", null);
        while (cursor.moveToNext()) {
            languageModel = LanguageModel.fromCursor(cursor);
            languageModelList.add(languageModel);
        }
        cursor.close();
        return languageModelList;
    }

    /**
     * Each call uses a new DownloadController that writes into the language directory; results
     * arrive only through the given listener.
     */
    public void downloadLanguage(LanguageModel languageModel,DownloadListener downloadListener) {
        File downloadDirectory = new File(languageDir);
        DownloadController downloadController = new DownloadController();
        downloadController.setOnDownloadListener(downloadListener);
        downloadController.startDownload(languageModel.getLink(),downloadDirectory);

    }

    public void updateDownloadedLanguages() {
        Social.getInstance(mContext).initializeLanguages();
        // creating a class that interact with server to retrive language list
        LanguageWebService languageWebService = new LanguageWebService(mContext);
        languageWebService.makeRequestForUpdateAvailableLanguages(new LanguageWebService.LanguageWebServiceListener() {
            @Override
            public void onReceiveLanguages(List<LanguageModel> newLanguageList) {
                // now newLanguageList contains updated languages;
                // and we need to compare it with old downloaded languages;
                final HashMap<String,LanguageModel>remainDownloadLanguage = new HashMap<String, LanguageModel>();
                List<LanguageModel>oldLanguageList = getDownloadedLanguage();
                final DownloadListener downloadListener = new DownloadListener() {
                    @Override
                    public void onDownloadProgress(float progress) {
                    }

                    @Override
                    public void onDownloadNotAvailableProgress(long allContentLength) {

                    }

                    @Override
                    public void onDownloadError(Exception error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onDownloadCanceled(String url) {

                    }

                    @Override
                    public void onDownloadFinish(File downloadedFile, boolean isAlreadyDownloaded) {
                        // The file's base name is taken as the abbreviation; for example
                        // ".../fa.lng" gives "fa".
                        String abbr = FilenameUtils.getBaseName((downloadedFile.getPath()));
                        LanguageModel remainLanguageModel = remainDownloadLanguage.get(abbr);
                        updateLanguageToDB(remainLanguageModel);
                        // After the database row is updated, the default language is reloaded so a
                        // new file for it takes effect, and the toast text comes from the reloaded
                        // map.
                        setDefaultLanguage();
                        try {
                            Toast.makeText(mContext, String.format(getText("format_language_updated"), remainLanguageModel.getName()), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                };
                // Only languages already in the database are downloaded again, and each match
                // starts a download whether or not its date is newer.
                for (LanguageModel newLanguage : newLanguageList) {
                    for (LanguageModel oldLanguages : oldLanguageList) {
                        // found the language in old
                        if (oldLanguages.getAbbreviation().equals(newLanguage.getAbbreviation())) {
                                remainDownloadLanguage.put(newLanguage.getAbbreviation(), newLanguage);
                                // download the new language
                                downloadLanguage(newLanguage, downloadListener);
                                Log.i("LANG", "Updating Language of : " + newLanguage.toString());
                        }
                    }
                }

            }
        });

    }

    /**
     * Finds the raw resource by using the abbreviation as its name and reads it whole as UTF-8;
     * the stream is closed even if reading fails.
     */
    private String m_getRawJsonLanguageFromAssets(String language) throws IOException {
        int fileid = mContext.getResources().getIdentifier(language, "raw", mContext.getPackageName());
        InputStream is1 = mContext.getResources().openRawResource(fileid);
        String jsonText;
        try {
            jsonText = IOUtils.toString(is1,"utf-8");
        } finally {
            is1.close();
        }
        return jsonText;
    }

    /**
     * readLine drops line terminators, so lines are concatenated directly; the reader is closed
     * even when reading throws.
     */
    private String m_getRawJsonLanguage(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
        } finally {
            br.close();
        }
        return text.toString();
    }


}
