/*
 * Ends the user's subscription with a GET to unSubscribe on G.BASE_URL_MOBILE_API_v1 and reports
 * the outcome through its Listener. The caller passes the listener through sendRequest(Listener),
 * which stores it and then sends. The reply needs only the shared result and error fields, so
 * UnSubscribeResponse adds none.
 */
package com.talmetec.teleyare.classes.irancell;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

public class UnsubscribeIrancell extends Webservice
{
	public interface Api
	{
		@GET("unSubscribe")
		Call<UnSubscribeResponse> unSubscribe();
	}

	public class UnSubscribeResponse extends com.talmetec.teleyare.core.api.Response
	{

	}

	public interface Listener
	{
		void onSuccessUnSubscribe();

		void onError(String error);

		void onFail(Throwable t);
	}

	private Listener listener;

	public UnsubscribeIrancell(Context context)
	{
		super(context);
	}

	@Override
	public void sendRequest()
	{
		setBaseUrl(G.BASE_URL_MOBILE_API_v1);

		Api apiService = getClient().create(Api.class);

		Call<UnSubscribeResponse> mCall = apiService.unSubscribe();
		mCall.enqueue(new Callback<UnSubscribeResponse>()
		{
			@Override
			public void onResponse(Call<UnSubscribeResponse> call, Response<UnSubscribeResponse> response)
			{
				// Only HTTP 200 is read. Other statuses and result values other than SUCCESS or
				// ERROR produce no callback, and transport failures go to onFail.
				if(response.code() == 200)
				{
					if(response.body().getResult().equals(SUCCESS))
					{
						if(listener != null)
							listener.onSuccessUnSubscribe();
					}
					else if(response.body().getResult().equals(ERROR))
					{
						if(listener != null)
							listener.onError(response.body().getError());
					}
				}
			}

			@Override
			public void onFailure(Call<UnSubscribeResponse> call, Throwable t)
			{
				if(listener != null)
					listener.onFail(t);
			}
		});
	}

	public void sendRequest(Listener listener)
	{
		this.listener = listener;

		sendRequest();
	}
}
