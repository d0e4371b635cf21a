package com.drararo.sdk.util;

import android.content.Context;

import com.drararo.sdk.download.HttpClientFactory;
import com.drararo.sdk.entity.AdItem;
import com.drararo.sdk.entity.BindCardInfo;
import com.drararo.sdk.entity.ChannelMessage;
import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.entity.PaymentRequest;
import com.drararo.sdk.entity.RecommendApp;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's requests: a PaymentRequest posted as JSON to the SDK's server, JSON read back.
 */
public class RequestManager {

	static final String SERVER_URL = "http://sdk.example/";

	/**
	 * Sent as the body's "type", which tells the server what each request is.
	 */
	public static final int TYPE_RECOMMEND_APPS = 1;
	public static final int TYPE_CONFIG = 2;
	public static final int TYPE_CHANNELS = 3;
	public static final int TYPE_CHARGE = 4;
	public static final int TYPE_AD_REPORT = 5;
	public static final int TYPE_BALANCE = 6;
	public static final int TYPE_BOUND_CARD = 7;
	public static final int TYPE_UNBIND = 8;

	private static RequestManager instance;
	private Context context;

	private RequestManager(Context context) {
		// The application context keeps the singleton from holding on to an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized keeps two threads from making two instances. The context of the first call is
	 * the one kept.
	 */
	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null)
			instance = new RequestManager(context);
		return instance;
	}

	/** The SDK's settings (DrararoAppService.load reads them), or null. */
	public JSONObject getConfig() {
		return request(TYPE_CONFIG, null);
	}

	/** The pay channels the server offers, or null. */
	public ChannelMessage[] getChannels() {
		JSONObject json = request(TYPE_CHANNELS, null);
		// null covers both a failed request and an answer with no "channels" array.
		JSONArray list = json == null ? null : json.optJSONArray("channels");
		if (list == null)
			return null;
		ChannelMessage[] channels = new ChannelMessage[list.length()];
		for (int i = 0; i < channels.length; i++) {
			JSONObject c = list.optJSONObject(i);
			channels[i] = new ChannelMessage();
			channels[i].id = c.optInt("id");
			channels[i].name = c.optString("name");
			channels[i].tip = c.optString("tip");
			channels[i].type = c.optInt("type");
			channels[i].payPannelID = c.optInt("payPannelID");
			channels[i].payFlag = c.optInt("payFlag");
			// optString gives "" when the field is missing, so amounts is never null here.
			channels[i].amounts = c.optString("amounts");
		}
		return channels;
	}

	/** Submits a charge on the channel, with the card's fields if any; the answer ("result" 1 when
	 * paid, "message"), or null. */
	public JSONObject charge(ChannelMessage channel, PayItem item, ExtraInfo extra, BindCardInfo card) {
		try {
			// JSONObject.put with a null value leaves the key out, so absent card fields are
			// simply not sent.
			JSONObject fields = new JSONObject().put("channelId", channel.id).put("channelType", channel.type)
					.put("amount", item.amount).put("payType", item.payType).put("imsi", AppUtils.getImsi(context))
					.put("cardNum", item.cardNum).put("cardPwd", item.cardPwd);
			if (extra != null)
				fields.put("cardNumber", extra.cardNumber).put("expiry", extra.expiry).put("cvv", extra.cvv).put("phone", extra.phone);
			if (card != null)
				fields.put("cardNo", card.cardNo).put("securityCode", card.securityCode);
			// The fields object itself becomes the body, with "type" added to it.
			return request(TYPE_CHARGE, fields);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The phone bill's balance for the channel ("result" 1, "balance", "amounts"), or null. */
	public JSONObject getBalance(ChannelMessage channel) {
		try {
			return request(TYPE_BALANCE, new JSONObject().put("channelId", channel.id).put("imsi", AppUtils.getImsi(context)));
		} catch (JSONException e) {
			return null;
		}
	}

	/** The bank card bound to this user, or null when none is (or the server can't be reached). */
	public BindCardInfo getBoundCard() {
		JSONObject json = request(TYPE_BOUND_CARD, null);
		// A missing cardNo reads as "", which means no card is bound.
		if (json == null || json.optString("cardNo").length() == 0)
			return null;
		BindCardInfo card = new BindCardInfo();
		card.cardNo = json.optString("cardNo");
		return card;
	}

	/** Unbinds the card; true when the server did. */
	public boolean unbind(BindCardInfo card) {
		try {
			JSONObject json = request(TYPE_UNBIND, new JSONObject().put("cardNo", card.cardNo));
			// Any result other than 1, or no answer at all, counts as not unbound.
			return json != null && json.optInt("result") == 1;
		} catch (JSONException e) {
			return false;
		}
	}

	private JSONObject request(int type, JSONObject fields) {
		PaymentRequest request = new PaymentRequest();
		// value stays unset, so these bodies carry no "value" key.
		request.type = type;
		return send(request, fields);
	}

	/** The server's answer to the request, with the fields given, if any; null when it fails. */
	private JSONObject send(PaymentRequest request, JSONObject fields) {
		try {
			return post(body(request, fields));
		} catch (JSONException e) {
			return null;
		}
	}

	/** The recommended apps, or null when the request fails. */
	public RecommendApp[] getRecommendApps(PaymentRequest request) {
		// Uses the caller's request as given, type and value included.
		JSONObject json = send(request, null);
		JSONArray list = json == null ? null : json.optJSONArray("apps");
		if (list == null)
			return null;
		RecommendApp[] apps = new RecommendApp[list.length()];
		for (int i = 0; i < apps.length; i++) {
			JSONObject app = list.optJSONObject(i);
			apps[i] = new RecommendApp();
			apps[i].name = app.optString("name");
			apps[i].url = app.optString("url");
			apps[i].iconUrl = app.optString("iconUrl");
		}
		return apps;
	}

	/** Reports an ad: request.value "1" when it is clicked, "2" when its download has finished. */
	public void report(AdItem ad, PaymentRequest request) {
		report(ad, request, null);
	}

	/** The same, with where the download was started from (DownloadTask's source), if known. */
	public void report(AdItem ad, PaymentRequest request, String source) {
		try {
			JSONObject fields = new JSONObject();
			fields.put("name", ad.name);
			fields.put("url", ad.downloadUrl);
			fields.put("appInfo", ad.appInfo);
			fields.put("flag", ad.flag);
			fields.put("extra", ad.extra);
			if (source != null)
				fields.put("source", source);
			// The server's answer is ignored.
			send(request, fields);
		} catch (JSONException e) {
			Logger.d("report failed: " + e);
		}
	}

	/** The request's type and value, with the fields given, if any. */
	JSONObject body(PaymentRequest request, JSONObject fields) throws JSONException {
		// Writes into the caller's fields object. A field already named "type" or "value" is
		// overwritten.
		JSONObject body = fields == null ? new JSONObject() : fields;
		body.put("type", request.type);
		if (request.value != null)
			body.put("value", request.value);
		return body;
	}

	/** The server's answer, or null when there is no network or the request fails. */
	JSONObject post(JSONObject body) {
		// A null client gives null, as for no network.
		HttpClient client = HttpClientFactory.create(context);
		if (client == null)
			return null;
		try {
			HttpPost post = new HttpPost(SERVER_URL);
			post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
			HttpResponse response = client.execute(post);
			// The body is read before the status check. An error body is only discarded.
			String text = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Logger.d("request " + body + " failed: " + response.getStatusLine());
				return null;
			}
			// An answer that is not JSON throws, and the catch turns it into null.
			return new JSONObject(text);
		} catch (Exception e) {
			Logger.d("request " + body + " failed: " + e);
			return null;
		} finally {
			// A new client is made for each request, so it is shut down each time, after a return
			// as well.
			client.getConnectionManager().shutdown();
		}
	}
}
