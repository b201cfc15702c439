/*
 * Reply body for the suggested-experts request: what Response carries, used for getResult and
 * getError, plus the expert list read from data.
 */
package com.talmetec.teleyare.classes.expert.suggested;

import com.talmetec.teleyare.classes.expert.ExpertModel;
import com.talmetec.teleyare.core.api.Response;

import java.util.ArrayList;

class ResponseModel extends Response
{
	private ArrayList<ExpertModel> data;

	public ArrayList<ExpertModel> getData()
	{
		return data;
	}

	public void setData(ArrayList<ExpertModel> data)
	{
		this.data = data;
	}
}
