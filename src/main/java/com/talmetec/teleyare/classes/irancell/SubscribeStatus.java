/*
 * Asks the server for the current subscription state with a GET to subscribeStatus on
 * G.BASE_URL_MOBILE_API_v2. It reduces the two reported statuses to subscribed or unsubscribed.
 * The reply's data object carries sdk_status and sms_status. The caller passes a listener through
 * sendRequest(Listener), which stores it before sending.
 */
package com.talmetec.teleyare.classes.irancell;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

public class SubscribeStatus extends Webservice
{
	/**
	 * Checked against both statuses; only an exact match on both counts as unsubscribed.
	 */
	private static String UNSUBSCRIBED = "UNSUBSCRIBED";

	public interface Api
	{
		@GET("subscribeStatus")
		Call<SubscribeResponse> subscribeStatus();
	}

	public interface Listener
	{
		void onSubscribe();

		void onUnSubscribe();

		void onError(String error);

		void onFail(Throwable t);
	}

	public class SubscribeResponse extends com.talmetec.teleyare.core.api.Response
	{
		@SerializedName("data")
		private Model data;

		public Model getData()
		{
			return data;
		}

		public void setData(Model data)
		{
			this.data = data;
		}

	}

	public class Model
	{
		@SerializedName("sdk_status")
		private String sdkStatus;

		@SerializedName("sms_status")
		private String smsStatus;

		public String getSmsStatus()
		{
			return smsStatus;
		}

		public void setSmsStatus(String smsStatus)
		{
			this.smsStatus = smsStatus;
		}

		public String getSdkStatus()
		{
			return sdkStatus;
		}

		public void setSdkStatus(String sdkStatus)
		{
			this.sdkStatus = sdkStatus;
		}
	}

	private Listener listener;

	public SubscribeStatus(Context context)
	{
		super(context);
	}

	@Override
	public void sendRequest()
	{
		setBaseUrl(G.BASE_URL_MOBILE_API_v2);

		Api apiService = getClient().create(Api.class);

		Call<SubscribeResponse> mCall = apiService.subscribeStatus();
		mCall.enqueue(new Callback<SubscribeResponse>()
		{
			@Override
			public void onResponse(Call<SubscribeResponse> call, Response<SubscribeResponse> response)
			{
				// Non-200 statuses, a SUCCESS with null data, and results other than SUCCESS or
				// ERROR reach no callback.
				if(response.code() == 200)
				{
					if(response.body().getResult().equals(SUCCESS))
					{
						if(response.body().getData() != null)
						{
							String sdkStatus = response.body().getData().getSdkStatus();
							String smsStatus = response.body().getData().getSmsStatus();

							// Both channels must report UNSUBSCRIBED for onUnSubscribe; if either
							// holds any other text, onSubscribe is called. A null sdkStatus throws
							// here, and a null smsStatus throws once sdkStatus has matched.
							if(sdkStatus.equals(UNSUBSCRIBED) && smsStatus.equals(UNSUBSCRIBED))
							{
								if(listener != null)
									listener.onUnSubscribe();
							}
							else
							{
								if(listener != null)
									listener.onSubscribe();
							}
						}
					}
					else if(response.body().getResult().equals(ERROR))
					{
						if(listener != null)
							listener.onError(response.body().getError());
					}
				}
			}

			@Override
			public void onFailure(Call<SubscribeResponse> call, Throwable t)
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
