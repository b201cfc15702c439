/*
 * Fetches the language list from getNewLanguage with a GET and hands it to a listener after
 * optional filtering. The two public entry points decide whether languages already downloaded are
 * removed. The chained setters configure caching and active-only filtering on the instance
 * beforehand. Caching is read when the request is built, but the active-only flag is read only
 * when the reply arrives.
 */
package com.talmetec.teleyare.logic.webservice;

import android.content.Context;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.models.LanguageModel;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.List;

import org.json.JSONException;

public class LanguageWebService extends BaseWebService {

    private boolean cachable;
    private boolean justActivatedLanguages;

    public LanguageWebService(Context context) {
        super(context);
    }

    /**
     * Passes true, so the parsed list is also run through Language's
     * removeAlreadyDownloadedLanguageOf before delivery.
     */
    public void makeRequestForUpdateAvailableLanguages(LanguageWebServiceListener languageWebServiceListener) {
        makeRequestForUpdateAvailableLanguages(true, languageWebServiceListener);
    }

    /**
     * Passes false, so the list is delivered without the downloaded-language step.
     */
    public void makeRequestForAllLanguages(Context context, LanguageWebServiceListener languageWebServiceListener) {
        makeRequestForUpdateAvailableLanguages(false, languageWebServiceListener);
    }

    private void makeRequestForUpdateAvailableLanguages(final boolean justNewUpdates, final LanguageWebServiceListener languageWebServiceListener) {
        ModuleWebservice module = new ModuleWebservice(mContext);
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                try {
                    Log.i("LOG", "LANGUAGE" + data);
                    List<LanguageModel> languageModels = LanguageModel.fromJSON(data);
                    // The flag is read from the instance at reply time, so a
                    // setJustActivatedLanguage call made after request() still affects this reply.
                    if (LanguageWebService.this.justActivatedLanguages)
                        for (int i = 0; i < languageModels.size(); i++) {
                            if (!languageModels.get(i).isActivated()) {
                                languageModels.remove(i);
                                // Stepping back after a removal keeps the index on the element
                                // that shifted into slot i. Without it, the element after each
                                // removed one would be skipped.
                                i--;
                            }
                        }
                    if (justNewUpdates)
                        Language.getInstance(mContext).removeAlreadyDownloadedLanguageOf(languageModels);
                    languageWebServiceListener.onReceiveLanguages(languageModels);
                } catch (JSONException e) {
                    // Parse errors go to this class's own onFail, which prints the stack trace.
                    // LanguageWebServiceListener has no failure callback.
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception exception) {
                exception.printStackTrace();
            }
        };

        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "getNewLanguage");
        module.setOnModuleWebserviceListener(listener);
        module.setEnableCache(cachable);
        module.setMethod(ModuleWebservice.METHOD_GET);
        module.request();
    }

    /**
     * Returns this so it can be chained before a request. It only affects requests built after the
     * call.
     */
    public LanguageWebService setCatchable(boolean catchable) {
        this.cachable = catchable;
        return this;
    }

    public LanguageWebService setJustActivatedLanguage(boolean justActiveLanguage) {
        this.justActivatedLanguages = justActiveLanguage;
        return this;
    }

    public interface LanguageWebServiceListener {
        void onReceiveLanguages(List<LanguageModel> languageModels);
    }
}
