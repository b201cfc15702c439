/*
 * Fetches a page of questions from the v1 getQuestions URL through OkHttpWebservice, which may
 * answer from a cache, and forwards the parsed list to a Listener on G.HANDLER. The seven-argument
 * sendRequest stores the query, page, filter, sort, mode flags and listener. The no-argument
 * sendRequest then builds the URL, registers this object as the OkHttpWebservice listener and
 * starts the request. Raw JSON comes back through onSuccess or onFail here, is parsed with Gson
 * into GetQuestionsResponse, and is passed on with the fromCache and firstCache flags.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.OkHttpWebservice;
import com.talmetec.teleyare.core.api.Response;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;

import java.util.ArrayList;

public class GetQuestionsByCache extends OkHttpWebservice implements OkHttpWebservice.Listener {
    private Listener listener;
    private String queryString = "", sort = "", filter = "", mUrl;
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * search takes precedence over justSort when both are true; with neither set, the URL carries
     * the filter and sort joined together.
     */
    private boolean search = false, justSort = false;

    public GetQuestionsByCache(Context mContext) {
        super(mContext);
    }

    /**
     * Parsing and listener calls run inside the Runnable posted to G.HANDLER. A malformed body or
     * one without a result is reported through onFail.
     */
    @Override
    public void onSuccess(final String data, final boolean fromCache, final boolean firstCache) {
        Log.i(getClass().getName(), "data = " + data + "formCache => " + fromCache);
        try {
            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // A null body is reported as the error text "NOT_FOUND" rather than as a
                    // failure.
                    if (data == null) {
                        if (listener != null)
                            listener.onError("NOT_FOUND");
                    } else {
                        try {
                        GetQuestionsResponse response = new Gson().fromJson(data, GetQuestionsResponse.class);
                        if (response.getResult().equals(Webservice.SUCCESS)) {
                            if (response.getData() != null) {
                                ArrayList<QuestionsModel> questionsModel = response.getData();
                                if (listener != null)
                                    listener.onSuccess(questionsModel, fromCache, firstCache);
                            }
                        } else if (response.getResult().equals(Webservice.ERROR)) {
                            if (listener != null)
                                listener.onError(response.getError());
                        }
                        } catch (Exception e) {
                            // onFail posts a second Runnable to G.HANDLER, so this failure reaches
                            // the listener in a later message.
                            onFail(e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onFail(e);
        }
    }

    @Override
    public void onFail(final Exception e) {
        e.printStackTrace();
        // Posting keeps listener.onFail on the same G.HANDLER thread as the success path.
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFail(e);
            }
        });
    }

    public void sendRequest() {
        // Example with query "abc" and page 2: search gives getQuestions/abc/2/10, justSort with
        // sort "new" adds "/new", and otherwise filter "f" and sort "new" give
        // getQuestions/abc/2/10/fnew, each after G.BASE_URL_COMMON_API_v1. The query goes into the
        // path as passed.
        if (search)
            mUrl = G.BASE_URL_COMMON_API_v1 + "getQuestions/" + queryString + "/" + pageIndex + "/" + pageSize ;
        else if (justSort){
            mUrl = G.BASE_URL_COMMON_API_v1 + "getQuestions/" + queryString + "/" + pageIndex + "/" + pageSize + "/" + sort;
        }
        else
            mUrl = G.BASE_URL_COMMON_API_v1 + "getQuestions/" + queryString + "/" + pageIndex + "/" + pageSize + "/" + filter + sort;
        info("question_sort: " + mUrl);
        setUrl(mUrl);
        // Registers itself as the listener before lastRequestCache() and run(), so their results
        // come back to onSuccess and onFail here.
        setListener(GetQuestionsByCache.this);
        lastRequestCache();
        run();
    }

    public void sendRequest(String queryString, int pageIndex, String filter, boolean isSearch, String sort, boolean justSort, Listener listener) {
        this.listener = listener;
        this.pageIndex = pageIndex;
        this.queryString = queryString;
        this.filter = filter;
        this.sort = sort;
        this.justSort = justSort;
        search = isSearch;
        sendRequest();
    }

    public interface Listener {
        void onSuccess(ArrayList<QuestionsModel> questions, boolean fromCache, boolean firstCache);

        void onError(String error);

        void onFail(Throwable t);
    }


    public class GetQuestionsResponse extends Response {
        @SerializedName("total_count")
        private String totalCount;

        public String getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(String totalCount) {
            this.totalCount = totalCount;
        }

        @SerializedName("data")
        private ArrayList<QuestionsModel> data;

        public ArrayList<QuestionsModel> getData() {
            return data;
        }

        public void setData(ArrayList<QuestionsModel> data) {
            this.data = data;
        }

    }
}
