/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.json.jsonorg;

/** Hands on to org.json. */
public class JSONObject extends org.json.JSONObject {
}
