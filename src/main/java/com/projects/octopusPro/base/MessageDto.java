/*
 * Message model filled by GetAllMessages from a JSON array, one MessageDto for each element. Each
 * message also keeps its source object in JObject. The method never returns null: if any element
 * fails to parse, the exception is swallowed and reading stops, so the list holds only the
 * messages before the bad one.
 */
package com.projects.octopusPro.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDto {
	public boolean IsInbound;
	public String SenderImageUrl;
	public boolean HaveAttachment;
	public String VoiceFileUrl;
	public String MessageText;
	public int SeverityLevel;
	public String To;
	/**
	 * Lto starts as an empty string so that recipients can be added to it with += in
	 * GetAllMessages.
	 */
	public String Lto = "";
	public String FRom;
	public String sSentDate;
	public String MessageTypeId;
	public String MessageId;
	public JSONObject JObject;

	public void MessageDto() {

	}

	public static List<MessageDto> GetAllMessages(JSONArray MessageList) {
		List<MessageDto> ret = new ArrayList<MessageDto>();

		try {
			for (int i = 0; i < MessageList.length(); i++) {
				MessageDto Mes = new MessageDto();
				// IsInbound is true only when the value reads as exactly "true"; any other text,
				// such as "True", gives false.
				Mes.IsInbound = (MessageList.getJSONObject(i)
						.getString("IsInbound").equals("true")) ? true : false;
				Mes.SenderImageUrl = (MessageList.getJSONObject(i)
						.getString("SenderImageUrl"));
				Mes.HaveAttachment = (MessageList.getJSONObject(i)
						.getBoolean("HaveAttachment"));
				Mes.VoiceFileUrl = (MessageList.getJSONObject(i)
						.getString("VoiceFileUrl"));
				Mes.MessageText = (MessageList.getJSONObject(i)
						.getString("MessageText"));
				// SeverityLevel is optional and defaults to 0 when absent.
				Mes.SeverityLevel = (MessageList.getJSONObject(i).has(
						"SeverityLevel") ? MessageList.getJSONObject(i).getInt(
						"SeverityLevel") : 0);
				Mes.To = (MessageList.getJSONObject(i).getString("To"));
				// Each recipient is added with a leading space, so ["a","b"] becomes " a b"; an
				// absent or null Lto leaves the empty string.
				if (MessageList.getJSONObject(i).has("Lto")
						&& !MessageList.getJSONObject(i).isNull("Lto")) {
					JSONArray gg = MessageList.getJSONObject(i).getJSONArray(
							"Lto");
					for (int u = 0; u < gg.length(); u++) {
						Mes.Lto += " " + gg.getString(u);
					}
				} else {
					Mes.Lto = "";
				}
				Mes.FRom = (MessageList.getJSONObject(i).getString("From"));
				Mes.sSentDate = (MessageList.getJSONObject(i).getString(
						"sSentDate"));
				Mes.MessageTypeId = (MessageList.getJSONObject(i).getString(
						"MessageTypeId"));
				Mes.MessageId = (MessageList.getJSONObject(i)
						.getString("MessageId"));
				// The source JSON object is kept, so fields not mapped here can still be read
				// later.
				Mes.JObject = MessageList.getJSONObject(i);
				ret.add(Mes);
			}
		} catch (Exception e) {

		}
		// This may be a partial list if parsing stopped early; for an empty input array it is an
		// empty list.
		return ret;
	}

}
