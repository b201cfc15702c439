/*
 * Holds one transaction row filled by Gson through its SerializedName keys: a trace code, a date
 * string, an amount, a type key and a numeric date.
 */
package com.talmetec.teleyare.classes.expert.transaction;

import com.google.gson.annotations.SerializedName;

public class TransactionModel
{
	@SerializedName("trace_code")
	private long trace_code;

	@SerializedName("transaction_jdate")
	private String transactionStringDate;

	@SerializedName("transaction_amount")
	private long transactionAmount;

	/**
	 * Filled from "transaction_type_key", so it holds the key the server sends, whatever the field
	 * name says.
	 */
	@SerializedName("transaction_type_key")
	private String transactionDescription;

	@SerializedName("transaction_date")
	private long transactionDate;

	/**
	 * Multiplies the stored value by 1000, as when turning seconds into milliseconds, e.g.
	 * 1500000000 becomes 1500000000000. The setter stores its argument unscaled, so a set followed
	 * by a get returns a thousand times the input.
	 */
	public long getTransactionDate()
	{
		return this.transactionDate * 1000;
	}

	public void setTransactionDate(long transactionDate)
	{
		this.transactionDate = transactionDate;
	}

	public long getTransactionAmount()
	{
		return transactionAmount;
	}

	public void setTransactionAmount(long transactionAmount)
	{
		this.transactionAmount = transactionAmount;
	}

	public String getTransactionStringDate()
	{
		return transactionStringDate;
	}

	public void setTransactionStringDate(String transactionStringDate)
	{
		this.transactionStringDate = transactionStringDate;
	}

	public String getTransactionDescription()
	{
		return transactionDescription;
	}

	public void setTransactionDescription(String transactionDescription)
	{
		this.transactionDescription = transactionDescription;
	}

	public long getTrace_code()
	{
		return trace_code;
	}

	public void setTrace_code(long trace_code)
	{
		this.trace_code = trace_code;
	}

}
