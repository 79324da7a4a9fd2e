package com.platform.main.sdk.base;

import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plainest channel of the legacy flow. Its platform is the pl setting and its exit is the
 * exit dialog; no sign-in or store is wired in, so login finds no account and pay is not paid.
 */
public class DefaultActivity extends InterfaceAndroid {

	@Override
	public void exit(JSONObject paramsJson) {
		doExit();
	}

	@Override
	public String getPlatform() {
		return (String) proMap.get("pl");
	}

	@Override
	public void initialize(JSONObject paramsJson) {
		send("initialize", "errornu", "0");
	}

	@Override
	public void login(JSONObject paramsJson) {
		onGotError(1);
	}

	@Override
	public void logout() {
		logoutCallBack();
	}

	@Override
	public void logoutCallBack() {
		send("logoutCallBack", "errornu", "0");
	}

	@Override
	public void onGotAuthorizationCode(String openId, final String id) {
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("functionName", "onGotAuthorizationCode");
			paramsJson.put("openId", openId);
			paramsJson.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", paramsJson);
	}

	@Override
	public void onGotError(int error) {
		send("onGotError", "errornu", String.valueOf(error));
	}

	@Override
	public void pay(JSONObject paramsJson) {
		send("pay", "errornu", "1");
	}

	private void send(String functionName, String key, String value) {
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("functionName", functionName);
			paramsJson.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", paramsJson);
	}
}
