/*
 * Callbacks for the suggested-experts request: the expert list on success, the server's error
 * text, or the transport failure.
 */
package com.talmetec.teleyare.classes.expert.suggested;

import com.talmetec.teleyare.classes.expert.ExpertModel;

import java.util.ArrayList;

interface Listener
{
	void onSuccess(ArrayList<ExpertModel> experts);

	void onError(String error);

	void onFail(Throwable t);
}
