/*
 * Registers a completed Purchase with the server by a POST to the registration endpoint on
 * G.BASE_URL_MOBILE_API_v1. The two-argument sendRequest stores the listener and the purchase and
 * then runs the no-argument form. That form copies the purchase's fields into a map, serialises
 * the map to one JSON string with Gson and sends it as the single query parameter "data". The
 * reply's result picks onRegistred or onError.
 */
package com.talmetec.teleyare.classes.irancell;

import android.content.Context;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.logic.cafe.bazaar.util.Purchase;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class RegisterUserSdk extends Webservice
{
	public interface Api
	{
		@POST("registerIrancellSubscriber")
		Call<Response> registerIrancellSubscriber(@QueryMap Map<String, String> map);
	}

	public class Response extends com.talmetec.teleyare.core.api.Response
	{

	}

	public interface Listener
	{
		void onRegistred();

		void onError(String error);

		void onFail(Throwable t);
	}

	private Listener listener;
	/**
	 * Must be set before the no-argument sendRequest runs, since that method reads it for every
	 * field.
	 */
	private Purchase purchase ;

	public RegisterUserSdk(Context context)
	{
		super(context);
	}

	@Override
	public void sendRequest()
	{
		setBaseUrl(G.BASE_URL_MOBILE_API_v1);

		Api apiService = getClient().create(Api.class);

		Map<String, String> data = new HashMap<>();
		// Null fields and a purchaseTime of zero are left out of the JSON instead of being sent as
		// null or 0. The sku is sent under the name productId.
		if(getPurchase().getOrderId() != null)
			data.put("orderId", getPurchase().getOrderId());
		if(getPurchase().getPackageName() != null)
			data.put("packageName", getPurchase().getPackageName());
		if(getPurchase().getSku() != null)
			data.put("productId", getPurchase().getSku());
		if(getPurchase().getPurchaseTime() != 0)
			data.put("purchaseTime", String.valueOf(getPurchase().getPurchaseTime()));
		if(getPurchase().getToken() != null)
			data.put("purchaseToken", getPurchase().getToken());

		if(getPurchase().getDeveloperPayload() != null)
			data.put("developerPayload", getPurchase().getDeveloperPayload());
		if(getPurchase().getMobile() != null)
			data.put("mobile", getPurchase().getMobile());

		Map<String, String> arg = new HashMap<>();
		// The whole map travels as one JSON string with every value as text, e.g.
		// {"orderId":"A1","purchaseTime":"1700"} under the query key data.
		arg.put("data", new Gson().toJson(data));

		Call<Response> call = apiService.registerIrancellSubscriber(arg);
		call.enqueue(new Callback<Response>()
		{
			@Override
			public void onResponse(Call<Response> call, retrofit2.Response<Response> response)
			{
				if(response.code() == 200)
				{
					if(response.body().getResult().equals(SUCCESS))
					{
						if(listener != null)
							listener.onRegistred();
					}
					else if(response.body().getResult().equals(ERROR))
					{
						if(listener != null)
							listener.onError(response.body().getError());
					}
				}
			}

			@Override
			public void onFailure(Call<Response> call, Throwable t)
			{
				t.printStackTrace();

				if(listener != null)
					listener.onFail(t);
			}
		});
	}

	public void sendRequest(Purchase purchase, Listener listener)
	{
		this.listener = listener;
		setPurchase(purchase);

		sendRequest();
	}

	public Purchase getPurchase()
	{
		return purchase;
	}

	public void setPurchase(Purchase purchase)
	{
		this.purchase = purchase;
	}
}
