package org.jivesoftware.smack.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Stand-in for aSmack's org.jivesoftware.smack.packet.Registration: the XEP-0077 packet
 * (<query xmlns="jabber:iq:register">), written anew. It shadows smack 3.2.1's class of the same
 * name (stubs come first on the class path), so it keeps what smack 3.2.1 itself calls on it
 * (get/setInstructions, get/setAttributes: AccountManager, PacketParserUtils, MultiUserChat) and
 * adds the aSmack members the app calls (setUsername, setPassword, addAttribute). Every field is
 * sent as a child element with its value escaped.
 */
public class Registration extends IQ {

	private String instructions;
	private Map<String, String> attributes;

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public void setUsername(String username) {
		addAttribute("username", username);
	}

	public void setPassword(String password) {
		addAttribute("password", password);
	}

	public void addAttribute(String name, String value) {
		if (attributes == null) {
			attributes = new LinkedHashMap<String, String>();
		}
		attributes.put(name, value);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"jabber:iq:register\">");
		if (instructions != null) {
			buf.append("<instructions>").append(StringUtils.escapeForXML(instructions)).append("</instructions>");
		}
		if (attributes != null) {
			for (Map.Entry<String, String> e : attributes.entrySet()) {
				buf.append('<').append(e.getKey()).append('>').append(StringUtils.escapeForXML(e.getValue()))
						.append("</").append(e.getKey()).append('>');
			}
		}
		buf.append(getExtensionsXML()).append("</query>");
		return buf.toString();
	}
}
