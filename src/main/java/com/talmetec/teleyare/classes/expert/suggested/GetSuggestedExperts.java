/*
 * Requests the suggested experts with a bodiless POST to getSuggestedExperts on
 * G.BASE_URL_MOBILE_API_v2 and reports the parsed ResponseModel through the package's Listener. A
 * caller builds the object, attaches a listener with the chaining setListener and then calls
 * sendRequest. The listener field is read only when the reply arrives.
 */
package com.talmetec.teleyare.classes.expert.suggested;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;

public class GetSuggestedExperts extends Webservice
{
	public interface Api
	{
		@POST("getSuggestedExperts")
		Call<ResponseModel> getSuggestedExperts();
	}

	private Listener listener;

	public GetSuggestedExperts(Context context)
	{
		super(context);
	}

	public GetSuggestedExperts setListener(Listener listener)
	{
		this.listener = listener;

		return this;
	}

	@Override
	public void sendRequest()
	{
		setBaseUrl(G.BASE_URL_MOBILE_API_v2);

		Api apiService = getClient().create(Api.class);
		Call<ResponseModel> mCall = apiService.getSuggestedExperts();
		mCall.enqueue(new Callback<ResponseModel>()
		{
			@Override
			public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response)
			{
				// Only HTTP 200 is examined. Any other status, or a SUCCESS with null data,
				// reaches no callback, while every non-SUCCESS result goes to onError.
				if(response.code() == 200)
				{
					if(response.body().getResult().equals(SUCCESS))
					{
						if(response.body().getData() != null && listener != null)
							listener.onSuccess(response.body().getData());
					}
					else
					{
						if(listener != null)
							listener.onError(response.body().getError());
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseModel> call, Throwable t)
			{
				t.printStackTrace();

				if(listener != null)
					listener.onFail(t);
			}
		});
	}
}
