/*
 * Holds one tracking event's fields, with placeholder defaults, plus a map of user-defined values,
 * and turns them into JSON or a readable text dump. Serialization reads the fields reflectively
 * through BeanRefUtil, then fromMap builds a JSONObject, blanking nulls, dropping the Sender and
 * nesting maps. toString checks that the event name and appId are set before serializing, and post
 * hands the event to the Sender given at construction.
 */
package com.wa.sdk.wa.track.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.track.Sender;
import com.wa.sdk.wa.track.exception.ConnectionException;
import com.wa.sdk.wa.track.exception.ParamRequiredException;
import com.wa.sdk.wa.track.exception.TimeoutException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {
	/**
	 * Placeholders such as "-1" and "_unknown" are what gets serialized when a setter is never
	 * called.
	 */
	protected String          userId        = "-1";
	protected String          gameUserId    = "-1";
	protected String          serverId      = "_unknown";
	protected String          platform      = "android";
	protected String          deviceId      = "_unknown";
	protected String          fingerId      = "_unknown";
	protected String          event;
	/**
	 * Stays 0 when the three-argument constructor is used.
	 */
	protected float            value;
	protected String          sdkVersion    = WASdkVersion.SDK_VER;
	protected String          appId;
	protected String          sessionId     = "_unknown";
	protected String          appSessionId  = "_unknown";
	/**
	 * Captured when the object is created, not when it is posted.
	 */
	protected long            sdkTime       = System.currentTimeMillis();
	protected String          eventOrder    = "";

	/**
	 * Serialized as a nested JSON object under the key of this field.
	 */
	protected Map<String, Object> context       = new HashMap<String, Object> ();
	/**
	 * Skipped by both toJSON and formatOutput through the instanceof Sender checks.
	 */
	private Sender         sender;

	/**
	 * deviceId keeps its "_unknown" default with this constructor.
	 */
	public Event(String appId, Sender sender, String event) {
		this.appId = appId;
		sdkVersion = WASdkVersion.SDK_VER;
		this.sender = sender;
		this.event = event;
	}

	public Event(String appId, String deviceId, Sender sender, String event, float eventValue) {
		this.appId = appId;
		sdkVersion = WASdkVersion.SDK_VER;
		this.sender = sender;
		this.event = event;
		this.value = eventValue;
		this.deviceId = deviceId;
	}

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent( String event) {
		this.event = event;
	}
	
	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setDeviceId(String duid){
		this.deviceId = duid;
	}
	
	public String getDeviceId(){
		return deviceId;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getGameUserId() {
		return gameUserId;
	}

	public void setGameUserId(String userId) {
		this.gameUserId = userId;
	}
	
	public void setServerId(String serverId){
		this.serverId = serverId;
	}
	
	public String getServerId(){
		return serverId;
	}

	public void setFingerId(String fid){
		this.fingerId = fid;
	}
	
	public String getFingerId(){
		return fingerId;
	}
	public void setSessionId(String sessionid) {
		this.sessionId  = sessionid;

	}
	
	public String getSessionId(){
		return sessionId;
	}

	public void setAppSessionId(String appSessionId){ this.appSessionId = appSessionId;}

	/**
	 * @return the context
	 */
	public Map<String,Object> getContext() {
		return context;
	}


	/**
	 * add user define params<br>
	 * 
	 * @param props
	 * @return Event object
	 */
	public Event addUserDefine( Map<String, Object> props) {
		if (props != null) {
			// Keys already present are replaced by the values in props; a null map changes
			// nothing.
			context.putAll(props);
		}
		return this;
	}

	/**
	 * add user define params<br>
	 * 
	 * @param k
	 * @param v
	 * @return Event object
	 */
	public Event addUserDefine( String k,  String v) {
		// Replaces any earlier value stored under the same key.
		context.put(k, v);
		return this;
	}

	/**
	 * Event order<br>
	 * 
	 * @param eventOrder
	 * @return
	 */
	public Event setEventOrder( String eventOrder) {
		this.eventOrder = eventOrder;
		return this;
	}

	@Override
	public String toString() {
		// May throw ParamRequiredException, so printing an incomplete event fails rather than
		// producing JSON.
		validate();
		return toJSON();
	}

	public WAResult post() throws ConnectionException, TimeoutException {
		return sender.post(this);
	}

	/**
	 * format Event object to string
	 * 
	 * 
	 * @return String
	 */
	private String toJSON() {
		// The key set and values come from the reflective field map, so adding a field to this
		// class adds a key to the output.
		Map<String, Object> map = BeanRefUtil.getFieldValueMap(this);
		return fromMap(map).toString();
	}

	/**
	 * Converts a map recursively: a null value becomes "", a Sender is omitted and a nested Map
	 * becomes a nested JSONObject. A JSONException from put is swallowed, so that key is simply
	 * left out.
	 */
	private JSONObject fromMap(Map<String, Object> map) {

		JSONObject jsonObject = new JSONObject();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			Object object = map.get(key);
			if (object == null) {
				try {
					jsonObject.put(key, "");
				} catch (JSONException e) {

				}
				continue;
			} else if (object instanceof Sender) {
				continue;
			} else if (object instanceof Map) {
				try {
					jsonObject.put(key, fromMap((Map<String, Object>) object));
				} catch (JSONException e) {

				}
				continue;
			}
			try {
				jsonObject.put(key, object);
			} catch (JSONException e) {

			}
		}
		return jsonObject;
	}

	/**
	 * Unlike toString, this dump does not validate, so it works on events without a name or appId.
	 */
	public String formatOutput() {
		StringBuilder sb = new StringBuilder();
        Map<String, Object> map = BeanRefUtil.getFieldValueMap(this);
		Set<String> keys = map.keySet();

		for (String key : keys) {
			// Keys beginning with "shadow$" are left out of this dump.
			if(key.startsWith("shadow$")){
				continue;
			}
			Object object = map.get(key);
			if (object == null) {
				// Each entry is written as key, full-width colon, value and newline; null values
				// print with nothing after the colon.
				sb.append(key).append("：").append("\n");
				continue;
			} else if (object instanceof Sender) {
				continue;
			} else if (object instanceof Map) {
				sb.append(key).append("：").append(fromMap((Map<String, Object>) object)).append("\n");
				continue;
			}
			sb.append(key).append("：").append(object).append("\n");
		}

	return sb.toString();

	}

	private void validate() {
		// Empty as judged by StringUtil.isEmpty; checked before appId, so an event missing both
		// reports the event name.
		if (StringUtil.isEmpty(event)) {
			throw new ParamRequiredException("eventName must be not null");
		}
		if (StringUtil.isEmpty(appId)) {
			throw new ParamRequiredException("appId must be not null");
		}
	}
}
