/*
 * Fetches a customer's recent transactions with a GET to getCustomerLastTransactions/{userUuid} on
 * G.BASE_URL_MOBILE_API_v2 and hands the parsed list to a Listener. The two-argument sendRequest
 * stores the user id and the listener and then calls the no-argument sendRequest, which reads both
 * fields. Calling the no-argument form on its own sends whatever those fields already hold.
 */
package com.talmetec.teleyare.classes.expert.transaction;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetLastTransactions extends Webservice
{
	private String userUuid;
	private Listener listener;

	public interface Listener
	{
		void onSuccess(ArrayList<TransactionModel> transactionModels);

		void onError(String error);

		void onFail(Throwable t);
	}

	public interface Api
	{
		@GET("getCustomerLastTransactions/{userUuid}")
		Call<TransactionsResponse> getCustomerLastTransactions(@Path("userUuid") String userUuid);
	}

	/**
	 * Reply body: the shared Response fields plus the transaction list under the "data" key.
	 */
	public class TransactionsResponse extends com.talmetec.teleyare.core.api.Response
	{
		@SerializedName("data")
		private ArrayList<TransactionModel> data;

		public ArrayList<TransactionModel> getData()
		{
			return data;
		}

		public void setData(ArrayList<TransactionModel> data)
		{
			this.data = data;
		}

	}

	public GetLastTransactions(Context context)
	{
		super(context);
	}

	@Override
	public void sendRequest()
	{
		setBaseUrl(G.BASE_URL_MOBILE_API_v2);

		Api apiService = getClient().create(Api.class);

		Call<TransactionsResponse> mCall = apiService.getCustomerLastTransactions(userUuid);
		mCall.enqueue(new Callback<TransactionsResponse>()
		{
			@Override
			public void onResponse(Call<TransactionsResponse> call, Response<TransactionsResponse> response)
			{
				// Only HTTP 200 is read. A SUCCESS with null data, a result other than SUCCESS or
				// ERROR, or any other status reaches no callback.
				if(response.code() == 200)
				{
					if(response.body().getResult().equals(SUCCESS))
					{
						if(response.body().getData() != null)
						{
							ArrayList<TransactionModel> transactionModels = response.body().getData();

							if(listener != null)
								listener.onSuccess(transactionModels);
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
			public void onFailure(Call<TransactionsResponse> call, Throwable t)
			{
				if(listener != null)
					listener.onFail(t);
			}
		});
	}

	public void sendRequest(String userUuid, Listener listener)
	{
		// Both fields are set before the call is enqueued, so the callback sees this id and this
		// listener.
		this.userUuid = userUuid;
		this.listener = listener;

		sendRequest();
	}
}
